/*
 * Serializable result of one collection entry: the int type of the account that receives the
 * money, the amount collected and the amount written off. Each value is stored and returned as
 * set, with no validation, and all three default to 0 on a new object.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 所有收款的最终对象
 */
public class CollectionInfo implements Serializable {

    //收钱的账户类型
    private int capitalAccountType;
    //收款金额
    private double collectionMoney;
    //抹零金额
    private double discountMoney;

    public int getCapitalAccountType() {
        return capitalAccountType;
    }

    public void setCapitalAccountType(int capitalAccountType) {
        this.capitalAccountType = capitalAccountType;
    }

    public double getCollectionMoney() {
        return collectionMoney;
    }

    public void setCollectionMoney(double collectionMoney) {
        this.collectionMoney = collectionMoney;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(double discountMoney) {
        this.discountMoney = discountMoney;
    }
}
