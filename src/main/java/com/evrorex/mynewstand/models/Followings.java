package com.evrorex.mynewstand.models;

/**
 * A followed topic of the user.
 */
public class Followings {
    private String name = "";

    public String getNAME() {
        return name;
    }
}
