/*
 * Serializable record of a miscellaneous income entry for a stall. It holds the amount, an income
 * type id, the capital account receiving the money, the cashier, a date string and remarks. Beside
 * the type, account and cashier ids it keeps copies of their names, which are stored independently
 * and never looked up or refreshed here. There is no validation, so a new instance holds 0 for the
 * ids and amount and null for the strings.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 其他收款类
 */
public class OtherReceivables implements Serializable {

    private long id;
    private String time;//日期
    private long stallsId;//摊商id
    private long cashierId;//收银员id，当前操作用户id
    private double money;//金额
    /**
     * typeId and typeName have separate setters, so changing one leaves the other as it was.
     */
    private long typeId;//收入类型
    private long capitalAccountId;//资金账户
    private String remarks;//备注
    private String cashierName; //冗余操作员
    private String typeName; //冗余收入类别
    private String capitalAccountName;//冗余资金帐户名称

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public long getCashierId() {
        return cashierId;
    }

    public void setCashierId(long cashierId) {
        this.cashierId = cashierId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public long getCapitalAccountId() {
        return capitalAccountId;
    }

    public void setCapitalAccountId(long capitalAccountId) {
        this.capitalAccountId = capitalAccountId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCapitalAccountName() {
        return capitalAccountName;
    }

    public void setCapitalAccountName(String capitalAccountName) {
        this.capitalAccountName = capitalAccountName;
    }
}
