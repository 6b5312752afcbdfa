/*
 * A stall goods owner: identity, contact, address and money figures, with an opening amount and a
 * current debt. It is Serializable. Unlike StallsCustomer, id has a setter, so a caller can give
 * the object an id, while type can only be read.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 档口货主
 */
public class StallsOwner implements Serializable {

    private long id;//货主id
    private String nickName;//货主名称
    private String phone;//手机号
    private int type;//货主类型
    private String cardId;//身份证号
    private long addressId;//地区id
    private String addressInfo;//详细地址
    /**
     * Opening amount and current debt are separate doubles; nothing here derives one from the
     * other.
     */
    private double startMoney;//期初金额
    /**
     * Plain double, so sums of many debts can carry binary rounding error unless a caller rounds
     * them.
     */
    private double money;//欠款

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getType() {
        return type;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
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
