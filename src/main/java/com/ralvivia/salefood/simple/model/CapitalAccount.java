/*
 * Serializable record of one capital account for a stall. It holds the opening and current
 * balances, transfer-in and transfer-out totals, int codes for ownership, type and balance
 * exclusion, and a list of balance-change entries. Each value is stored and returned exactly as
 * set. No method derives money from startMoney, inMoney, outMoney or the change list, so those
 * figures agree only if the code filling the object makes them agree.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资金账户类
 */
public class CapitalAccount implements Serializable {

    private long id;//资金账户
    private String name;//名称
    private long stallsId;//摊商id
    private double startMoney;//期初金额
    private double money;//金额
    private int accountAscription;//账户归属
    private int accountType;//账户类型
    /**
     * The class attaches no meaning to this int's values; a new instance holds 0.
     */
    private int isRemove;//不加入账户余额
    /**
     * Stays null until setAccountMoneyInfos is called, and the getter returns the stored list
     * itself, so changes made through it alter this account's list.
     */
    private List<AccountMoneyInfo> accountMoneyInfos;//账户变动明细
    private double inMoney; //转入
    private double outMoney;//转出

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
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

    public int getAccountAscription() {
        return accountAscription;
    }

    public void setAccountAscription(int accountAscription) {
        this.accountAscription = accountAscription;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getIsRemove() {
        return isRemove;
    }

    public void setIsRemove(int isRemove) {
        this.isRemove = isRemove;
    }

    public List<AccountMoneyInfo> getAccountMoneyInfos() {
        return accountMoneyInfos;
    }

    public void setAccountMoneyInfos(List<AccountMoneyInfo> accountMoneyInfos) {
        this.accountMoneyInfos = accountMoneyInfos;
    }

    public double getInMoney() {
        return inMoney;
    }

    public void setInMoney(double inMoney) {
        this.inMoney = inMoney;
    }

    public double getOutMoney() {
        return outMoney;
    }

    public void setOutMoney(double outMoney) {
        this.outMoney = outMoney;
    }
}
