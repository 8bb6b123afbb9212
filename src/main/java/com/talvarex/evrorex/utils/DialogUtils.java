/*
 * Builds, shows and returns an AlertDialog in one call, routing its positive and negative buttons
 * to a DialogClickListener. Because the dialog is returned, the caller can dismiss it or keep a
 * reference.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog helpers.
 */
public final class DialogUtils {

    /**
     * The private constructor prevents instances, since only the static helper is used.
     */
    private DialogUtils() {
    }

    /**
     * Shows a two-button alert; the buttons go to the listener's onPositiveClick and
     * onNegativeClick. The dialog closes after either button.
     */
    public static AlertDialog showAlertDialog(Context context, String title, String message, String positive,
                                              String negative, boolean cancelable, final DialogClickListener listener) {
        // show() both creates and displays the dialog, so context must be one that can host a
        // dialog window, such as an Activity.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is first used here, on a tap, so a null listener fails only
                        // when a button is pressed.
                        listener.onPositiveClick(dialog, which);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_NEGATIVE here and BUTTON_POSITIVE in the
                        // positive handler.
                        listener.onNegativeClick(dialog, which);
                    }
                })
                .show();
    }
}
