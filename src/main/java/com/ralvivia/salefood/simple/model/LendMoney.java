/*
 * One loan given out, with the amount lent and the amount repaid so far held as separate doubles.
 * The class has getters only, so nothing in it changes a field once filled.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 借出款
 */
public class LendMoney {

    private long id;//借出单id
    private String lendName;//借款人
    private double money;//借出金额
    private double repaymentMoney;//已还金额
    private String capitalAccountName;//资金账户名称
    /**
     * Kept as plain text; no date parsing or format check happens here.
     */
    private String time;//日期
    private String remarks;//备注

    public long getId() {
        return id;
    }

    public String getLendName() {
        return lendName;
    }

    public double getMoney() {
        return money;
    }

    public double getRepaymentMoney() {
        return repaymentMoney;
    }

    public String getCapitalAccountName() {
        return capitalAccountName;
    }

    public String getTime() {
        return time;
    }

    public String getRemarks() {
        return remarks;
    }
}
