/*
 * Wraps a Long-keyed WholesaleVegetables map as one Serializable object; serializing needs the map
 * and its values to be serializable.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.Map;

public class SerializableWVMap implements Serializable {

    private Map<Long, WholesaleVegetables> map;

    public Map<Long, WholesaleVegetables> getMap() {
        return map;
    }

    public void setMap(Map<Long, WholesaleVegetables> map) {
        this.map = map;
    }
}
