/*
 * Pairs one salesperson id with a list of StallsOwner objects in a single serializable object. The
 * list is null until set, and the getter returns the stored list itself.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

public class SalespersonJurisdictionAdd implements Serializable {
    private long salespersonId;
    private List<StallsOwner> stallsOwners;

    public long getSalespersonId() {
        return salespersonId;
    }

    public void setSalespersonId(long salespersonId) {
        this.salespersonId = salespersonId;
    }

    public List<StallsOwner> getStallsOwners() {
        return stallsOwners;
    }

    public void setStallsOwners(List<StallsOwner> stallsOwners) {
        this.stallsOwners = stallsOwners;
    }
}
