/*
 * Describes one vegetable item of a stall as a serializable bean. It records the owner, a
 * belongId, a type id and type name, a standard weight, a deduction weight, per-item fees, a unit
 * text and an isRemove code. Every accessor reads or writes one field with no validation. Numeric
 * fields start at 0 and strings at null.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so every value arrives through setters.
 */
public class Vegetables implements Serializable {

    /**
     * Item id as a primitive long. It defaults to 0 when unset.
     */
    private long id;

    // 蔬果名称
    private String name;

    //所属档口ID
    private long stallsId;

    //货主ID
    private long stallsOwnerId;

    //货主名称
    private String stallsOwnerName;

    //所属ID
    private long belongId;

    //标准重量
    private double standardWeight;

    //称重费
    private double weighMoney;

    //扣除重量
    private double reduceWeight;

    //档口包装费
    private double stallsPackageMoney;

    //货主包装费
    private double ownerPackageMoney;

    //单位
    private String unit;

    //删除状态
    private int isRemove;

    //菜品种类ID
    private long vegetablesTypeId;

    //菜品种类名称
    private String vegetablesTypeName;

    /**
     * The type id and vegetablesTypeName are set separately. Nothing keeps the name in step with
     * the id.
     */
    public long getVegetablesTypeId() {
        return vegetablesTypeId;
    }

    public void setVegetablesTypeId(long vegetablesTypeId) {
        this.vegetablesTypeId = vegetablesTypeId;
    }

    public String getVegetablesTypeName() {
        return vegetablesTypeName;
    }

    public void setVegetablesTypeName(String vegetablesTypeName) {
        this.vegetablesTypeName = vegetablesTypeName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Owner name is stored beside stallsOwnerId as its own copy. Updating one leaves the other
     * unchanged.
     */
    public String getStallsOwnerName() {
        return stallsOwnerName;
    }

    public void setStallsOwnerName(String stallsOwnerName) {
        this.stallsOwnerName = stallsOwnerName;
    }

    public long getBelongId() {
        return belongId;
    }

    public void setBelongId(long belongId) {
        this.belongId = belongId;
    }

    /**
     * TrainVegetables has fields with the same names for standard weight, fees and package money,
     * but this class never copies its values into one.
     */
    public double getStandardWeight() {
        return standardWeight;
    }

    public void setStandardWeight(double standardWeight) {
        this.standardWeight = standardWeight;
    }

    public double getWeighMoney() {
        return weighMoney;
    }

    public void setWeighMoney(double weighMoney) {
        this.weighMoney = weighMoney;
    }

    public double getReduceWeight() {
        return reduceWeight;
    }

    public void setReduceWeight(double reduceWeight) {
        this.reduceWeight = reduceWeight;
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

    /**
     * Unit text returned as set, null when never set.
     */
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * isRemove is an int, not a boolean, so any value can be stored. A never-set instance returns
     * 0.
     */
    public int getIsRemove() {
        return isRemove;
    }

    public void setIsRemove(int isRemove) {
        this.isRemove = isRemove;
    }
}
