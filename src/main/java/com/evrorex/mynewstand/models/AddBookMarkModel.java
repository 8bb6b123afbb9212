/*
 * Pairs a string status with a Bookmarks payload held in msg.
 */
package com.evrorex.mynewstand.models;

public class AddBookMarkModel {
    private String status;
    /**
     * Null until setMsg is called.
     */
    private Bookmarks msg;

    public Bookmarks getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(Bookmarks msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
