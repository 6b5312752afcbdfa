/*
 * Data for one dated block of a customer statement: the sale documents and per-vegetable lines for
 * that date, alongside totals for car fees, sales, payments, write-offs, returns and unpaid goods.
 * Each total is a separate stored double. The class never sums the wholesales or vegetables lists
 * into them, so the code that fills the object decides how they agree. The class is not
 * Serializable, and both lists start null.
 */
package com.ralvivia.salefood.simple.model;

import java.util.List;

/**
 * 客户对账单的数据类
 */
public class CustomerCollate {
    /**
     * The date is kept as a plain string in whatever format the caller supplies.
     */
    private String time;//日期
    private List<Wholesale> wholesales;//销售单集合
    private double carMoney;//车费
    private double wholesaleMoney;//销售金额
    private double paymentMoney;//收款金额
    private double discountMoney;//抹零
    private double backMoney;//退货金额
    private double arrears; //未付货款
    private List<CustomerCollateVegetable> vegetables;//蔬菜集合

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Wholesale> getWholesales() {
        return wholesales;
    }

    public void setWholesales(List<Wholesale> wholesales) {
        this.wholesales = wholesales;
    }

    public double getCarMoney() {
        return carMoney;
    }

    public void setCarMoney(double carMoney) {
        this.carMoney = carMoney;
    }

    public double getWholesaleMoney() {
        return wholesaleMoney;
    }

    public void setWholesaleMoney(double wholesaleMoney) {
        this.wholesaleMoney = wholesaleMoney;
    }

    public double getPaymentMoney() {
        return paymentMoney;
    }

    public void setPaymentMoney(double paymentMoney) {
        this.paymentMoney = paymentMoney;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(double discountMoney) {
        this.discountMoney = discountMoney;
    }

    public double getBackMoney() {
        return backMoney;
    }

    public void setBackMoney(double backMoney) {
        this.backMoney = backMoney;
    }

    public double getArrears() {
        return arrears;
    }

    public void setArrears(double arrears) {
        this.arrears = arrears;
    }

    public List<CustomerCollateVegetable> getVegetables() {
        return vegetables;
    }

    public void setVegetables(List<CustomerCollateVegetable> vegetables) {
        this.vegetables = vegetables;
    }
}
