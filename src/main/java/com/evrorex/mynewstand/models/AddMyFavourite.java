package com.evrorex.mynewstand.models;

/** Reply to adding or removing a favourite magazine. */
public class AddMyFavourite {
    private String status;

    public String getStatus() {
        return status;
    }
}
