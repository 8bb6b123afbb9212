/*
 * Holds one billing order as a mutable bean: an order ID, the Play Billing purchase, its product
 * details, an integer status and a time string, each read and written through a plain getter and
 * setter.
 */
package com.evrorex.googleinapp.billing.models;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

public class Order {

    private String orderID = "";
    private Purchase purchase;
    private ProductDetails sku;
    /**
     * Defaults to -1 until setStatus stores another value; orderID and time default to empty
     * strings rather than null.
     */
    private int status = -1;
    private String time = "";

    public String getOrderID() {
        return orderID;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public ProductDetails getSku() {
        return sku;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public void setSku(ProductDetails sku) {
        this.sku = sku;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
