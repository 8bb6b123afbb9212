/*
 * Holds pagenum, art_description, section and art_title as strings that start empty, so getters
 * return "" until set.
 */
package com.evrorex.mynewstand.models;

public class Article_keywords {

    /**
     * Stored as text; a caller needing a number must parse it, and an empty value will not parse
     * as one.
     */
    private String pagenum = "";
    private String art_description = "";
    private String section = "";
    private String art_title = "";

    public String getArt_description() {
        return art_description;
    }

    public String getArt_title() {
        return art_title;
    }

    public String getPagenum() {
        return pagenum;
    }

    public String getSection() {
        return section;
    }

    public void setArt_description(String art_description) {
        this.art_description = art_description;
    }

    public void setArt_title(String art_title) {
        this.art_title = art_title;
    }

    public void setPagenum(String pagenum) {
        this.pagenum = pagenum;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
