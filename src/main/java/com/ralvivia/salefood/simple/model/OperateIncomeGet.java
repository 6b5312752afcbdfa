/*
 * Total money for one int income type code; the class offers getters only.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 经营收入汇总
 */
public class OperateIncomeGet {

    private int type;//收入类型
    private double money;//金额

    public int getType() {
        return type;
    }

    public double getMoney() {
        return money;
    }
}
