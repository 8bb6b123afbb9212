package com.talvarex.evrorex.utils;

/**
 * Build switches and the store this build is sold through, as a shipped build runs: live
 * endpoints, no test purchases, no error details on the crash screen.
 */
public final class AppConfig {

    /** true sends purchases to the server as test purchases ("test" instead of "live"). */
    public static boolean testMode = false;

    /** true selects the dev ad endpoint. */
    public static boolean isDev = false;

    /** true selects the dev purchase-check endpoint. */
    public static boolean isDevMode = false;

    /** true shows the stack-trace button on the crash screen. */
    public static boolean showErrorDetails = false;

    /** Geofencing switch read when location services connect. */
    public static boolean enabled = true;

    private static final String STORE = "Google";

    private AppConfig() {
    }

    /** The store name ("Google"); purchases made through it are checked with Play Billing. */
    public static String getStoreName() {
        return STORE;
    }

    public static String getStore() {
        return STORE;
    }

    public static String getPlatform() {
        return STORE;
    }

    /** The store name again: callers pass it where a purchase record names its store. */
    public static String getPrice() {
        return STORE;
    }
}
