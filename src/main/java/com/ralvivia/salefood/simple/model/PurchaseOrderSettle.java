/*
 * A purchase statistics row: supplier and vegetable names with unit, totals for pieces, weight and
 * money, and package and weighing fees. The fees are separate fields; nothing here adds them to
 * money. Getters only.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 采购统计
 */
public class PurchaseOrderSettle {

    private String supplierName;//供应商名称
    private String vegetablesName;//菜品名称
    private String vegetablesUnit;//单位
    private int number;//件数
    private double weight;//重量
    private double money;//金额
    private double packageMoney;//包装费
    private double weighMoney;//过磅费

    public String getSupplierName() {
        return supplierName;
    }

    public String getVegetablesName() {
        return vegetablesName;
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

    public double getMoney() {
        return money;
    }

    public double getPackageMoney() {
        return packageMoney;
    }

    public double getWeighMoney() {
        return weighMoney;
    }
}
