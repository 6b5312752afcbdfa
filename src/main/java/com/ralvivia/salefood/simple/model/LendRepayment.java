/*
 * A borrower's name paired with one repayment amount; both fields are read-only here.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 借出还款
 */
public class LendRepayment {

    private String lendName;//借款人
    private double money;//还款金额

    public String getLendName() {
        return lendName;
    }

    public double getMoney() {
        return money;
    }
}
