/*
 * Id and name of one market region; the class offers getters only, no setters.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 市场区域
 */
public class MarketRegion {

    private long id;//区域id
    private String name;//区域名称

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
