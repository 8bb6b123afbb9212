package com.evrorex.mynewstand.models;

/** Reply to a follow. */
public class UserFollow {
    private String status;

    public String getStatus() {
        return status;
    }
}
