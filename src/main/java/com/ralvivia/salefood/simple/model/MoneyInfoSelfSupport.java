/*
 * Cost-settlement row for a self-purchased shipment, linked by train number. It holds the
 * re-weighing and re-packing charges and the self-purchase cost as separate doubles. state has a
 * getter but no setter, and nothing in this class ever assigns it.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 自采成本结算的火车关联
 */
public class MoneyInfoSelfSupport {

    private long id;
    private int state;
    private String trainNum;//火车单号
    private double weighMoney; //摊商再过磅
    private double packageMoney;//摊商再打包
    private double money;//自采成本

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public double getWeighMoney() {
        return weighMoney;
    }

    public void setWeighMoney(double weighMoney) {
        this.weighMoney = weighMoney;
    }

    public double getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(double packageMoney) {
        this.packageMoney = packageMoney;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
