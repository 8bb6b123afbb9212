package com.talvarex.evrorex.utils;

import android.util.Log;

/**
 * <p>Use this class to print any message on Android monitor.<p>
 * <p>All these method signatures are same as {@link Log}</p>
 */
public abstract class AppLog {
    /**
     * One switch for every method below. When it is false, nothing is written and 0 is returned in
     * place of Log's byte count.
     */
    private static boolean loggingEnabled = true;

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int verbose(String tag, String msg) {
        // The return value is what Log.v returns: the number of bytes written.
        return loggingEnabled ? Log.v(tag, msg) : 0;
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int error(String tag, String msg) {
        return loggingEnabled ? Log.e(tag, msg) : 0;
    }

    /**
     * Send an {@link Log#INFO} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int info(String tag, String msg) {
        return loggingEnabled ? Log.i(tag, msg) : 0;
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int verboseLog(String tag, String msg) {
        // Same as verbose(); both write at VERBOSE level.
        return loggingEnabled ? Log.v(tag, msg) : 0;
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int warn(String tag, String msg) {
        // Writes at WARN level, between info() and error().
        return loggingEnabled ? Log.w(tag, msg) : 0;
    }

}
