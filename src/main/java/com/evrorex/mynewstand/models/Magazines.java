/*
 * Read-only magazine row whose five String fields start as empty strings, so each getter returns
 * "" rather than null for a field that was never filled.
 */
package com.evrorex.mynewstand.models;

/**
 * A magazine of the local catalogue.
 */
public class Magazines {
    private String mid = "";
    private String mn = "";
    private String mg = "";
    private String an_lmi = "";
    private String an_lii = "";

    public String getMid() {
        return mid;
    }

    public String getMn() {
        return mn;
    }

    public String getMg() {
        return mg;
    }

    public String getAn_lmi() {
        return an_lmi;
    }

    public String getAn_lii() {
        return an_lii;
    }
}
