package com.evrorex.mynewstand.models;

/**
 * A gold plan row of the local database: its type ("1" gold, "2" gold lite), the magazine ids it
 * covers (comma separated) and its start and end dates in epoch seconds.
 */
public class GetMagGold {
    private String type = "";
    private String mids = "";
    private String sd = "";
    private String ed = "";

    public String getType() {
        return type;
    }

    public String getMids() {
        return mids;
    }

    public String getSd() {
        return sd;
    }

    public String getEd() {
        return ed;
    }
}
