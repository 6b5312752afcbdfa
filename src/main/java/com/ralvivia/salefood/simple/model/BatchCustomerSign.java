/*
 * Serializable holder that pairs a list of StallsCustomer objects with an int sign and a double
 * quota. Each value is stored and returned through plain accessors with no checks, and the setter
 * keeps the list reference exactly as passed in.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

public class BatchCustomerSign implements Serializable {

    private List<StallsCustomer> stallsCustomers;
    private int sign;
    private double quota;

    public List<StallsCustomer> getStallsCustomers() {
        return stallsCustomers;
    }

    public void setStallsCustomers(List<StallsCustomer> stallsCustomers) {
        this.stallsCustomers = stallsCustomers;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public double getQuota() {
        return quota;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }
}
