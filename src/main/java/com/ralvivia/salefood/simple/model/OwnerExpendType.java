/*
 * An owner expense category with id, display name and an int type code; getters only.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 货主支出类型
 */
public class OwnerExpendType {

    private long id;//类型id
    private String name;//类型名称
    private int type;//类型

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
