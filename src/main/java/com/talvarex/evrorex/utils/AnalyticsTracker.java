package com.talvarex.evrorex.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Logs an event with its price to Flurry.
 */
public class AnalyticsTracker {

    public AnalyticsTracker(Context context) {
    }

    /** A null event name logs nothing. */
    public void trackEvent(String eventName, String price) {
        if (eventName == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Price", price == null ? "" : price);
        FlurryAgent.logEvent(eventName, params);
    }
}
