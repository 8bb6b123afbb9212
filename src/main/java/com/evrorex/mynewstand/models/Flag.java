package com.evrorex.mynewstand.models;

/** Reply of a purchase insert: flag "1" on success. */
public class Flag {
    private String flag;

    public String getFlag() {
        return flag;
    }
}
