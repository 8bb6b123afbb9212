package com.evrorex.mynewstand.models;

/** A community user as the community server returns it. */
public class User {
    private String userId;
    private String uuid;
    private String isNewUser;

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getIsNewUser() {
        return isNewUser;
    }
}
