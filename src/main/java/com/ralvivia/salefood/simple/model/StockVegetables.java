/*
 * Holds one stock summary row for an item under a stalls owner. The row carries ids and names for
 * both, a set of int counts, a cost, a unit price and a unit string. The counts and money values
 * are stored as given, and nothing here computes one from the others. It is not Serializable.
 */
package com.ralvivia.salefood.simple.model;

public class StockVegetables {
    private long vegetablesId;
    private String vegetablesName;
    private long stallsOwnerId;
    /**
     * Both name fields are stored strings kept beside their ids, not looked up from them.
     */
    private String stallsOwnerName;

    /**
     * The counts are independent ints: setting sellNumber does not change surplusNumber or
     * totalNumber, and newNumber is not tied to beforeNumber. Each count must therefore be set by
     * whoever fills the row.
     */
    private int totalNumber;//总共有多少
    private int sellNumber;//卖了多少
    private int surplusNumber;//剩了多少
    private int newNumber;//最新的数量
    private int beforeNumber;//之前的数量
    /**
     * cost and unitPrice are also independent; the class never multiplies or divides one into the
     * other, and both default to 0.0.
     */
    private double cost;//成本
    private double unitPrice;//成本单价
    private String vegetablesUnit;//单位

    public long getVegetablesId() {
        return vegetablesId;
    }

    public void setVegetablesId(long vegetablesId) {
        this.vegetablesId = vegetablesId;
    }

    public String getVegetablesName() {
        return vegetablesName;
    }

    public void setVegetablesName(String vegetablesName) {
        this.vegetablesName = vegetablesName;
    }

    public long getStallsOwnerId() {
        return stallsOwnerId;
    }

    public void setStallsOwnerId(long stallsOwnerId) {
        this.stallsOwnerId = stallsOwnerId;
    }

    public String getStallsOwnerName() {
        return stallsOwnerName;
    }

    public void setStallsOwnerName(String stallsOwnerName) {
        this.stallsOwnerName = stallsOwnerName;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getSellNumber() {
        return sellNumber;
    }

    public void setSellNumber(int sellNumber) {
        this.sellNumber = sellNumber;
    }

    public int getSurplusNumber() {
        return surplusNumber;
    }

    public void setSurplusNumber(int surplusNumber) {
        this.surplusNumber = surplusNumber;
    }

    public int getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(int newNumber) {
        this.newNumber = newNumber;
    }

    public int getBeforeNumber() {
        return beforeNumber;
    }

    public void setBeforeNumber(int beforeNumber) {
        this.beforeNumber = beforeNumber;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getVegetablesUnit() {
        return vegetablesUnit;
    }

    public void setVegetablesUnit(String vegetablesUnit) {
        this.vegetablesUnit = vegetablesUnit;
    }
}
