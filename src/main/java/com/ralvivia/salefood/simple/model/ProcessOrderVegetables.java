/*
 * One raw-material line of a processing order: the vegetable by id and name, its unit, the train
 * batch it comes from, a piece count and a weight. It implements Serializable and declares no
 * serialVersionUID, so the serialized form's id is computed from the class shape and changes when
 * fields change.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 加工单原材料
 */
public class ProcessOrderVegetables implements Serializable {

    /**
     * Has a setter but no getter, so code outside the class cannot read it back through a method.
     */
    private long trainVegetablesId;//车次蔬菜id
    private long vegetablesId;//菜品id
    private String vegetablesName;//菜品名称
    private String vegetablesUnit;//单位
    /**
     * Pieces and weight are kept side by side; nothing here derives one from the other.
     */
    private int number;//件数
    private double weight;//重量

    public void setTrainVegetablesId(long trainVegetablesId) {
        this.trainVegetablesId = trainVegetablesId;
    }

    public long getVegetablesId() {
        return vegetablesId;
    }

    public void setVegetablesId(long vegetablesId) {
        this.vegetablesId = vegetablesId;
    }

    public String getVegetablesName() {
        return vegetablesName;
    }

    public void setVegetablesName(String vegetablesName) {
        this.vegetablesName = vegetablesName;
    }

    public String getVegetablesUnit() {
        return vegetablesUnit;
    }

    public void setVegetablesUnit(String vegetablesUnit) {
        this.vegetablesUnit = vegetablesUnit;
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
}
