package com.evrorex.mynewstand.models;

/** Reply to the sync check: status ("Success", "Refresh", ...), the user token and the user's profile. */
public class CheckSyncResponse {
    private String status;
    private String nickname;
    private String user_token;
    private CheckSync msg;

    public String getStatus() {
        return status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUser_token() {
        return user_token;
    }

    public CheckSync getMsg() {
        return msg;
    }
}
