/*
 * Calls the WebView's normal scroll handling first, then forwards the same four values to the
 * single callback set through setOnScrollChangedCallback. Setting a new callback replaces the old
 * one, and passing null stops the reports.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that reports its scrolling to a ScrollChangedCallback.
 */
public class CustomWebView extends WebView {

    /** Told each scroll position change (new and old left/top). */
    public interface ScrollChangedCallback {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedCallback scrollChangedCallback;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback callback) {
        scrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, scrolling behaves as in a plain WebView.
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrollChanged2(l, t, oldl, oldt);
        }
    }
}
