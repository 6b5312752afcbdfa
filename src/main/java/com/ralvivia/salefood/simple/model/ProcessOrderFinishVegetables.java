/*
 * Holds one finished item from a processing order: the item's id, name and unit, a count and a
 * weight, plus its stall id, a trainVegetablesId and the processId it is filed under. It is a
 * plain serializable record with no checks and no derived values.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

public class ProcessOrderFinishVegetables implements Serializable {
    private long id;
    private long stallsId;
    private String vegetablesUnit;
    private String vegetablesName;
    private long vegetablesId;
    private long trainVegetablesId;
    /**
     * processId is a plain long, and nothing here enforces that an order with that id exists.
     */
    private long processId;
    /**
     * Count and weight are set independently, so an item may carry both, either or neither. Unset
     * values read as 0 and 0.0.
     */
    private int number;
    private double weight;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStallsId() {
        return stallsId;
    }

    public void setStallsId(long stallsId) {
        this.stallsId = stallsId;
    }

    public String getVegetablesUnit() {
        return vegetablesUnit;
    }

    public void setVegetablesUnit(String vegetablesUnit) {
        this.vegetablesUnit = vegetablesUnit;
    }

    public String getVegetablesName() {
        return vegetablesName;
    }

    public void setVegetablesName(String vegetablesName) {
        this.vegetablesName = vegetablesName;
    }

    public long getVegetablesId() {
        return vegetablesId;
    }

    public void setVegetablesId(long vegetablesId) {
        this.vegetablesId = vegetablesId;
    }

    public long getTrainVegetablesId() {
        return trainVegetablesId;
    }

    public void setTrainVegetablesId(long trainVegetablesId) {
        this.trainVegetablesId = trainVegetablesId;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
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
