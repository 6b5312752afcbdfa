/*
 * Serializable record of an expense incurred by a business operator. It links a stall, a vehicle
 * owner, a cashier, a train and a capital account by id, and holds an amount, an expense type, a
 * date string and remarks. Most ids have a name copy beside them, each set through its own setter
 * and never derived from the id here. The amount and ids carry no checks, and a new instance holds
 * 0 and null throughout.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 经营者发生费用
 */
public class OwnerExpend implements Serializable {

    private long id;
    private String time;//日期
    private long stallsId;//摊商id
    /**
     * Owner and train ids stay 0 when unset, and this class cannot tell that apart from a real id
     * of 0.
     */
    private long stallsOwnerId;//车主ID
    private long cashierId;//收银员id，当前操作用户id
    private long trainId;//火车id
    /**
     * Stored as a double exactly as set; the code that fills it decides the rounding and sign.
     */
    private double money;//金额
    private long typeId;//支出类型
    private String typeName; //支出类型名称，冗余字段
    private long capitalAccountId;//资金账户
    private String remarks;//备注
    private String stallsOwnerName;//车主名字
    private String cashierName; //冗余操作员
    /**
     * trainNum is a copy of the number for trainId; the two are set separately and can disagree.
     */
    private String trainNum; //冗余车次
    private String capitalAccountName; //冗余资金账户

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

    public long getTrainId() {
        return trainId;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getCapitalAccountId() {
        return capitalAccountId;
    }

    public void setCapitalAccountId(long capitalAccountId) {
        this.capitalAccountId = capitalAccountId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStallsOwnerName() {
        return stallsOwnerName;
    }

    public void setStallsOwnerName(String stallsOwnerName) {
        this.stallsOwnerName = stallsOwnerName;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getCapitalAccountName() {
        return capitalAccountName;
    }

    public void setCapitalAccountName(String capitalAccountName) {
        this.capitalAccountName = capitalAccountName;
    }
}
