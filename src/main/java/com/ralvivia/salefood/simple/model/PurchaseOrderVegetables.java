/*
 * Holds one line of a purchase order: the item's id, name and unit, the purchaseOrderId it belongs
 * to, a count and weight, three money figures and an int mode. It is a plain serializable record
 * in which no value is derived from another.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

public class PurchaseOrderVegetables implements Serializable {
    private long id;
    private long stallsId;
    private long vegetablesId;
    private long purchaseOrderId;
    private int number;
    private double weight;
    private double packageMoney;
    /**
     * packageMoney, weighMoney and money are stored separately. Nothing here adds the first two
     * into money, so whoever fills the line decides whether money already includes them.
     */
    private double weighMoney;
    private double money;
    /**
     * mode is an int with no range check, and it defaults to 0 when unset.
     */
    private int mode;
    private String vegetablesUnit;
    /**
     * The name and unit are held as strings on the line itself, apart from vegetablesId, so they
     * are not looked up from that id.
     */
    private String vegetablesName;

    public String getVegetablesUnit() {
        return vegetablesUnit;
    }

    public void setVegetablesUnit(String vegetablesUnit) {
        this.vegetablesUnit = vegetablesUnit;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public long getVegetablesId() {
        return vegetablesId;
    }

    public void setVegetablesId(long vegetablesId) {
        this.vegetablesId = vegetablesId;
    }

    public long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(long purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(double packageMoney) {
        this.packageMoney = packageMoney;
    }

    public double getWeighMoney() {
        return weighMoney;
    }

    public void setWeighMoney(double weighMoney) {
        this.weighMoney = weighMoney;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getVegetablesName() {
        return vegetablesName;
    }

    public void setVegetablesName(String vegetablesName) {
        this.vegetablesName = vegetablesName;
    }
}
