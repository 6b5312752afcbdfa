/*
 * Id and name of one market, readable but never set through this class.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 市场
 */
public class Market {

    private long id;//市场id
    private String name;//市场名称

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
