/*
 * Arranges its layout children in a vertical column at the bottom end and appends a menu button
 * after them, so that button comes last. The opened flag decides whether every other child is
 * visible. Three things lead to toggle: a click on the menu button, a call to open or close, and a
 * touch down on the menu itself while closedOnTouchOutside is set. toggle shows or hides the items
 * and starts the icon animation if one was given. Items stay hidden until the menu is first
 * opened.
 */
package com.evrorex.mynewstand.fab;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons (its children in the layout) under a menu button: tapping the
 * menu button shows or hides them and plays the icon toggle animation.
 */
public class FloatingActionMenu extends LinearLayout {

    private final FloatingActionButton menuButton;
    private boolean opened;
    private boolean closedOnTouchOutside;
    private AnimatorSet iconToggleSet;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        // The button is created here but added only in onFinishInflate, after the inflated
        // children, which puts it last in the column.
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(android.R.drawable.ic_menu_share);
        menuButton.setOnClickListener(v -> {
            if (opened) {
                close(true);
            } else {
                open(true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 56dp in pixels; for example, at density 2.0 the button is 112 x 112 px.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        addView(menuButton, new LayoutParams(size, size));
        // The menu starts collapsed: every child except the menu button becomes GONE, matching
        // opened being false.
        showItems(false);
    }

    public ImageView getMenuIconView() {
        return menuButton;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    public void setIconToggleAnimatorSet(AnimatorSet toggleAnimatorSet) {
        iconToggleSet = toggleAnimatorSet;
    }

    public void open(boolean animate) {
        // The guard keeps a repeated call from toggling again or replaying the animation.
        if (!opened) {
            opened = true;
            toggle(animate);
        }
    }

    public void close(boolean animate) {
        if (opened) {
            opened = false;
            toggle(animate);
        }
    }

    private void toggle(boolean animate) {
        showItems(opened);
        if (animate && iconToggleSet != null) {
            iconToggleSet.start();
        }
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The menu button is skipped by identity, so it stays visible in both states.
            if (child != menuButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    /** A touch that reaches the menu itself (not a button) closes it when set to. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts; returning true claims the gesture, and its later events reach
        // super because the menu is now closed.
        if (opened && closedOnTouchOutside && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
