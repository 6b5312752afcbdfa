/*
 * A read-only pair of borrower name and repaid amount with no setters.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 借入还款
 */
public class BorrowRepayment {

    private String borrowName;//借款人
    private double money;//还款金额

    public String getBorrowName() {
        return borrowName;
    }

    public double getMoney() {
        return money;
    }
}
