/*
 * Carries five strings that are set only through setters; nothing in the class reads them back,
 * and a field never set stays null.
 */
package com.evrorex.mynewstand.models;

/** The user's id sent with user-list requests. */
public class UserId {
    private String uid;
    private String udid;
    private String os;
    private String dev;
    private String mid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
