/*
 * Holder of six string values, uid, mid, artid, issid, os and udid, with plain getters, setters
 * and a debug string.
 */
package com.evrorex.mynewstand.models;

public class AddArticle {

    /**
     * No field has a default, so each is null until set.
     */
    private String uid;
    private String mid;
    private String artid;
    private String issid;
    private String os;

    private String udid;

    public String getArtid() {
        return artid;
    }

    public String getIssid() {
        return issid;
    }

    public String getMid() {
        return mid;
    }

    public String getOs() {
        return os;
    }

    public String getUdid() {
        return udid;
    }

    public String getUid() {
        return uid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setIssid(String issid) {
        this.issid = issid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    @Override
    public String toString() {
        // Lists five fields in declaration order; udid is left out of the output, and unset fields
        // print as null.
        return "AddArticle{" +
                "uid='" + uid + '\'' +
                ", mid='" + mid + '\'' +
                ", artid='" + artid + '\'' +
                ", issid='" + issid + '\'' +
                ", os='" + os + '\'' +
                '}';
    }
}
