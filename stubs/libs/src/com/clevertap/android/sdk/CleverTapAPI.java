package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.pushnotification.NotificationInfo;

import java.util.Map;

/**
 * Stand-in for the CleverTap analytics SDK's CleverTapAPI (not served by the registry): the
 * members the app calls, recording nothing. There is no CleverTap profile here, so the id is empty.
 */
public class CleverTapAPI {

    private static CleverTapAPI defaultInstance;

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI();
        }
        return defaultInstance;
    }

    public String getCleverTapID() {
        return "";
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
    }

    public void pushProfile(Map<String, Object> profile) {
    }

    public void onUserLogin(Map<String, Object> profile) {
    }

    /** A push is CleverTap's when its payload carries CleverTap's "wzrk_pn" marker. */
    public static NotificationInfo getNotificationInfo(Bundle extras) {
        boolean fromCleverTap = extras != null && extras.containsKey("wzrk_pn");
        return new NotificationInfo(fromCleverTap, fromCleverTap);
    }

    /** Shows nothing: CleverTap's own notifications are not drawn here. */
    public static void createNotification(Context context, Bundle extras) {
    }
}
