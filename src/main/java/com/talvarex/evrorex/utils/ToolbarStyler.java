package com.talvarex.evrorex.utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.graphics.ColorUtils;

/**
 * Tints an activity's status bar with a colour at a given opacity (0-100 %), then optionally runs
 * a callback. Used as a builder (create()/getInstance(), setColor, setAlpha/setAmount, apply) or
 * directly with a listener. Without a colour the bar is left as it is.
 */
public class ToolbarStyler {

    /** Called once the activity has been styled. */
    public interface StyleListener {
        void onStyled();
    }

    /** Called when the activity is still showing, so a search screen may be opened from it. */
    public interface SearchListener {
        void onAllowed();
    }

    private Integer color;
    private int percent = 100;

    public static ToolbarStyler create() {
        return new ToolbarStyler();
    }

    public static ToolbarStyler getInstance() {
        return new ToolbarStyler();
    }

    public ToolbarStyler setColor(int color) {
        this.color = color;
        return this;
    }

    /** Opacity of the colour in percent. */
    public ToolbarStyler setAlpha(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        return this;
    }

    public ToolbarStyler setAmount(int percent) {
        return setAlpha(percent);
    }

    public void apply(Activity activity) {
        if (color == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(ColorUtils.setAlphaComponent(color, percent * 255 / 100));
    }

    public void applyTo(Activity activity) {
        apply(activity);
    }

    public void applyTo(Activity activity, StyleListener listener) {
        apply(activity);
        listener.onStyled();
    }

    /** Runs the listener unless the activity is finishing. */
    public void runIfAllowed(Activity activity, SearchListener listener) {
        apply(activity);
        if (!activity.isFinishing()) {
            listener.onAllowed();
        }
    }
}
