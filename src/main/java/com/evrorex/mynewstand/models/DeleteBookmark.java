package com.evrorex.mynewstand.models;

/** Reply to removing a bookmark. */
public class DeleteBookmark {
    private String status;

    public String getStatus() {
        return status;
    }
}
