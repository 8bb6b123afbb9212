/*
 * Subclasses supply onScrollTop and onScrollBottom. onScrollChange calls one of them whenever a
 * vertical scroll lands at or beyond an end of the NestedScrollView's first child.
 */
package com.evrorex.mynewstand.views;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView listener that tells when the scrolling reaches the top or the bottom.
 */
public abstract class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {

    public abstract void onScrollBottom();

    public abstract void onScrollTop();

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // A horizontal-only change leaves scrollY equal, so it reports nothing.
        if (scrollY == oldScrollY) {
            return;
        }
        View content = v.getChildAt(0);
        if (scrollY <= 0) {
            onScrollTop();
        } else if (content != null && scrollY >= content.getMeasuredHeight() - v.getMeasuredHeight()) {
            onScrollBottom();
        }
    }
}
