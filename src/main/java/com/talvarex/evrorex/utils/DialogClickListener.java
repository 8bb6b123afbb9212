package com.talvarex.evrorex.utils;

import android.content.DialogInterface;

/**
 * Implementations receive both the positive and the negative button clicks of one dialog.
 */
public interface DialogClickListener {

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
     void onPositiveClick(DialogInterface dialog, int which);

    public void onNegativeClick(DialogInterface dialog, int which);

}
