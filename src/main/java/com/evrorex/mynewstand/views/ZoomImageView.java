/*
 * Passes every touch to a ScaleGestureDetector. Its onScale multiplies the zoom by the pinch
 * factor, clamps the result to 1–4, and post-scales the image matrix by that step around the
 * fingers' focus point. The scale field carries the total zoom from one gesture to the next.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with two fingers, between its fitted size and four times that.
 */
public class ZoomImageView extends AppCompatImageView {

    private final ScaleGestureDetector detector;
    /**
     * A value of 1 is the fitted size, and the field tracks the matrix's total zoom.
     */
    private float scale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamp example: at scale 3.5, a factor of 1.5 gives 5.25, which is held at 4, so
                // the matrix step becomes 4 / 3.5 ≈ 1.14.
                float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                // The MATRIX scale type makes the view use the given matrix instead of recomputing
                // its fit, so the zoom persists.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
