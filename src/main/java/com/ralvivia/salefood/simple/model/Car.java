/*
 * A serializable vehicle record, so it can travel in intent extras. The driver name and plate
 * number can be edited, while the id is only ever read.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 车辆
 */
public class Car implements Serializable {

    private long id;//车辆id
    private String driverName;//司机姓名
    private String carNumber;//车牌号

    public long getId() {
        return id;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}
