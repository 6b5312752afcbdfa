/*
 * A read-only line of an account's day detail, holding a type code, a label, and separate in and
 * out amounts.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 资金账户当日明细
 */
public class CapitalAccountDayInfo {

    private int type;//明细类型
    private String label;//明细说明
    private double inMoney;//转入/收入
    private double outMoney;//转出/支出

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public double getInMoney() {
        return inMoney;
    }

    public double getOutMoney() {
        return outMoney;
    }
}
