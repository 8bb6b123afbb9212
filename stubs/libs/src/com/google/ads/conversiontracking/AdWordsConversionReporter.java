package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Stand-in for the ads conversion tracking library (not served by the registry): reports nothing.
 */
public class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
    }
}
