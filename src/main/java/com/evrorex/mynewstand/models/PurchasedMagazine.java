package com.evrorex.mynewstand.models;

/**
 * A magazine the user added, with its last update date (epoch seconds).
 */
public class PurchasedMagazine {
    private String mid = "";
    private String lud = "";

    public String getMid() {
        return mid;
    }

    public String getLud() {
        return lud;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }
}
