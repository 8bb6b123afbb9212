/*
 * Builds a remove-article request from four write-only String fields. With no getters, their
 * values are read only reflectively, for example when the object becomes a request body.
 */
package com.evrorex.mynewstand.models;

/** Request to remove a saved article. */
public class DeleteArticle {
    private String artid;
    private String os;
    private String udid;
    private String uid;

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
