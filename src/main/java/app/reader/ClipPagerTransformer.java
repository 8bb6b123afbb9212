package app.reader;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages of the clips pager shrink and fade a little as they slide away from the centre.
 */
public class ClipPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    public ClipPagerTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        float away = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.5f * away);
    }
}
