/*
 * Plain holder for userId, expires, refresh_token, failuretitle and failuremessage, all kept as
 * strings.
 */
package com.evrorex.mynewstand.models;

public class AccentureModel {

    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * runs; a setter given null stores null.
     */
    private String userId = "";
    /**
     * Kept as text; nothing here parses or checks it.
     */
    private String expires = "";
    private String refresh_token = "";
    private String failuretitle = "";
    private String failuremessage = "";

    public String getExpires() {
        return expires;
    }

    public String getFailuremessage() {
        return failuremessage;
    }

    public String getFailuretitle() {
        return failuretitle;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getUserId() {
        return userId;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setFailuremessage(String failuremessage) {
        this.failuremessage = failuremessage;
    }

    public void setFailuretitle(String failuretitle) {
        this.failuretitle = failuretitle;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
