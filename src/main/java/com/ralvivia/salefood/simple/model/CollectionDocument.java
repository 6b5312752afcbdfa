/*
 * Builds the data for a printed receipt of a customer payment. The two-argument constructor copies
 * the stall's name, market, phone and address from the first stall of the boss user that UserUtil
 * returns for the given Context. It takes the time, customer name, payment and discount from a
 * PaymentPrint and rebuilds the customer's debt from before the payment. The no-argument
 * constructor leaves every field at its default so that setters can fill it.
 */
package com.ralvivia.salefood.simple.model;

import android.content.Context;

import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

/**
 * 收款单部分内容
 */
public class CollectionDocument {
    private long id; //单据id
    private String title;//标题
    private String market;//市场
    private String stallsName;//摊商名称
    private String stallsPhone;//摊商电话
    private String stallsAddressStr;//摊商地址
    private String stallsAddressInfo;//地址详情
    private String time;//时间
    private String documentNumber;//单号
    private String stallsCustomerName;//客户名称
    private double oldArrears;//原欠款
    private double actualCollection;//实收款
    private double tail;//抹零
    private double allArrears;//总欠款

    private String contact;//联系人
    private String contactPhone;//联系电话

    /**
     * Leaves strings null and amounts 0, so every value comes only from the setters.
     */
    public CollectionDocument() {
    }

    /**
     * Calls UserUtil.getBossUser again for each field instead of caching the result, and always
     * reads stall index 0, so a boss user with several stalls prints the first one's details.
     * paymentPrint and its customer are dereferenced directly, so both must be non-null.
     */
    public CollectionDocument(Context mContext, PaymentPrint paymentPrint) {
        id = 0;
        // Title and stallsName both read the same stall nickname, so they always match when built
        // here.
        title = UserUtil.getBossUser(mContext).getStalls().get(0).getNickName();
        market = UserUtil.getBossUser(mContext).getStalls().get(0).getMarketName();
        stallsName = UserUtil.getBossUser(mContext).getStalls().get(0).getNickName();
        stallsPhone = UserUtil.getBossUser(mContext).getStalls().get(0).getPhone();
        stallsAddressStr = UserUtil.getBossUser(mContext).getStalls().get(0).getAddressName();
        stallsAddressInfo = UserUtil.getBossUser(mContext).getStalls().get(0).getAddressInfo();
        // The time is copied as the PaymentPrint's string, with no parsing or formatting.
        time = paymentPrint.getTime();
        // Left blank here; only setDocumentNumber changes it afterwards.
        documentNumber = "";
        stallsCustomerName = paymentPrint.getCustomer().getNickName();
        // Old arrears are rebuilt as current customer money plus payment plus discount. For
        // example, 100 + 30 + 0.5 gives 130.5; the inner sum is rounded to 2 places, and the outer
        // add is rounded to 2 places.
        oldArrears = ArithUtil.add(ArithUtil.add(paymentPrint.getCustomer().getMoney(), paymentPrint.getPaymentMoney(), 2), paymentPrint.getDiscountMoney(), 2);
        // actualCollection and tail come straight from the PaymentPrint, and allArrears is the
        // customer's money after the payment. So oldArrears minus actualCollection minus tail
        // gives back allArrears, up to the 2-place rounding: 130.5 - 30 - 0.5 = 100.
        actualCollection = paymentPrint.getPaymentMoney();
        tail = paymentPrint.getDiscountMoney();
        allArrears = paymentPrint.getCustomer().getMoney();
        // A null nickname or phone on the boss user becomes an empty string, so these two fields
        // are never null after this constructor; the stall fields above get no such guard.
        contact = UserUtil.getBossUser(mContext).getNickName() == null ? "" : UserUtil.getBossUser(mContext).getNickName();
        contactPhone = UserUtil.getBossUser(mContext).getPhone() == null ? "" : UserUtil.getBossUser(mContext).getPhone();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getStallsCustomerName() {
        return stallsCustomerName;
    }

    public void setStallsCustomerName(String stallsCustomerName) {
        this.stallsCustomerName = stallsCustomerName;
    }

    public double getOldArrears() {
        return oldArrears;
    }

    public void setOldArrears(double oldArrears) {
        this.oldArrears = oldArrears;
    }

    public double getActualCollection() {
        return actualCollection;
    }

    public void setActualCollection(double actualCollection) {
        this.actualCollection = actualCollection;
    }

    public double getTail() {
        return tail;
    }

    public void setTail(double tail) {
        this.tail = tail;
    }

    public double getAllArrears() {
        return allArrears;
    }

    public void setAllArrears(double allArrears) {
        this.allArrears = allArrears;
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

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
}
