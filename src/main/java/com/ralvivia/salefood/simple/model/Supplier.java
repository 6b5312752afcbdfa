/*
 * A supplier: id, name, phone, an opening amount and the current debt. It is Serializable. Id has
 * a getter only, so editing code keeps the id and changes the rest.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 供应商
 */
public class Supplier implements Serializable {

    private long id;//供应商id
    private String nickName;//供应商名称
    private String phone;//手机号
    private double startMoney;//期初金额
    /**
     * Independent of startMoney; no setter updates one from the other.
     */
    private double money;//欠款

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getStartMoney() {
        return startMoney;
    }

    public void setStartMoney(double startMoney) {
        this.startMoney = startMoney;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
