package com.evrorex.mynewstand.search.model;

/** A magazine search hit. */
public class MagHit {
    private String objectID;

    public String getObjectID() {
        return objectID;
    }
}
