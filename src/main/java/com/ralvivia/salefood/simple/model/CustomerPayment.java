/*
 * Serializable record of one customer payment to a stall. It holds the payment and write-off
 * amounts, a customer money figure, the document number and index, and ids linking the customer,
 * stall, owner, cashier, capital account and a wholesale document. Beside several of those ids it
 * keeps a copied name, plus the customer's serial number. Every field is a plain value set through
 * a setter with no checks, and nothing here keeps the copied names in step with the ids they sit
 * beside.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

public class CustomerPayment implements Serializable {

    private long id;
    private String documentNumber;// 单号
    /**
     * This int index is separate from the string documentNumber; nothing here links the two or
     * checks them against each other.
     */
    private int documentIndex;// 单次
    private String time;//日期
    private long stallsCustomerId;//客户id
    private long stallsId;//摊商id
    private long stallsOwnerId;//主人id
    private long cashierId;//收银员id
    /**
     * discount and money are independent doubles; the class neither combines them nor stores their
     * sum.
     */
    private double discount;//抹零金额
    private double money;//收款金额
    private long capitalAccountId;//资金账户
    /**
     * Stored as given and not recomputed when money or discount changes.
     */
    private double stallsCustomerMoney;//客户金额
    private String remarks;//备注
    /**
     * The class gives this int code no meaning; new instances hold 0.
     */
    private int beforeNowType;

    /**
     * Each copied name or serial number is set by its own setter and is not refreshed when the
     * matching id changes.
     */
    private String stallsCustomerName; //冗余客户名称
    private int serialNum; //冗余客户sn码
    private String stallsOwnerName; //冗余主人名称
    private String cashierName; //冗余操作人
    private String capitalAccountName; //冗余资金账户名称
    /**
     * wholesaleDocumentNumber and wholesaleId link the payment to a sale; they stay null and 0
     * unless set.
     */
    private String wholesaleDocumentNumber;// 销售单号
    private long wholesaleId;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getStallsCustomerId() {
        return stallsCustomerId;
    }

    public void setStallsCustomerId(long stallsCustomerId) {
        this.stallsCustomerId = stallsCustomerId;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public long getStallsOwnerId() {
        return stallsOwnerId;
    }

    public void setStallsOwnerId(long stallsOwnerId) {
        this.stallsOwnerId = stallsOwnerId;
    }

    public long getCashierId() {
        return cashierId;
    }

    public void setCashierId(long cashierId) {
        this.cashierId = cashierId;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getCapitalAccountId() {
        return capitalAccountId;
    }

    public void setCapitalAccountId(long capitalAccountId) {
        this.capitalAccountId = capitalAccountId;
    }

    public double getStallsCustomerMoney() {
        return stallsCustomerMoney;
    }

    public void setStallsCustomerMoney(double stallsCustomerMoney) {
        this.stallsCustomerMoney = stallsCustomerMoney;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getBeforeNowType() {
        return beforeNowType;
    }

    public void setBeforeNowType(int beforeNowType) {
        this.beforeNowType = beforeNowType;
    }

    public String getStallsCustomerName() {
        return stallsCustomerName;
    }

    public void setStallsCustomerName(String stallsCustomerName) {
        this.stallsCustomerName = stallsCustomerName;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public String getStallsOwnerName() {
        return stallsOwnerName;
    }

    public void setStallsOwnerName(String stallsOwnerName) {
        this.stallsOwnerName = stallsOwnerName;
    }

    public String getCapitalAccountName() {
        return capitalAccountName;
    }

    public void setCapitalAccountName(String capitalAccountName) {
        this.capitalAccountName = capitalAccountName;
    }

    public long getWholesaleId() {
        return wholesaleId;
    }

    public void setWholesaleId(long wholesaleId) {
        this.wholesaleId = wholesaleId;
    }

    public String getWholesaleDocumentNumber() {
        return wholesaleDocumentNumber;
    }

    public void setWholesaleDocumentNumber(String wholesaleDocumentNumber) {
        this.wholesaleDocumentNumber = wholesaleDocumentNumber;
    }
}
