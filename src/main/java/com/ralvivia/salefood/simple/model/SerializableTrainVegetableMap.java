/*
 * Wraps a Long-keyed TrainVegetables map as one Serializable object; serializing needs the map and
 * its values to be serializable.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.Map;

public class SerializableTrainVegetableMap implements Serializable {

    private Map<Long, TrainVegetables> map;

    public Map<Long, TrainVegetables> getMap() {
        return map;
    }

    public void setMap(Map<Long, TrainVegetables> map) {
        this.map = map;
    }
}
