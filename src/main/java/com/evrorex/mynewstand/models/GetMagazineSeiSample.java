package com.evrorex.mynewstand.models;

/**
 * The stored key of a purchased or sample issue file (fp, with its password pw).
 */
public class GetMagazineSeiSample {
    private String fp = "";
    private String pw = "";

    public String getFp() {
        return fp;
    }

    public String getPw() {
        return pw;
    }
}
