/*
 * Holds one line item of a wholesale document as a mutable, serializable bean: the item, its piece
 * count, weights, prices and fees, plus copies of train, stall owner and customer data. It points
 * back to its parent through wholesaleId, while Wholesale holds these items in a list; neither
 * class sets that link, so callers must. Each getter and setter only returns or stores its field,
 * and no field is computed from another here, so values such as netWeight and money hold whatever
 * was last set.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and adding,
 * removing or retyping a field changes it.
 */
public class WholesaleVegetables implements Serializable {


    /**
     * Primitives default to 0 or 0.0 and strings to null until set, so an unset key reads back as
     * 0.
     */
    private long id;
    /**
     * wholesaleId, trainId, stallsOwnerId, stallsCustomerId and stallsId repeat keys also held on
     * Wholesale. Changing them on either object does not update the other, so the caller must keep
     * both in step.
     */
    private long wholesaleId;
    private long trainVegetablesId;//车次Id
    private long trainId;
    /**
     * trainNum, stallsOwnerName and stallsCustomerName are stored copies of names kept next to
     * their ids; this class never looks them up, so they can differ from the record an id points
     * to.
     */
    private String trainNum;//车次号
    private long stallsOwnerId;//摊位主ID
    private String stallsOwnerName;//摊位主姓名
    private long stallsCustomerId;
    private String stallsCustomerName;
    private long vegetablesId;//菜品ID
    private String vegetablesName;//名称
    /**
     * number is an int count while the weights below are doubles; no relation between the weights
     * is enforced here, so each weight reads back exactly as it was set.
     */
    private int number;//件数
    private double standardWeight;//标准斤重
    private double skinWeight;//皮重
    private double grossWeight;//毛重
    private double reduceWeight;//扣重
    private double netWeight;//净重
    /**
     * unitPrice and numPrice are separate fields, and neither is used here to compute money.
     */
    private double unitPrice;//单价
    private double numPrice;//整件价格
    private double stallsPackageMoney;//摊位主包装费
    private double ownerPackageMoney;//摊位客户包装费
    private double weighMoney;//称重费
    private double money;//金额
    /**
     * mode is a bare int with no range check; code that reads it gives each value its meaning.
     */
    private int mode;//估重方式
    /**
     * The default fields sit beside weighMoney, reduceWeight, stallsPackageMoney and
     * ownerPackageMoney. No code in this class copies a default into its live counterpart, so each
     * set changes only through its own setters.
     */
    private double defaultWeighMoney;
    private double defaultReduceWeight;
    private double defaultStallsPackageMoney;
    private double defaultOwnerPackageMoney;//摊位客户包装费
    private long stallsId;
    /**
     * vegetablesUnit is free text, with no check against vegetablesId or vegetablesName.
     */
    private String vegetablesUnit;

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

    public String getVegetablesUnit() {
        return vegetablesUnit;
    }

    public void setVegetablesUnit(String vegetablesUnit) {
        this.vegetablesUnit = vegetablesUnit;
    }

    public long getStallsCustomerId() {
        return stallsCustomerId;
    }

    public void setStallsCustomerId(long stallsCustomerId) {
        this.stallsCustomerId = stallsCustomerId;
    }

    public String getStallsCustomerName() {
        return stallsCustomerName;
    }

    public void setStallsCustomerName(String stallsCustomerName) {
        this.stallsCustomerName = stallsCustomerName;
    }

    public long getWholesaleId() {
        return wholesaleId;
    }

    public void setWholesaleId(long wholesaleId) {
        this.wholesaleId = wholesaleId;
    }

    public long getTrainVegetablesId() {
        return trainVegetablesId;
    }

    public void setTrainVegetablesId(long trainVegetablesId) {
        this.trainVegetablesId = trainVegetablesId;
    }

    public long getTrainId() {
        return trainId;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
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

    public String getVegetablesName() {
        return vegetablesName;
    }

    public void setVegetablesName(String vegetablesName) {
        this.vegetablesName = vegetablesName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getStandardWeight() {
        return standardWeight;
    }

    public void setStandardWeight(double standardWeight) {
        this.standardWeight = standardWeight;
    }

    public double getSkinWeight() {
        return skinWeight;
    }

    public void setSkinWeight(double skinWeight) {
        this.skinWeight = skinWeight;
    }

    public double getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(double grossWeight) {
        this.grossWeight = grossWeight;
    }

    public double getReduceWeight() {
        return reduceWeight;
    }

    public void setReduceWeight(double reduceWeight) {
        this.reduceWeight = reduceWeight;
    }

    public double getNetWeight() {
        return netWeight;
    }

    public void setNetWeight(double netWeight) {
        this.netWeight = netWeight;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getNumPrice() {
        return numPrice;
    }

    public void setNumPrice(double numPrice) {
        this.numPrice = numPrice;
    }

    public double getStallsPackageMoney() {
        return stallsPackageMoney;
    }

    public void setStallsPackageMoney(double stallsPackageMoney) {
        this.stallsPackageMoney = stallsPackageMoney;
    }

    public double getOwnerPackageMoney() {
        return ownerPackageMoney;
    }

    public void setOwnerPackageMoney(double ownerPackageMoney) {
        this.ownerPackageMoney = ownerPackageMoney;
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

    public double getDefaultWeighMoney() {
        return defaultWeighMoney;
    }

    public void setDefaultWeighMoney(double defaultWeighMoney) {
        this.defaultWeighMoney = defaultWeighMoney;
    }

    public double getDefaultReduceWeight() {
        return defaultReduceWeight;
    }

    public void setDefaultReduceWeight(double defaultReduceWeight) {
        this.defaultReduceWeight = defaultReduceWeight;
    }

    public double getDefaultStallsPackageMoney() {
        return defaultStallsPackageMoney;
    }

    public void setDefaultStallsPackageMoney(double defaultStallsPackageMoney) {
        this.defaultStallsPackageMoney = defaultStallsPackageMoney;
    }

    public double getDefaultOwnerPackageMoney() {
        return defaultOwnerPackageMoney;
    }

    public void setDefaultOwnerPackageMoney(double defaultOwnerPackageMoney) {
        this.defaultOwnerPackageMoney = defaultOwnerPackageMoney;
    }

    /**
     * Setting vegetablesId does not refresh vegetablesName or vegetablesUnit, so callers must
     * update all three together.
     */
    public long getVegetablesId() {
        return vegetablesId;
    }

    public void setVegetablesId(long vegetablesId) {
        this.vegetablesId = vegetablesId;
    }
}
