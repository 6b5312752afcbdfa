/*
 * Wraps a Long-keyed Vegetables map as one Serializable object; serializing needs the map and its
 * values to be serializable.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.Map;

public class SerializableVegetableMap implements Serializable {

    private Map<Long, Vegetables> map;

    public Map<Long, Vegetables> getMap() {
        return map;
    }

    public void setMap(Map<Long, Vegetables> map) {
        this.map = map;
    }
}
