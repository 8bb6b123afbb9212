/*
 * Draws a ring sized to the view, plus a filled dot of half the ring's radius when checked.
 * setChecked and toggle both redraw. It asks for 22dp square, and resolveSize lets the parent's
 * spec override that.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round check box: a ring, with a dot inside when checked. Its owner sets the state (a tap only
 * reaches the click listener).
 */
public class CircleCheckBox extends View implements Checkable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CircleCheckBox(Context context) {
        this(context, null);
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        // The 2dp stroke draws the ring and also insets it, so the ring stays inside the bounds.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(22 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is inset by the stroke width. For example, a 44px view with a 4px stroke
        // gives r = 22 - 4 = 18, and a dot radius of 9.
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        // One paint serves both ring and dot, so the style is reset to STROKE on every draw after
        // a FILL.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, paint);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r / 2, paint);
        }
    }
}
