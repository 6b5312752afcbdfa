/*
 * One sale of a train's vegetable to one customer: pricing mode, unit price, pieces, weight and
 * amount. It is Serializable with getters only. Nothing here computes money from unit price and
 * pieces or weight.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 车次蔬菜的销售明细
 */
public class TrainInfo implements Serializable {

    private String customerName;//客户名称
    /**
     * An int code; which of number or weight it prices by is not defined here.
     */
    private int mode;//计价方式
    private double unitPrice;//单价
    private int number;//件数
    private double weight;//重量
    private double money;//金额

    public String getCustomerName() {
        return customerName;
    }

    public int getMode() {
        return mode;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public int getNumber() {
        return number;
    }

    public double getWeight() {
        return weight;
    }

    public double getMoney() {
        return money;
    }
}
