package com.evrorex.mynewstand.models;

import java.io.Serializable;

/** A page bookmark: magazine, issue and page image. */
public class Bookmarks implements Serializable {
    private String mid;
    private String iss_id;
    private String pi;

    public String getMid() {
        return mid;
    }

    public String getIss_id() {
        return iss_id;
    }

    public String getPi() {
        return pi;
    }
}
