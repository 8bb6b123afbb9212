/*
 * A ViewPager that, on touch-down, does not intercept touches starting in a thin strip at the
 * right edge (under 20 px) or left edge (under 25 px), so the touch goes to the page's children.
 * The exception is when there is no further page in that direction, where the edge acts like the
 * middle. Every other action, and touch-downs elsewhere, get the standard ViewPager handling.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ArticleParentViewPager extends ViewPager {
    private final int edgeWidth = 150;
    private boolean pagingEnabled;


    public ArticleParentViewPager(Context context) {
        super(context);

    }

    public ArticleParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    float x = event.getX();
                    // Example: with a width of 1080, a touch-down at x = 1065 is 15 px from the
                    // right edge and counts as the edge strip.
                    if (getWidth() - x < 20) { // right edge of the screen
                        if (getCurrentItem() == getAdapter().getCount() - 1) return super.onInterceptTouchEvent(event);
                        else {
                            return false;
                        }
                    } else if (x < 25) { // left edge of the screen
                        if (getCurrentItem() == 0) return super.onInterceptTouchEvent(event);
                        else
                            return false;
                    } else {
                        return super.onInterceptTouchEvent(event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, such as a missing adapter, leaves the touch with the
                    // children.
                    return false;
                }
            // Only ACTION_DOWN is filtered; later MOVE events still reach super, which may start
            // intercepting a drag.
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    public void setPagingEnabled(boolean enabled) {

        pagingEnabled = enabled;
    }
}
