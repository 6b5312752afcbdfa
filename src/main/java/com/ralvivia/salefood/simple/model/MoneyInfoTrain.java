/*
 * Cost-settlement row tied to one train shipment. It holds the owner name, train number, date
 * string and an int state, plus separate doubles for agent cost, agent weighing and agent packing.
 * Each value is stored as set and no total is computed from the three amounts; a new instance
 * holds null strings and zero numbers.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 成本结算的火车关联
 */
public class MoneyInfoTrain {
    private long id;
    /**
     * The class gives state's int values no meaning; it is set and read as a bare number.
     */
    private int state;
    private String ownerName;//车主姓名
    private String trainNum;//火车单号
    private double agentCost; //代办成本
    private double weighMoney; //代办过磅
    private double packageMoney;//代办打包
    private String time;//时间

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public double getAgentCost() {
        return agentCost;
    }

    public void setAgentCost(double agentCost) {
        this.agentCost = agentCost;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
