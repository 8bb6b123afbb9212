package com.talvarex.evrorex.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * This class will support various methods for saving error logs to our crash report provider.
 * <p>Declare all the methods as <b>public static</b>  so that we can access it from anywhere as <b>CrashReporter.logException();</b>
 */
public abstract class CrashReporter {

    /**
     * Nothing in this class changes this, so reports go to Crashlytics. When it is true,
     * exceptions are printed to stdout instead.
     */
    static private boolean debugMode = false;

    static public void logException(Throwable ex) {

        if (!debugMode) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } else {
            System.out.println("MException " + Log.getStackTraceString(ex));
        }

    }

    /**
     * Adds the message to the Crashlytics log sent with the next report. In debug mode the message
     * is dropped, not printed.
     */
    static public void logMessage(Throwable ex, String message) {

        if (!debugMode) {
            FirebaseCrashlytics.getInstance().log("E/Evrorex log : " + message);
        }

    }

}
