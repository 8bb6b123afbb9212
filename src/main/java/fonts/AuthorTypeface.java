/*
 * Loads the Hind-Regular typeface from the app's assets on first request and hands that same
 * instance to every later caller.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of article authors (assets/Hind-Regular.ttf), loaded once.
 */
public final class AuthorTypeface {

    private static Typeface typeface;

    private AuthorTypeface() {
    }

    /**
     * Synchronized so that concurrent first calls load the asset only once.
     */
    public static synchronized Typeface get(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "Hind-Regular.ttf");
        }
        return typeface;
    }
}
