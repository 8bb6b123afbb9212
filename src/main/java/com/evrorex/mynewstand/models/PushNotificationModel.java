package com.evrorex.mynewstand.models;

/**
 * A push message kept for the notification centre. Publish (pd) and expiry (ed) dates are epoch
 * seconds; the title arrives in the image-url slot of the message.
 */
public class PushNotificationModel {
    private String type = "";
    private String title = "";
    private String message = "";
    private String data = "";
    private String uniqId = "";
    private String pd = "";
    private String ed = "";
    private String readStatus = "";

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getUniqId() {
        return uniqId;
    }

    public String getPd() {
        return pd;
    }

    public String getEd() {
        return ed;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
