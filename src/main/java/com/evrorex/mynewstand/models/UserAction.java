package com.evrorex.mynewstand.models;

/** Reply to a like: status code and the new like count. */
public class UserAction {
    private String statuscode;
    private String likecount;

    public String getStatuscode() {
        return statuscode;
    }

    public String getLikecount() {
        return likecount;
    }
}
