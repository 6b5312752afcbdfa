/*
 * Pairs one stall customer id with a list of StockWholesale records. The list is kept and returned
 * by reference, and nothing here checks that each record's own stallsCustomerId matches the outer
 * id.
 */
package com.ralvivia.salefood.simple.model;

import java.io.Serializable;
import java.util.List;

public class StockWholesalePaymentInfo implements Serializable {

    private long stallsCustomerId;
    private List<StockWholesale> stockWholesales;

    public long getStallsCustomerId() {
        return stallsCustomerId;
    }

    public void setStallsCustomerId(long stallsCustomerId) {
        this.stallsCustomerId = stallsCustomerId;
    }

    public List<StockWholesale> getStockWholesales() {
        return stockWholesales;
    }

    public void setStockWholesales(List<StockWholesale> stockWholesales) {
        this.stockWholesales = stockWholesales;
    }
}
