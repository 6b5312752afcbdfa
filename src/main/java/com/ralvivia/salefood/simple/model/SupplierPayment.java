/*
 * One payment to a supplier: its id, the supplier and capital account by name, the amount, date
 * and remarks. The class has getters only, so values are never changed here.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 供应商付款
 */
public class SupplierPayment {

    private long id;//付款单id
    private String supplierName;//供应商名称
    private double money;//付款金额
    private String capitalAccountName;//资金账户名称
    private String time;//日期
    private String remarks;//备注

    public long getId() {
        return id;
    }

    public String getSupplierName() {
        return supplierName;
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
