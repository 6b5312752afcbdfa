/*
 * One line of other income or spending. Type and time are plain text and the amount is a double.
 * The class has getters only, so nothing here edits a line once it is filled.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 其他收支明细
 */
public class MoneyInfoOther {

    private String type;//类型
    private String name;//名称
    private double money;//金额
    private String time;//日期
    private String remarks;//备注

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public double getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getRemarks() {
        return remarks;
    }
}
