package com.evrorex.mynewstand.models;

/**
 * A live notification setting kept in the local database.
 */
public class GetLiveNotification {
    private String bn = "";
    private String limit = "";
    private String sel = "";
    private String time = "";

    public String getBn() {
        return bn;
    }

    public String getLimit() {
        return limit;
    }

    public String getSel() {
        return sel;
    }

    public String getTime() {
        return time;
    }
}
