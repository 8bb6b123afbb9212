/*
 * Passes its font file name to AssetFontTextView, which loads it once and shares it with every
 * other view in this face.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the app's DaysOne-Regular face.
 */
public class EvrorexTextViewDaysOne extends AssetFontTextView {

    public EvrorexTextViewDaysOne(Context context) {
        this(context, null);
    }

    public EvrorexTextViewDaysOne(Context context, AttributeSet attrs) {
        super(context, attrs, "DaysOne-Regular.ttf");
    }
}
