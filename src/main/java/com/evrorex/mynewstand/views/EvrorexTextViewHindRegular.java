/*
 * Passes its font file name to AssetFontTextView, which loads it once and shares it with every
 * other view in this face.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the app's Hind-Regular face.
 */
public class EvrorexTextViewHindRegular extends AssetFontTextView {

    public EvrorexTextViewHindRegular(Context context) {
        this(context, null);
    }

    public EvrorexTextViewHindRegular(Context context, AttributeSet attrs) {
        super(context, attrs, "Hind-Regular.ttf");
    }
}
