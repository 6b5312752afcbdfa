/*
 * Pairs a trainId with a list of SalespersonUser entries as a serializable bean. The list is kept
 * by reference, and nothing here rejects a null or empty list or a zero id.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

public class TrainSalespersonAdd implements Serializable {

    private long trainId;

    private List<SalespersonUser> salespersons;

    public long getTrainId() {
        return trainId;
    }

    public void setTrainId(long trainId) {
        this.trainId = trainId;
    }

    public List<SalespersonUser> getSalespersons() {
        return salespersons;
    }

    public void setSalespersons(List<SalespersonUser> salespersons) {
        this.salespersons = salespersons;
    }
}
