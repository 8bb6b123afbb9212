/*
 * Pages through an Adapter one position at a time and keeps only one child. setDisplayedViewIndex
 * asks the adapter for that position's view, passing the current view back for reuse, and lays it
 * out to fill the whole reader. The shown position lives in the static currentIndex, which every
 * ReaderView in the process shares. Setting it before setAdapter therefore picks the starting
 * position, and a reader left unset starts where the last one stopped. Flings and taps only step
 * the index by one and go through the same method, which calls onMoveToChild after each accepted
 * move.
 */
package com.evrorex.mynewstand.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one position of its adapter at a time, full size. A fling or a tap near the left or
 * right edge turns the page; onMoveToChild hears of every move.
 */
public class ReaderView extends AdapterView<Adapter> {
    /** The position shown; PageAdapter renders this one and its neighbours. */
    public static int currentIndex;

    private Adapter adapter;
    private View current;
    private final GestureDetector gestures;

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture;
                // without it, no fling or tap would arrive.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling turns the page: a leftward fling (negative
                // velocity) goes forward and a rightward one goes back.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        moveToNext();
                    } else {
                        moveToPrevious();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // On a 1000-pixel-wide view, a tap below x=250 goes back and one above 750 goes
                // forward, while the middle half does nothing.
                if (e.getX() < getWidth() / 4f) {
                    moveToPrevious();
                } else if (e.getX() > getWidth() * 3 / 4f) {
                    moveToNext();
                }
                return true;
            }
        });
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Dropping current first means the new adapter is never offered the old adapter's view to
        // reuse.
        current = null;
        removeAllViewsInLayout();
        // With currentIndex 12 and ten positions this shows 9; an empty adapter gives max(0,
        // -1)=0, which the range check then rejects, so no child is shown.
        setDisplayedViewIndex(Math.max(0, Math.min(currentIndex, adapter.getCount() - 1)));
    }

    @Override
    public View getSelectedView() {
        return current;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public int getDisplayedViewIndex() {
        return currentIndex;
    }

    /** Shows position i; one outside the adapter's range changes nothing. */
    public void setDisplayedViewIndex(int i) {
        // Returning here leaves currentIndex unchanged and skips onMoveToChild, so turning past
        // the first or last page does nothing.
        if (adapter == null || i < 0 || i >= adapter.getCount()) {
            return;
        }
        currentIndex = i;
        View view = adapter.getView(i, current, this);
        // A reused view stays attached and is only laid out again; the child is swapped only when
        // the adapter returns a different view.
        if (view != current) {
            removeAllViewsInLayout();
            addViewInLayout(view, 0, generateDefaultLayoutParams(), true);
            current = view;
        }
        requestLayout();
        invalidate();
        onMoveToChild(i);
    }

    public void moveToNext() {
        setDisplayedViewIndex(currentIndex + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(currentIndex - 1);
    }

    /** Called after every move to position i. */
    protected void onMoveToChild(int i) {
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (current != null) {
            current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (current != null) {
            current.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
