package com.evrorex.mynewstand.models;

/** Reply to a password change. */
public class UserChangePassword {
    private String response;

    public String getResponse() {
        return response;
    }
}
