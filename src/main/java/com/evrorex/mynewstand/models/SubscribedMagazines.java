package com.evrorex.mynewstand.models;

/** A magazine subscription of the user: its window runs from sd to ed (epoch seconds). */
public class SubscribedMagazines {
    private String mid;
    private String sd;
    private String ed;

    public String getMid() {
        return mid;
    }
}
