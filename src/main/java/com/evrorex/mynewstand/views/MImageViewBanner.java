package com.evrorex.mynewstand.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A banner image: in mode 1 the image fills the banner (cropped at the edges), in any other mode
 * it fits inside it.
 */
public class MImageViewBanner extends MImageView {

    public MImageViewBanner(Context context) {
        super(context);
    }

    public MImageViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageMode(int mode) {
        setScaleType(mode == 1 ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }
}
