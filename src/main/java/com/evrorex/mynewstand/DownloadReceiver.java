package com.evrorex.mynewstand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvarex.evrorex.utils.AppLog;

/**
 * Base of the receivers of DownloadService's broadcasts (action "com.talvarex.evrorex"): type 6
 * started, 0 progress, 4 stopped, 1 finished, for the edition first in "zero_pdf_position".
 * Subclasses call super.onReceive and then update their screens.
 */
public abstract class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            AppLog.verbose("download", "broadcast type " + intent.getIntExtra("type", -1) + " for "
                    + intent.getStringExtra("zero_pdf_position") + ": " + intent.getStringExtra("process_progress"));
        }
    }
}
