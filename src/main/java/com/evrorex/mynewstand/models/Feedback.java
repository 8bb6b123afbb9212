/*
 * Serves as both request and reply: callers set message, user_id, udid and token, and read back
 * only status, which has no setter.
 */
package com.evrorex.mynewstand.models;

/** A feedback message and its reply status. */
public class Feedback {
    private String message;
    private String user_id;
    private String udid;
    private String token;
    private String status;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }
}
