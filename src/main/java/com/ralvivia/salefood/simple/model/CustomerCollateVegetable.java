/*
 * A read-only line of a customer statement. It carries both a weight price and a piece price along
 * with the mode code, and nothing here chooses between them or derives goodMoney from quantity and
 * price.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 客户对账单中的蔬菜明细
 */
public class CustomerCollateVegetable {

    private String name;//菜品名称
    private int mode;//计价方式
    private double unitPrice;//重量单价
    private double numPrice;//件数单价
    private String vegetablesUnit;//单位
    private int number;//件数
    private double weight;//重量
    private double goodMoney;//货款
    private double otherMoney;//其他费用

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getNumPrice() {
        return numPrice;
    }

    public String getVegetablesUnit() {
        return vegetablesUnit;
    }

    public int getNumber() {
        return number;
    }

    public double getWeight() {
        return weight;
    }

    public double getGoodMoney() {
        return goodMoney;
    }

    public double getOtherMoney() {
        return otherMoney;
    }
}
