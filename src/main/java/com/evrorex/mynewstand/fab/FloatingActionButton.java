package com.evrorex.mynewstand.fab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A round button with an icon, one entry of a FloatingActionMenu.
 */
public class FloatingActionButton extends AppCompatImageButton {

    private boolean customImageSize;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        setBackground(circle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Draws the icon at the standard 24dp in the middle of the button, whatever its size. */
    public void setCustomImageSize() {
        customImageSize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (customImageSize) {
            int icon = Math.round(24 * getResources().getDisplayMetrics().density);
            int px = Math.max(0, (w - icon) / 2), py = Math.max(0, (h - icon) / 2);
            setPadding(px, py, px, py);
        }
    }
}
