package bindingutil;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lookup used by the hand-written binding classes.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * The view with this id among the direct children of rootView (searching each child's own
     * subtree), or null. rootView itself is not matched.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
