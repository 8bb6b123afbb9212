package com.evrorex.mynewstand.models;

/** Reply to removing a saved article. */
public class DeleteArticleResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
