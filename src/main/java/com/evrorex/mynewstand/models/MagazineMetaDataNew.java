package com.evrorex.mynewstand.models;

/** Metadata of a magazine. */
public class MagazineMetaDataNew {
    private String magId;
    private String magazineName;
    private String status;
    private String mag_gold;

    public String getMagId() {
        return magId;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getStatus() {
        return status;
    }
}
