/*
 * Draws a round-capped 270-degree arc whose start angle comes from the uptime clock, so it makes
 * one turn per second, and redraws itself about every 16 ms while visible. The paint is set up in
 * the constructor and changed only by setBarColor. onMeasure asks for a 40dp square, and onDraw
 * fits the arc into the centred square of whatever size the view gets.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's loading indicator: an arc that turns once a second while the view is shown.
 */
public class MProgress extends View {

    /**
     * Reused for every frame, so onDraw allocates nothing.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public MProgress(Context context) {
        this(context, null);
    }

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp, e.g. 9px at density 3.
        barPaint.setStrokeWidth(3 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.GRAY);
    }

    /** color is a colour value (not a resource id). */
    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 40dp, e.g. 120px at density 3. resolveSize keeps it unless the
        // parent's spec is exact or sets a smaller limit.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is the full stroke width, twice what spills past the path, so the round caps
        // are never clipped at the view's edge.
        float inset = barPaint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - side) / 2f, top = (getHeight() - side) / 2f;
        bounds.set(left, top, left + side, top + side);
        // Taking the uptime modulo 1000 and multiplying by 0.36 maps each second onto 0–360
        // degrees, e.g. 2500 ms gives 500 × 0.36 = 180 degrees.
        float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(bounds, start, 270, false, barPaint);
        // The next frame is scheduled only while the view and its ancestors are visible, so a
        // hidden indicator stops redrawing.
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
