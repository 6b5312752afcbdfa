/*
 * Holds one wholesale record for a stall customer as a serializable bean. It carries ids and
 * header totals for package, weighing, car and payment amounts, plus a snapshot of the customer's
 * name, phone, type, quota and address. It also holds two nested lists, WholesaleVegetables and
 * CollectionInfo. Each accessor reads or writes one field with no checks, conversions or derived
 * values, so totals such as money, arrears or discountMoney are only as consistent as whatever set
 * them. A new instance has 0 in every numeric field and null in every String and List field until
 * setters run.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable with no declared serialVersionUID, so the JVM computes one from the
 * class shape. Adding, removing or retyping a field changes that value, and bytes serialized
 * before the change can no longer be read back. The two nested lists serialize only if their list
 * implementations and element objects are serializable as well.
 */
public class StockWholesale implements Serializable {
    
    /**
     * Record id as a primitive long, so it can never be null. A record whose id was never set
     * reads 0 rather than absent.
     */
    private long id;
    // 档口ID
    private long stallsId;
    // 档口客户ID
    private long stallsCustomerId;
    // 操作员ID
    private long salespersonId;
    // 时间
    private String time;
    // 总档口包装费
    private double stallsPackageMoney;
    // 总本人包装费
    private double ownerPackageMoney;
    // 总称费
    private double weighMoney;
    // 车费
    private double carMoney;
    // 车牌
    private String carNum;
    // 总数量
    private int number;
    // 总重量
    private double weight;
    // 总金额
    private double money;
    // 付款金额
    private double paymentMoney;
    // 优惠金额
    private double discountMoney;
    // 欠款
    private double arrears;
    // 档口客户名称
    private String stallsCustomerName;
    // 档口客户电话
    private String stallsCustomerPhone;
    // 状态
    private int state;
    // 客户类型
    private int stallsCustomerType;
    // 客户金额
    private double stallsCustomerMoney;
    // 客户编号
    private String stallsCustomerSerialNum;
    // 档口客户标识
    private int stallsCustomerSign;
    // 客户额度
    private double stallsCustomerQuota;
    // 客户地址ID
    private long stallsCustomerAddressId;
    // 客户地址名称
    private String stallsCustomerAddressName;
    // 客户地址信息
    private String stallsCustomerAddressInfo;

    /**
     * Confirmation time kept as text, like time. No format is checked here, and it stays null
     * until set.
     */
    private String confirmTime;

    // 序号
    private int serialNum;

    // 批发数据
    private List<WholesaleVegetables> wholesaleVegetables;

    // 称重方式
    private int weightMode;

    /**
     * Collection entries for this record. The list reference is stored and handed out as is, so
     * edits made through the getter show up on this object and on every other holder of the same
     * list.
     */
    private List<CollectionInfo> collectionInfos;

    /**
     * Int value stored and returned unchanged. It reads 0 when never set.
     */
    private int wesay;

    /**
     * Document number text. Nothing here links it to documentIndex or serialNum; each of the three
     * is set on its own.
     */
    private String documentNumber;

    /**
     * Int index stored as given. No range is enforced, and it defaults to 0.
     */
    private int documentIndex;

    /**
     * Free text, null until set. No length or content limit is applied in this class.
     */
    private String remarks;

    /**
     * Returns the customer type code as stored. A record built without calling the setter reads
     * type 0.
     */
    public int getStallsCustomerType() {
        return stallsCustomerType;
    }

    public void setStallsCustomerType(int stallsCustomerType) {
        this.stallsCustomerType = stallsCustomerType;
    }

    public String getStallsCustomerPhone() {
        return stallsCustomerPhone;
    }

    public void setStallsCustomerPhone(String stallsCustomerPhone) {
        this.stallsCustomerPhone = stallsCustomerPhone;
    }

    public String getStallsCustomerSerialNum() {
        return stallsCustomerSerialNum;
    }

    public void setStallsCustomerSerialNum(String stallsCustomerSerialNum) {
        this.stallsCustomerSerialNum = stallsCustomerSerialNum;
    }

    public int getStallsCustomerSign() {
        return stallsCustomerSign;
    }

    public void setStallsCustomerSign(int stallsCustomerSign) {
        this.stallsCustomerSign = stallsCustomerSign;
    }

    /**
     * Returns the quota as set. Nothing here compares it with arrears or money.
     */
    public double getStallsCustomerQuota() {
        return stallsCustomerQuota;
    }

    public void setStallsCustomerQuota(double stallsCustomerQuota) {
        this.stallsCustomerQuota = stallsCustomerQuota;
    }

    public long getStallsCustomerAddressId() {
        return stallsCustomerAddressId;
    }

    public void setStallsCustomerAddressId(long stallsCustomerAddressId) {
        this.stallsCustomerAddressId = stallsCustomerAddressId;
    }

    public String getStallsCustomerAddressName() {
        return stallsCustomerAddressName;
    }

    public void setStallsCustomerAddressName(String stallsCustomerAddressName) {
        this.stallsCustomerAddressName = stallsCustomerAddressName;
    }

    public String getStallsCustomerAddressInfo() {
        return stallsCustomerAddressInfo;
    }

    public void setStallsCustomerAddressInfo(String stallsCustomerAddressInfo) {
        this.stallsCustomerAddressInfo = stallsCustomerAddressInfo;
    }

    /**
     * Customer amount held as a double exactly as the caller set it. No rounding is applied.
     */
    public double getStallsCustomerMoney() {
        return stallsCustomerMoney;
    }

    public void setStallsCustomerMoney(double stallsCustomerMoney) {
        this.stallsCustomerMoney = stallsCustomerMoney;
    }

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

    /**
     * Returns the raw time text. It is never parsed or normalized here, so any string, including
     * an empty one, comes back unchanged.
     */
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

    /**
     * Returns the stored total only. It is not recomputed from wholesaleVegetables or from the
     * package, weighing and car amounts.
     */
    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    /**
     * State is an int with no allowed range here. A never-set record reads 0.
     */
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

    /**
     * Returns the live list, not a copy, or null if no list was ever set.
     */
    public List<CollectionInfo> getCollectionInfos() {
        return collectionInfos;
    }

    public void setCollectionInfos(List<CollectionInfo> collectionInfos) {
        this.collectionInfos = collectionInfos;
    }

    public int getWeightMode() {
        return weightMode;
    }

    public void setWeightMode(int weightMode) {
        this.weightMode = weightMode;
    }

    /**
     * Returns the held list of wholesale lines itself, or null when unset. Callers iterating it
     * should expect null on a fresh instance.
     */
    public List<WholesaleVegetables> getWholesaleVegetables() {
        return wholesaleVegetables;
    }

    /**
     * Stores the caller's list reference without copying. Later edits to that list show through
     * this object.
     */
    public void setWholesaleVegetables(List<WholesaleVegetables> wholesaleVegetables) {
        this.wholesaleVegetables = wholesaleVegetables;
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

    /**
     * Returns stored arrears. For example, with money 100, paymentMoney 60 and discountMoney 10,
     * this still reads 0 unless setArrears(30) was called, because nothing here derives it.
     */
    public double getArrears() {
        return arrears;
    }

    public void setArrears(double arrears) {
        this.arrears = arrears;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
