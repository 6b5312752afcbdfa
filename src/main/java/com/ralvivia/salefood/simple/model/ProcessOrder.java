/*
 * Describes one processing order: who recorded it, when, for which stall and the id held in
 * trainId, with three money figures and two item lists, one of raw inputs and one of finished
 * outputs. No code here links the figures: money is stored as given and is not computed from
 * processMoney and packageMoney. Both lists are null until set. Serialization carries them only if
 * their list implementations and element types are serializable.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

public class ProcessOrder implements Serializable {
    private long id;
    private long stallsId;
    private String time;
    private String salespersonName;
    /**
     * salespersonName and salespersonId are set separately, and nothing keeps the name matching
     * the id.
     */
    private long salespersonId;
    private long trainId;
    private double processMoney;
    private double packageMoney;
    private double money;
    private List<ProcessOrderVegetables> vegetables;//储存加工原材料

    /**
     * The getters hand back the stored lists themselves, so a caller that edits one changes this
     * order's contents.
     */
    private List<ProcessOrderFinishVegetables> finishVegetables;//储存加工后入库的数据


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSalespersonName() {
        return salespersonName;
    }

    public void setSalespersonName(String salespersonName) {
        this.salespersonName = salespersonName;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public long getTrainId() {
        return trainId;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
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

    public double getProcessMoney() {
        return processMoney;
    }

    public void setProcessMoney(double processMoney) {
        this.processMoney = processMoney;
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

    public List<ProcessOrderVegetables> getVegetables() {
        return vegetables;
    }

    public void setVegetables(List<ProcessOrderVegetables> vegetables) {
        this.vegetables = vegetables;
    }

    public List<ProcessOrderFinishVegetables> getFinishVegetables() {
        return finishVegetables;
    }

    public void setFinishVegetables(List<ProcessOrderFinishVegetables> finishVegetables) {
        this.finishVegetables = finishVegetables;
    }
}
