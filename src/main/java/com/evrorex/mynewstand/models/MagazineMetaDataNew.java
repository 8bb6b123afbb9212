package com.evrorex.mynewstand.models;

/** Metadata of a magazine as getMagMetaData answers it: MagazineMetaData's fields with the id and status. */
public class MagazineMetaDataNew extends MagazineMetaData {
    private String magId;
    private String status;

    public String getMagId() {
        return magId;
    }

    public String getStatus() {
        return status;
    }
}
