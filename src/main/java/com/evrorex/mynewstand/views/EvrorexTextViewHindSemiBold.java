/*
 * Passes its font file name to AssetFontTextView, which loads it once and shares it with every
 * other view in this face.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the app's Hind-SemiBold face.
 */
public class EvrorexTextViewHindSemiBold extends AssetFontTextView {

    public EvrorexTextViewHindSemiBold(Context context) {
        this(context, null);
    }

    public EvrorexTextViewHindSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs, "Hind-SemiBold.ttf");
    }
}
