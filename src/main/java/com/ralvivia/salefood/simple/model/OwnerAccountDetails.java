/*
 * One entry in an owner's account history, keyed by a document id that may be a train id. It
 * carries a type code, train number, amount and arrears.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 货主往来明细
 */
public class OwnerAccountDetails {

    private long id;//单据id(车次id)
    private int type;//明细类型
    private String trainNum;//车牌次
    private double money;//金额
    private double arrears;//欠款
    private String time;//日期

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public double getMoney() {
        return money;
    }

    public double getArrears() {
        return arrears;
    }

    /**
     * Arrears is the only field with a setter, so it is the one value a caller can rewrite after
     * the record is filled.
     */
    public void setArrears(double arrears) {
        this.arrears = arrears;
    }

    public String getTime() {
        return time;
    }
}
