/*
 * One stall expense with its id, type, amount, capital account, date and remarks. Type and account
 * are held by display name, not by id, so this record alone cannot be joined back to an
 * OtherPaymentType.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 档口其他支出
 */
public class OtherPayment {

    private long id;//支出单id
    private String typeName;//支出类型名称
    private double money;//金额
    private String capitalAccountName;//资金账户名称
    /**
     * Plain text; nothing here parses or checks the date.
     */
    private String time;//日期
    private String remarks;//备注

    public long getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public double getMoney() {
        return money;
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
