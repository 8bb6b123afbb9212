package com.evrorex.mynewstand.models;

/** Gold Lite status of a user for a magazine. */
public class GoldLiteResult {
    private String status;
    private String lud;

    public String getStatus() {
        return status;
    }

    public String getLud() {
        return lud;
    }
}
