package com.evrorex.mynewstand.models;

/** An interactive ad page of a campaign; its files sit under ads/campid/title. */
public class Interactive {
    private String campid;
    private String title;

    public String getCampid() {
        return campid;
    }

    public String getTitle() {
        return title;
    }
}
