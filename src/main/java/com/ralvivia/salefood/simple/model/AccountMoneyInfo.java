/*
 * A read-only record of an amount and its change type code; it is Serializable so it can travel in
 * intent extras.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;

/**
 * 资金账户变动明细
 */
public class AccountMoneyInfo implements Serializable {

    private int type;//变动类型
    private double money;//金额

    public int getType() {
        return type;
    }

    public double getMoney() {
        return money;
    }
}
