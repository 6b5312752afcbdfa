/*
 * Models a return document. The fields needed to create one are writable through setters, while
 * id, customer name, salesperson and time have getters but no setters. Those can only be filled by
 * reflection-based deserialization, or else stay at their defaults.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 退货单
 */
public class BackVegetablesMoney {

    private long id;//退货单id
    /**
     * trainId, stallsOwnerId and stallsCustomerId have setters but no getters, so nothing in the
     * app reads them back.
     */
    private long trainId;//车次id
    private long stallsOwnerId;//货主id
    private long stallsCustomerId;//客户id
    private String stallsCustomerName;//客户名称
    private String salespersonName;//业务员名称
    private double money;//退货金额
    private String time;//日期
    private String remarks;//备注

    public long getId() {
        return id;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }

    public void setStallsOwnerId(long stallsOwnerId) {
        this.stallsOwnerId = stallsOwnerId;
    }

    public void setStallsCustomerId(long stallsCustomerId) {
        this.stallsCustomerId = stallsCustomerId;
    }

    public String getStallsCustomerName() {
        return stallsCustomerName;
    }

    public String getSalespersonName() {
        return salespersonName;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
