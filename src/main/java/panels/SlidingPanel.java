package panels;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides over the screen; its listener is told how far it is open.
 */
public class SlidingPanel extends FrameLayout {

    /** Told the panel's open fraction (0 closed, 1 open) as it slides. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
    }

    public SlidingPanel(Context context) {
        super(context);
    }
}
