/*
 * A stall customer: identity, contact, type and signing status, credit quota and current debt, and
 * an address held as a region id with its name plus free text. It is Serializable and is what
 * PaymentPrint carries for receipts. Id and type can only be read, so code that edits a customer
 * changes every other field on the same object but keeps its id and type.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 档口客户
 */
public class StallsCustomer implements Serializable {

    private long id;//客户id
    private String nickName;//客户名称
    private String phone;//手机号
    /**
     * Getter only; the type code cannot be changed through this class.
     */
    private int type;//客户类型
    private int sign;//签约状态
    /**
     * Quota and debt are separate doubles; nothing here compares them or checks the debt against
     * the quota.
     */
    private double quota;//额度
    private double money;//欠款
    private int serialNum;//序号
    private String cardId;//身份证号
    private String openId;//微信openId
    /**
     * Set independently of addressName; nothing here keeps the id and the name in step.
     */
    private long addressId;//地区id
    private String addressName;//地区名称
    private String addressInfo;//详细地址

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

    public int getType() {
        return type;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public double getQuota() {
        return quota;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }
}
