/*
 * Data for printing one receipt: the customer, date, amount received and the small change waived.
 * Every field has a setter, so a caller builds it field by field before printing.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 收款单打印数据
 */
public class PaymentPrint {

    /**
     * Only a reference is stored; setCustomer keeps the object it is given, so later changes to
     * that customer show here too.
     */
    private StallsCustomer customer;//客户
    private String time;//日期
    private double paymentMoney;//收款金额
    /**
     * A separate double; nothing here adds it to or subtracts it from paymentMoney.
     */
    private double discountMoney;//抹零

    public StallsCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(StallsCustomer customer) {
        this.customer = customer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
}
