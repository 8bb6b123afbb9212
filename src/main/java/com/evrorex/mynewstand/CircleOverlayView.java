package com.evrorex.mynewstand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrorex.yctbooks.R;

/**
 * The community tip's overlay (CommunityActivity): the screen tinted in the app's colour with a
 * clear circle cut round the community icon the tip points at, and the tip's text below.
 */
public class CircleOverlayView extends LinearLayout {

    private float centerX = -1, centerY = -1;
    private boolean large;
    private Bitmap cachedBitmap;

    public CircleOverlayView(Context context) {
        super(context);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places the circle's centre (in this view's pixels); large doubles its radius. The overlay is
     * drawn again on the next frame.
     */
    public void setCenter(boolean large, float x, float y) {
        this.large = large;
        centerX = x;
        centerY = y;
        cachedBitmap = null;
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        cachedBitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (cachedBitmap == null) {
            cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cachedBitmap);
            Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tint.setColor(getResources().getColor(R.color.colorPrimary));
            tint.setAlpha(210);
            c.drawRect(0, 0, getWidth(), getHeight(), tint);

            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            int unit = getHeight() / 44;
            text.setTextSize(unit * 1.5f);
            text.setFakeBoldText(true);
            c.drawText(getResources().getString(R.string.community_tip_title), unit, getHeight() / 2f, text);
            text.setFakeBoldText(false);
            text.setTextSize(unit);
            c.drawText(getResources().getString(R.string.community_tip_text), unit, getHeight() / 2f + unit * 2, text);

            // A transparent paint with SRC_OUT clears the pixels under the circle.
            Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
            hole.setColor(Color.TRANSPARENT);
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            float radius = getResources().getDimensionPixelSize(R.dimen.radius1) * (large ? 2 : 1);
            c.drawCircle(centerX, centerY, radius, hole);
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }
}
