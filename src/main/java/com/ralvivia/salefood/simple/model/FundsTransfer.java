/*
 * Serializable record of moving money between two capital accounts of a stall. It holds one
 * amount, the outgoing and incoming account ids with copies of their names, the cashier, a date
 * string and remarks. The class stores each value as set; it checks neither that money is positive
 * nor that the two account ids differ, and it changes no account balance itself. A new instance
 * holds 0 for every id and amount and null for every string.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 资金转账
 */
public class FundsTransfer implements Serializable {

    private long id;
    private String time;//日期
    private long stallsId;//摊商id
    private long cashierId;//收银员id，当前操作用户id
    private double money;//金额
    /**
     * The out/in pair gives the direction, so swapping the values passed to the two setters
     * reverses the transfer.
     */
    private long capitalOutAccountId;//转出资金账户Id
    private long capitalInAccountId;//转入资金账户id
    private String remarks;//备注
    /**
     * These name copies sit beside the ids and are not refreshed when an id setter is called.
     */
    private String cashierName; //冗余操作员
    private String capitalOutAccountName; //冗余资金转出账户名称
    private String capitalInAccountName;//冗余资金转入账户名称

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

    public long getCapitalOutAccountId() {
        return capitalOutAccountId;
    }

    public void setCapitalOutAccountId(long capitalOutAccountId) {
        this.capitalOutAccountId = capitalOutAccountId;
    }

    public long getCapitalInAccountId() {
        return capitalInAccountId;
    }

    public void setCapitalInAccountId(long capitalInAccountId) {
        this.capitalInAccountId = capitalInAccountId;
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

    public String getCapitalOutAccountName() {
        return capitalOutAccountName;
    }

    public void setCapitalOutAccountName(String capitalOutAccountName) {
        this.capitalOutAccountName = capitalOutAccountName;
    }

    public String getCapitalInAccountName() {
        return capitalInAccountName;
    }

    public void setCapitalInAccountName(String capitalInAccountName) {
        this.capitalInAccountName = capitalInAccountName;
    }
}
