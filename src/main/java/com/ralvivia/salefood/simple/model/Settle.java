/*
 * Holds the figures of one settlement as a flat set of money fields plus an owner label, each with
 * its own getter and setter. Nothing here sums or checks them: the arrears and the current balance
 * are stored as given rather than derived from the other parts. It does not implement
 * Serializable, unlike most of the models beside it.
 */
package com.ralvivia.salefood.simple.model;

public class Settle {
    private String owner;//归属

    /**
     * All eleven money fields are doubles that default to 0.0, so a figure that was never set
     * reads the same as a real zero.
     */
    private double beforeMoney;//之前账
    private double nowMoney;//当前账
    private double backVegetableMoney;//退菜收款
    private double arrears;//未付
    private double discountMoney;//抹零收款
    private double stallsPackageMoney;//档口包装费
    private double ownerPackageMoney;//账主填充费
    private double weighMoney;//磅费
    private double carMoney;//车费
    private double goodsMoney;//货款
    /**
     * wholesaleMoney is kept apart from goodsMoney, and the class keeps no rule between them.
     */
    private double wholesaleMoney;//销售费用

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public double getBeforeMoney() {
        return beforeMoney;
    }

    public void setBeforeMoney(double beforeMoney) {
        this.beforeMoney = beforeMoney;
    }

    public double getNowMoney() {
        return nowMoney;
    }

    public void setNowMoney(double nowMoney) {
        this.nowMoney = nowMoney;
    }

    public double getBackVegetableMoney() {
        return backVegetableMoney;
    }

    public void setBackVegetableMoney(double backVegetableMoney) {
        this.backVegetableMoney = backVegetableMoney;
    }

    public double getArrears() {
        return arrears;
    }

    public void setArrears(double arrears) {
        this.arrears = arrears;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(double discountMoney) {
        this.discountMoney = discountMoney;
    }

    public double getStallsPackageMoney() {
        return stallsPackageMoney;
    }

    public void setStallsPackageMoney(double stallsPackageMoney) {
        this.stallsPackageMoney = stallsPackageMoney;
    }

    public double getOwnerPackageMoney() {
        return ownerPackageMoney;
    }

    public void setOwnerPackageMoney(double ownerPackageMoney) {
        this.ownerPackageMoney = ownerPackageMoney;
    }

    public double getWeighMoney() {
        return weighMoney;
    }

    public void setWeighMoney(double weighMoney) {
        this.weighMoney = weighMoney;
    }

    public double getCarMoney() {
        return carMoney;
    }

    public void setCarMoney(double carMoney) {
        this.carMoney = carMoney;
    }

    public double getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(double goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public double getWholesaleMoney() {
        return wholesaleMoney;
    }

    public void setWholesaleMoney(double wholesaleMoney) {
        this.wholesaleMoney = wholesaleMoney;
    }
}
