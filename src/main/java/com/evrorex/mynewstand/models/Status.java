package com.evrorex.mynewstand.models;

/** A plain reply status. */
public class Status {
    private String status;

    public String getStatus() {
        return status;
    }
}
