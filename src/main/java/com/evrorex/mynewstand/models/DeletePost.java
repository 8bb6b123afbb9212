package com.evrorex.mynewstand.models;

/** Reply to deleting a community post. */
public class DeletePost {
    private String status;

    public String getStatus() {
        return status;
    }
}
