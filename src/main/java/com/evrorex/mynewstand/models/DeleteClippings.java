package com.evrorex.mynewstand.models;

/** Reply to removing clippings. */
public class DeleteClippings {
    private String status;

    public String getStatus() {
        return status;
    }
}
