package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The issue list of a magazine with its version. */
public class IssueVersion {
    private String mag_iss_ver;
    private ArrayList<Issues> edt_details;

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public ArrayList<Issues> getEdt_details() {
        return edt_details;
    }
}
