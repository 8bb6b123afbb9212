package com.evrorex.mynewstand.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop's options (guidelines, shape) and the crop itself: the largest centred area of the
 * requested aspect ratio, scaled to the requested size; an oval crop leaves the corners white.
 */
public final class CropImageView {

    /** When the crop guidelines show. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** The crop's outline. */
    public enum CropShape { RECTANGLE, OVAL }

    private CropImageView() {
    }

    /**
     * Crops source to aspectX:aspectY (0 keeps the source's ratio), centred, then scales the
     * result to fit within reqWidth x reqHeight (0 keeps the cropped size).
     */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY, CropShape shape, int reqWidth, int reqHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        Rect area = new Rect(0, 0, w, h);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                int cw = (int) ((long) h * aspectX / aspectY);
                area.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
            } else {
                int ch = (int) ((long) w * aspectY / aspectX);
                area.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
            }
        }
        int outW = area.width();
        int outH = area.height();
        if (reqWidth > 0 && reqHeight > 0) {
            float scale = Math.min((float) reqWidth / outW, (float) reqHeight / outH);
            outW = Math.max(1, Math.round(outW * scale));
            outH = Math.max(1, Math.round(outH * scale));
        }
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (shape == CropShape.OVAL) {
            Path oval = new Path();
            oval.addOval(new RectF(0, 0, outW, outH), Path.Direction.CW);
            canvas.clipPath(oval);
        }
        canvas.drawBitmap(source, area, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
