/*
 * Sizes and draws one dot per page of the attached ViewPager's adapter and fills the dot at the
 * current index. setViewPager registers a page change listener that updates current and redraws,
 * then moves the pager to the starting position. With no pager or no adapter the count is 0, so
 * nothing but padding is measured and no dot is drawn. Dots have a 4dp radius, and their centres
 * are three radii plus the extra spacing apart.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float extraSpacing;
    private ViewPager viewPager;
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    /** Space added between two dots, in pixels. */
    public void setmExtraSpacing(float extraSpacing) {
        this.extraSpacing = extraSpacing;
        // Spacing changes the measured width, so a full layout pass is requested, not just a
        // redraw.
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        this.viewPager = viewPager;
        current = initialPosition;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        // current was already set above, because setCurrentItem on the item already shown does not
        // fire onPageSelected.
        viewPager.setCurrentItem(initialPosition);
        requestLayout();
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        // Width is the dot diameters plus gaps of one radius plus the extra spacing. For example,
        // 3 dots with radius 8 and spacing 0 give 3·16 + 2·8 = 64 px, plus padding.
        int width = Math.round(n * 2 * radius + Math.max(0, n - 1) * (radius + extraSpacing)) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * radius + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float step = 3 * radius + extraSpacing;
        // Centres the content width within the view, then shifts one radius to reach the first
        // centre. For example, width 100 and content 64 give (100 - 64) / 2 + 8 = 26.
        float x = (getWidth() - (n * 2 * radius + Math.max(0, n - 1) * (radius + extraSpacing))) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            // Each dot is drawn one pixel smaller than the radius used for measuring.
            canvas.drawCircle(x + i * step, y, radius - 1, paint);
        }
    }
}
