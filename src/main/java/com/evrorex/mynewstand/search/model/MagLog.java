/*
 * Holds the fields of one search click log as write-only values: every field has a setter and none
 * has a getter. The object is built, filled and then handed on whole, as PostMagLog does when it
 * sends a log to the search server.
 */
package com.evrorex.mynewstand.search.model;

/** A search click log entry. */
public class MagLog {
    private String event;
    private String value;
    private String type;
    private String mn;
    private String ad;
    private String ct;
    private String pt;
    private String q;
    private String ctp;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setCtp(String ctp) {
        this.ctp = ctp;
    }
}
