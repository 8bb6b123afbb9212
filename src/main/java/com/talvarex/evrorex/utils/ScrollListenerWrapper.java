/*
 * Passes RecyclerView scroll callbacks on to another listener, so it can be added to a
 * RecyclerView in place of that listener. Both callbacks forward their arguments unchanged, and
 * each does nothing when no delegate was given.
 */
package com.talvarex.evrorex.utils;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollListenerWrapper extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;

    private final boolean pauseOnScroll;

    private final boolean pauseOnFling;

    /**
     * May be null; both callbacks check it before forwarding.
     */
    private final RecyclerView.OnScrollListener delegate;


    public ScrollListenerWrapper(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener scrollListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.delegate = scrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {

       if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (delegate != null) {
            delegate.onScrolled(recyclerView, dx, dy);
        }
    }
}
