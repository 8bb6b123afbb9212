package com.evrorex.mynewstand.models;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The images of one page of the tablet article page: their sources and where they are drawn, the
 * article-wide index of the first (-1 on a page without images) and its caption.
 */
public class Images {
    private final ArrayList<String> images;
    private final ArrayList<Rect> rects;
    private final int index;
    private final String text;

    public Images(ArrayList<String> images, ArrayList<Rect> rects, int index, String text) {
        this.images = images;
        this.rects = rects;
        this.index = index;
        this.text = text;
    }
}
