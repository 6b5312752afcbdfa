/*
 * A region whose sub-regions are Regions, forming a tree of any depth. childrenRegion stays null
 * unless filled, so a walker must treat null like an empty list.
 */
package com.ralvivia.salefood.simple.model;

import java.util.List;

/**
 * 地区
 */
public class Region {

    private long id;//地区id
    private String name;//地区名称
    private List<Region> childrenRegion;//下级地区

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Region> getChildrenRegion() {
        return childrenRegion;
    }
}
