package app.adapters;

import android.view.View;

abstract public class ViewUtils {

    public static float getHalfWidth(View v) {
        // Float division runs before abs, so a width of 5 gives 2.5.
        return Math.abs((v.getRight() - v.getLeft()) / 2f);
    }

    public static float getHalfHeight(View v) {
        return Math.abs((v.getBottom() - v.getTop()) / 2f);
    }
}
