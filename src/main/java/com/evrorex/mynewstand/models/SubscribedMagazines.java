package com.evrorex.mynewstand.models;

/** A magazine subscription of the user. */
public class SubscribedMagazines {
    private String mid;

    public String getMid() {
        return mid;
    }
}
