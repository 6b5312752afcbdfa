/*
 * Carries one owner payment record as plain data. It holds ids for the stall, the owner and the
 * capital account, with the owner and account names kept beside their ids, plus a money amount, a
 * time string and remarks. It has no logic: every getter returns its field as set, and Java
 * serialization carries all nine fields because none is transient.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * Unset fields keep Java defaults: 0 for the ids, 0.0 for money and null for the strings. So an id
 * of 0 cannot be told apart from a missing one here.
 */
public class OwnerPayment implements Serializable {
    private long id;
    private long stallsId;
    private String time;
    private long stallsOwnerId;
    private String stallsOwnerName;
    private double money;
    private long capitalAccountId;
    private String capitalAccountName;
    private String remarks;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getStallsOwnerId() {
        return stallsOwnerId;
    }

    public void setStallsOwnerId(long stallsOwnerId) {
        this.stallsOwnerId = stallsOwnerId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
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

    public String getStallsOwnerName() {
        return stallsOwnerName;
    }

    public void setStallsOwnerName(String stallsOwnerName) {
        this.stallsOwnerName = stallsOwnerName;
    }

    public String getCapitalAccountName() {
        return capitalAccountName;
    }

    public void setCapitalAccountName(String capitalAccountName) {
        this.capitalAccountName = capitalAccountName;
    }
}
