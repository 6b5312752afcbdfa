/*
 * Holds one wholesale document as a mutable, serializable bean. It keeps a flat set of keys,
 * names, fee amounts, totals and status codes, plus the list of WholesaleVegetables line items
 * that belong to it. Each field is reached only through a getter and setter pair that stores or
 * returns the value with no checks or side effects, so callers may set fields in any order. Totals
 * such as number, weight and money are separate fields and are not derived from the line items
 * here, so code that changes the items must also update the totals.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

//批发单
public class Wholesale implements Serializable {


    /**
     * Primitive fields start at 0 or 0.0 and references at null until a setter runs, so an unset
     * id reads back as 0. No serialVersionUID is declared, so the runtime computes one from the
     * class shape, and adding or removing a field changes it.
     */
    private long id;
    private String documentNumber;//单号
    /**
     * documentIndex and serialNum are separate ints, and nothing here ties either of them to
     * documentNumber.
     */
    private int documentIndex;//单号索引
    /**
     * These long keys are stored as given; nothing checks that they point at an existing record or
     * that the matching name fields agree with them.
     */
    private long trainId;
    private long stallsCustomerId;
    private String stallsCustomerName;
    private long stallsOwnerId;//摊位主ID
    private String stallsOwnerName;//摊位主姓名
    private long stallsId;
    private String stallsName;//摊位名称
    private long salespersonId;//业务员Id
    /**
     * time and confirmTime are plain strings, so this class enforces no date format, and any
     * ordering between them depends on the text callers store.
     */
    private String time;//时间
    /**
     * The fee setters accept any double, including negatives, NaN or infinity, since no value is
     * checked.
     */
    private double stallsPackageMoney;
    private double ownerPackageMoney;
    private double weighMoney;
    private double carMoney;//卡车费
    private String carNum;//车牌号
    private int number;//件
    private double weight;//重量
    private double money;//金额
    /**
     * state, trainState, weightMode and wesay are bare int codes with no range check; what each
     * value means is decided by the code that reads them.
     */
    private int state;//状态
    private String confirmTime;//确认时间
    private String trainNum;//火车车次
    private int weightMode;//称重方式
    private int trainState;
    private int wesay;
    /**
     * stockWholesaleId and stockWholesaleDocumentNumber are set independently, so keeping the id
     * and its number in step is up to the caller.
     */
    private long stockWholesaleId;
    private String stockWholesaleDocumentNumber;//进货单号
    private int serialNum;//批发单序列号
    /**
     * paymentMoney, discountMoney and arrears are stored independently, and setting one does not
     * recompute the others or money.
     */
    private double paymentMoney; //付款
    private double discountMoney; //优惠
    private double arrears;      //欠账
    private String remarks;//备注
    /**
     * Stays null until setWholesaleVegetables is called, so readers must handle a null list as
     * well as an empty one.
     */
    private List<WholesaleVegetables> wholesaleVegetables;//菜品明细

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public int getDocumentIndex() {
        return documentIndex;
    }

    public void setDocumentIndex(int documentIndex) {
        this.documentIndex = documentIndex;
    }

    public long getTrainId() {
        return trainId;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }

    public long getStallsCustomerId() {
        return stallsCustomerId;
    }

    public void setStallsCustomerId(long stallsCustomerId) {
        this.stallsCustomerId = stallsCustomerId;
    }

    public int getWesay() {
        return wesay;
    }

    public void setWesay(int wesay) {
        this.wesay = wesay;
    }

    public String getStallsCustomerName() {
        return stallsCustomerName;
    }

    public void setStallsCustomerName(String stallsCustomerName) {
        this.stallsCustomerName = stallsCustomerName;
    }

    public long getStallsOwnerId() {
        return stallsOwnerId;
    }

    public void setStallsOwnerId(long stallsOwnerId) {
        this.stallsOwnerId = stallsOwnerId;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public long getSalespersonId() {
        return salespersonId;
    }

    public void setSalespersonId(long salespersonId) {
        this.salespersonId = salespersonId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public double getCarMoney() {
        return carMoney;
    }

    public void setCarMoney(double carMoney) {
        this.carMoney = carMoney;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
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

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getTrainNum() {
        return trainNum;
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

    public String getStallsOwnerName() {
        return stallsOwnerName;
    }

    public void setStallsOwnerName(String stallsOwnerName) {
        this.stallsOwnerName = stallsOwnerName;
    }

    public int getTrainState() {
        return trainState;
    }

    public void setTrainState(int trainState) {
        this.trainState = trainState;
    }

    public String getStallsName() {
        return stallsName;
    }

    public void setStallsName(String stallsName) {
        this.stallsName = stallsName;
    }

    public long getStockWholesaleId() {
        return stockWholesaleId;
    }

    public void setStockWholesaleId(long stockWholesaleId) {
        this.stockWholesaleId = stockWholesaleId;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this document's items.
     */
    public List<WholesaleVegetables> getWholesaleVegetables() {
        return wholesaleVegetables;
    }

    /**
     * Keeps the caller's list by reference, and does not set wholesaleId on the items it receives.
     */
    public void setWholesaleVegetables(List<WholesaleVegetables> wholesaleVegetables) {
        this.wholesaleVegetables = wholesaleVegetables;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public String getStockWholesaleDocumentNumber() {
        return stockWholesaleDocumentNumber;
    }

    public void setStockWholesaleDocumentNumber(String stockWholesaleDocumentNumber) {
        this.stockWholesaleDocumentNumber = stockWholesaleDocumentNumber;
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

    public double getArrears() {
        return arrears;
    }

    public void setArrears(double arrears) {
        this.arrears = arrears;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
