/*
 * Passes its font file name to AssetFontTextView, which loads it once and shares it with every
 * other view in this face.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the app's Hind-Medium face.
 */
public class EvrorexTextViewHindMedium extends AssetFontTextView {

    public EvrorexTextViewHindMedium(Context context) {
        this(context, null);
    }

    public EvrorexTextViewHindMedium(Context context, AttributeSet attrs) {
        super(context, attrs, "Hind-Medium.ttf");
    }
}
