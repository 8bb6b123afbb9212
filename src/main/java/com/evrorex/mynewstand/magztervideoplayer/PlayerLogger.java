package com.evrorex.mynewstand.magztervideoplayer;

import com.talvarex.evrorex.utils.AppLog;

/**
 * Verbose log of the video player's steps.
 */
public final class PlayerLogger {
    private PlayerLogger() {
    }

    public static void log(String tag, String message) {
        AppLog.verbose(tag, message);
    }
}
