package com.evrorex.mynewstand.pdf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import java.io.File;

/**
 * A full-page advertisement between the pages: the ad's image from the ads folder.
 */
public class AdPageView extends ImageView {

    public AdPageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.WHITE);
    }

    /** Clears what a recycled view showed before. */
    public void resetPage() {
        setImageBitmap(null);
    }

    /** Shows the image file in folder; a missing one leaves the page blank. */
    public void setPageTempImage(String folder, String file) {
        File image = new File(folder, file == null ? "" : file);
        if (image.isFile()) {
            setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
    }
}
