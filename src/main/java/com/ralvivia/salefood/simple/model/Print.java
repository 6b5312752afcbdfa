/*
 * Gathers what a printed sale document needs into one flat object: seller header data, the sale's
 * totals and customer details, and its item and collection lists. The sale constructor fills it
 * from a StockWholesale plus the boss user that UserUtil returns for a context. The empty
 * constructor leaves every field at its default for setters to fill. After that the object only
 * stores values, and its getters return fields as they stand. It does not implement Serializable.
 */
package com.ralvivia.salefood.simple.model;

import android.content.Context;

import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.List;

public class Print {
    private long id;
    private String time;
    private String documentNumber;
    private double carMoney;
    private String carNum;
    private double money;
    private int weightMode;
    /**
     * mode has no source in the sale, so only setMode gives it a value other than the one a
     * constructor leaves.
     */
    private int mode;
    private long stallsId;
    private String stallsName;
    private String stallsPhone;
    /**
     * The seller address is kept three ways, as an id, a name string and an info string. Each is
     * copied separately from the stall, so nothing keeps them in step after setters run.
     */
    private long stallsAddressId;
    private String stallsAddressStr;
    private String stallsAddressInfo;
    private String title;
    private String market;
    private long stallsCustomerId;
    private String stallsCustomerName;
    private String stallsCustomerPhone;
    /**
     * The customer address is kept the same three ways, each copied separately from the sale.
     */
    private long stallsCustomerAddressId;
    private String stallsCustomerAddressStr;
    private String stallsCustomerAddressInfo;
    private int stallsCustomerType;
    private int serialNum;
    /**
     * Filled by the sale constructor from the sale's customer money value; it is copied, not
     * computed here.
     */
    private double newArrears;
    /**
     * Filled by the sale constructor from the sale's weigh money value.
     */
    private double weight;
    private String remarks;

    /**
     * Both lists stay null after the empty constructor. The sale constructor stores whatever list
     * references the sale's getters return, without copying them.
     */
    private List<WholesaleVegetables> wholesaleVegetables;
    private List<CollectionInfo> collectionInfos;

    /**
     * Leaves numbers at 0 and strings and lists null, so mode is 0 here but 1 from the sale
     * constructor.
     */
    public Print() {
    }

    /**
     * Needs a context from which UserUtil can return the boss user, and that user needs at least
     * one stall, because only the stall at index 0 is read. The sale supplies the document,
     * totals, customer and list fields.
     */
    public Print(Context context, StockWholesale stockWholesale){
        this.id = stockWholesale.getId();
        this.time = stockWholesale.getTime();
        this.documentNumber = stockWholesale.getDocumentNumber();
        this.carMoney = stockWholesale.getCarMoney();
        this.carNum = stockWholesale.getCarNum();
        this.money = stockWholesale.getMoney();
        this.weightMode = stockWholesale.getWeightMode();
        this.mode=1;
        // Each header field makes its own getBossUser call, so all of them must see the same user.
        // Stall 0 supplies the id, name, address, print title and market name.
        this.stallsId=UserUtil.getBossUser(context).getStalls().get(0).getId();
        this.stallsName=UserUtil.getBossUser(context).getStalls().get(0).getNickName();
        // The phone is read from the boss user itself, not from stall 0.
        this.stallsPhone=UserUtil.getBossUser(context).getPhone();
        this.stallsAddressId=UserUtil.getBossUser(context).getStalls().get(0).getAddressId();
        this.stallsAddressStr=UserUtil.getBossUser(context).getStalls().get(0).getAddressName();
        this.stallsAddressInfo=UserUtil.getBossUser(context).getStalls().get(0).getAddressInfo();
        this.title=UserUtil.getBossUser(context).getStalls().get(0).getPrintTitle();
        this.market=UserUtil.getBossUser(context).getStalls().get(0).getMarketName();

        this.stallsCustomerId = stockWholesale.getStallsCustomerId();
        this.stallsCustomerName =stockWholesale.getStallsCustomerName();
        this.stallsCustomerPhone=stockWholesale.getStallsCustomerPhone();
        this.stallsCustomerAddressId=stockWholesale.getStallsCustomerAddressId();
        // The customer's address name from the sale is stored as stallsCustomerAddressStr.
        this.stallsCustomerAddressStr=stockWholesale.getStallsCustomerAddressName();
        this.stallsCustomerAddressInfo=stockWholesale.getStallsCustomerAddressInfo();
        this.stallsCustomerType =stockWholesale.getStallsCustomerType();
        this.serialNum=stockWholesale.getSerialNum();
        this.newArrears=stockWholesale.getStallsCustomerMoney();
        this.weight = stockWholesale.getWeighMoney();
        this.remarks = stockWholesale.getRemarks();
        this.wholesaleVegetables=stockWholesale.getWholesaleVegetables();
        this.collectionInfos=stockWholesale.getCollectionInfos();

    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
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

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getWeightMode() {
        return weightMode;
    }

    public void setWeightMode(int weightMode) {
        this.weightMode = weightMode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public String getStallsName() {
        return stallsName;
    }

    public void setStallsName(String stallsName) {
        this.stallsName = stallsName;
    }

    public String getStallsPhone() {
        return stallsPhone;
    }

    public void setStallsPhone(String stallsPhone) {
        this.stallsPhone = stallsPhone;
    }

    public long getStallsAddressId() {
        return stallsAddressId;
    }

    public void setStallsAddressId(long stallsAddressId) {
        this.stallsAddressId = stallsAddressId;
    }

    public String getStallsAddressStr() {
        return stallsAddressStr;
    }

    public void setStallsAddressStr(String stallsAddressStr) {
        this.stallsAddressStr = stallsAddressStr;
    }

    public String getStallsAddressInfo() {
        return stallsAddressInfo;
    }

    public void setStallsAddressInfo(String stallsAddressInfo) {
        this.stallsAddressInfo = stallsAddressInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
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

    public String getStallsCustomerPhone() {
        return stallsCustomerPhone;
    }

    public void setStallsCustomerPhone(String stallsCustomerPhone) {
        this.stallsCustomerPhone = stallsCustomerPhone;
    }

    public long getStallsCustomerAddressId() {
        return stallsCustomerAddressId;
    }

    public void setStallsCustomerAddressId(long stallsCustomerAddressId) {
        this.stallsCustomerAddressId = stallsCustomerAddressId;
    }

    public String getStallsCustomerAddressStr() {
        return stallsCustomerAddressStr;
    }

    public void setStallsCustomerAddressStr(String stallsCustomerAddressStr) {
        this.stallsCustomerAddressStr = stallsCustomerAddressStr;
    }

    public String getStallsCustomerAddressInfo() {
        return stallsCustomerAddressInfo;
    }

    public void setStallsCustomerAddressInfo(String stallsCustomerAddressInfo) {
        this.stallsCustomerAddressInfo = stallsCustomerAddressInfo;
    }

    public int getStallsCustomerType() {
        return stallsCustomerType;
    }

    public void setStallsCustomerType(int stallsCustomerType) {
        this.stallsCustomerType = stallsCustomerType;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public double getNewArrears() {
        return newArrears;
    }

    public void setNewArrears(double newArrears) {
        this.newArrears = newArrears;
    }

    public List<WholesaleVegetables> getWholesaleVegetables() {
        return wholesaleVegetables;
    }

    public void setWholesaleVegetables(List<WholesaleVegetables> wholesaleVegetables) {
        this.wholesaleVegetables = wholesaleVegetables;
    }

    public List<CollectionInfo> getCollectionInfos() {
        return collectionInfos;
    }

    public void setCollectionInfos(List<CollectionInfo> collectionInfos) {
        this.collectionInfos = collectionInfos;
    }
}
