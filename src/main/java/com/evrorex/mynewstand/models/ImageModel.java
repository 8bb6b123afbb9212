package com.evrorex.mynewstand.models;

/**
 * An image of an article's text as the tablet article page lays it out: source, caption and its
 * original size; placed tells whether it already sits on a page.
 */
public class ImageModel {
    private String src;
    private String text;
    private float owidth;
    private float oheight;
    private boolean placed;

    public ImageModel() {
    }

    public ImageModel(String src, String text, float owidth, float oheight, boolean placed) {
        this.src = src;
        this.text = text;
        this.owidth = owidth;
        this.oheight = oheight;
        this.placed = placed;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getOwidth() {
        return owidth;
    }

    public void setOwidth(float owidth) {
        this.owidth = owidth;
    }

    public float getOheight() {
        return oheight;
    }

    public void setOheight(float oheight) {
        this.oheight = oheight;
    }
}
