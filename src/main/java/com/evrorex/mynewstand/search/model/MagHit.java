/*
 * Carries one magazine hit's object id, name and image path; the class has getters only and offers
 * no way to set them.
 */
package com.evrorex.mynewstand.search.model;

/** A magazine search hit. */
public class MagHit {
    private String objectID;
    private String magName;
    private String imgPath;

    public String getObjectID() {
        return objectID;
    }

    public String getMagName() {
        return magName;
    }

    public String getImgPath() {
        return imgPath;
    }
}
