/*
 * Collects the parameters of one search request through setters only. Nothing here reads them
 * back, so the object is filled and then passed whole to whatever sends it.
 */
package com.evrorex.mynewstand.search.model;

/** A search request. */
public class SearchModel {
    private String query;
    private String cat;
    private String lang;
    private String country;
    private String pt;
    private String ad;
    private String ctp;
    /**
     * hitsPerPage is a primitive and is 0 until set, while page is an Integer and stays null until
     * setPage is called.
     */
    private int hitsPerPage;
    private Integer page;
    private String age_rating;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }

    public void setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }
}
