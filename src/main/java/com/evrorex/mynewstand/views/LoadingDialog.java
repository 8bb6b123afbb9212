/*
 * Builds a dialog whose only content is an MProgress centred in a FrameLayout, with no title bar
 * and a transparent window background so only the turning arc shows. The one-argument constructor
 * passes cancelable as true.
 */
package com.evrorex.mynewstand.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A window-less dialog that shows only the app's progress indicator while work runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        // This must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        FrameLayout content = new FrameLayout(context);
        content.addView(new MProgress(context),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        // getWindow may return null, so the default dialog frame is cleared only when a window
        // exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
