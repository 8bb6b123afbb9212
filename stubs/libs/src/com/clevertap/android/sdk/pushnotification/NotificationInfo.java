package com.clevertap.android.sdk.pushnotification;

/**
 * Stand-in for the CleverTap SDK's NotificationInfo (not served by the registry): whether a push
 * payload came from CleverTap.
 */
public class NotificationInfo {

    public final boolean fromCleverTap;

    public final boolean shouldRender;

    public NotificationInfo(boolean fromCleverTap, boolean shouldRender) {
        this.fromCleverTap = fromCleverTap;
        this.shouldRender = shouldRender;
    }
}
