/*
 * A vegetable category owned by a stall, with a sort order. Only id and name can be read or
 * changed afterwards; stallsId and sort are set only through the four-argument constructor and
 * have no getters.
 */
package com.ralvivia.salefood.simple.model;

/**
 * 果蔬分类
 */
public class VegetablesType {

    private long id;//分类id
    private String name;//分类名称
    private long stallsId;//档口id
    private int sort;//排序

    public VegetablesType() {
    }

    /**
     * Fills all four fields at once; the no-argument constructor leaves ids at 0, sort at 0 and
     * name null.
     */
    public VegetablesType(long id, String name, long stallsId, int sort) {
        this.id = id;
        this.name = name;
        this.stallsId = stallsId;
        this.sort = sort;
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
}
