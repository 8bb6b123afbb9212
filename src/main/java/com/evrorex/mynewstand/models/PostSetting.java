package com.evrorex.mynewstand.models;

/** Notification setting of a community group. */
public class PostSetting {
    private String notification_status;

    public String getNotification_status() {
        return notification_status;
    }
}
