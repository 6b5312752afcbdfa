/*
 * Serializable debt record that ties one stall customer to a stall and a stall owner by id. It
 * carries an opening amount and a current amount. The fields are independent: nothing here updates
 * money from startMoney or checks that the ids are non-zero, and a new instance holds 0 in every
 * field.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 客户欠款单
 */
public class CustomerArrears implements Serializable {

    private long id;
    private long stallsId;//摊商id
    private long stallsOwnerId;//主人id
    private long stallsCustomerId;//客户id
    private double startMoney;//期初金额
    /**
     * Stored as given; the sign and rounding are set by the code that calls the setter.
     */
    private double money;//金额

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

    public long getStallsOwnerId() {
        return stallsOwnerId;
    }

    public void setStallsOwnerId(long stallsOwnerId) {
        this.stallsOwnerId = stallsOwnerId;
    }

    public long getStallsCustomerId() {
        return stallsCustomerId;
    }

    public void setStallsCustomerId(long stallsCustomerId) {
        this.stallsCustomerId = stallsCustomerId;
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
