/*
 * A purchase order from one supplier on one train, with totals for pieces, weight and money,
 * freight and other fees, and its vegetable lines. Id, supplier name, time and the three totals
 * have getters but no setters, while supplier id, train id and train number have setters but no
 * getters. The class never sums the vegetable lines into number, weight or money, so those totals
 * only change when the whole object is refilled, not after setVegetables.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

/**
 * 采购单
 */
public class PurchaseOrder implements Serializable {

    private long id;//采购单id
    private long supplierId;//供应商id
    private String supplierName;//供应商名称
    private long trainId;//车次id
    private String trainNum;//车牌次
    /**
     * Stored as an int code; its meaning is not defined in this class.
     */
    private int weightMode;//称重方式
    private int number;//总件数
    private double weight;//总重量
    private double money;//金额
    /**
     * Freight and other fees are separate from money; nothing here adds them into it.
     */
    private double freightMoney;//运费
    private double otherMoney;//其他费用
    private String time;//日期
    private String remarks;//备注
    /**
     * Holds the list by reference: setVegetables stores the given list and getVegetables returns
     * that same list, so edits through either show in the order. It stays null until set or
     * filled.
     */
    private List<PurchaseOrderVegetables> vegetables;//采购蔬菜明细

    public long getId() {
        return id;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public int getWeightMode() {
        return weightMode;
    }

    public void setWeightMode(int weightMode) {
        this.weightMode = weightMode;
    }

    public int getNumber() {
        return number;
    }

    public double getWeight() {
        return weight;
    }

    public double getMoney() {
        return money;
    }

    public double getFreightMoney() {
        return freightMoney;
    }

    public void setFreightMoney(double freightMoney) {
        this.freightMoney = freightMoney;
    }

    public double getOtherMoney() {
        return otherMoney;
    }

    public void setOtherMoney(double otherMoney) {
        this.otherMoney = otherMoney;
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

    public List<PurchaseOrderVegetables> getVegetables() {
        return vegetables;
    }

    public void setVegetables(List<PurchaseOrderVegetables> vegetables) {
        this.vegetables = vegetables;
    }
}
