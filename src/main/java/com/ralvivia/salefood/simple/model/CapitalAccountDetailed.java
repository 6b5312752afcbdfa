/*
 * A per-day account summary. Only the balance has a setter, so a caller can rewrite money after
 * loading while the date and the in and out amounts stay as received.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 资金账户按日明细
 */
public class CapitalAccountDetailed {

    private String time;//日期
    private double inMoney;//收入
    private double outMoney;//支出
    private double money;//余额

    public String getTime() {
        return time;
    }

    public double getInMoney() {
        return inMoney;
    }

    public double getOutMoney() {
        return outMoney;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
