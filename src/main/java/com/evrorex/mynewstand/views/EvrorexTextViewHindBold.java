/*
 * Passes its font file name to AssetFontTextView, which loads it once and shares it with every
 * other view in this face.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text in the app's Hind-Bold face.
 */
public class EvrorexTextViewHindBold extends AssetFontTextView {

    public EvrorexTextViewHindBold(Context context) {
        this(context, null);
    }

    public EvrorexTextViewHindBold(Context context, AttributeSet attrs) {
        super(context, attrs, "Hind-Bold.ttf");
    }
}
