/*
 * Gives subclasses a text view whose typeface comes from an asset file named in the subclass
 * constructor. Loaded typefaces are kept in a static map keyed by file name, so every view using
 * the same file shares one Typeface.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A text view set in one of the app's fonts from assets; each font is read once.
 */
abstract class AssetFontTextView extends AppCompatTextView {

    private static final Map<String, Typeface> FONTS = new HashMap<>();

    AssetFontTextView(Context context, AttributeSet attrs, String fontAsset) {
        super(context, attrs);
        setTypeface(font(context, fontAsset));
    }

    /**
     * Synchronized so two threads can't both miss the cache and load the same file. The
     * application context keeps the cache from holding on to an activity.
     */
    private static synchronized Typeface font(Context context, String fontAsset) {
        Typeface typeface = FONTS.get(fontAsset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontAsset);
            FONTS.put(fontAsset, typeface);
        }
        return typeface;
    }
}
