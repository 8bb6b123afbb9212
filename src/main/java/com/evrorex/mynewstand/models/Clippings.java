/*
 * Holds one clipping as eight mutable String fields, each with a getter and a setter, so a caller
 * can build it field by field. It matches GetClippings.Msg field for field (cid, mid, iid, uid,
 * page, notes, ad, status), so converting between the two is a plain copy of each value.
 */
package com.evrorex.mynewstand.models;

/** A clipping (a cut-out of a page) as the app stores and posts it. */
public class Clippings {
    private String cid;
    private String mid;
    private String iid;
    private String uid;
    /**
     * The page is stored as text, so page numbers compare as strings (for example "10" sorts
     * before "9") unless a caller parses them first.
     */
    private String page;
    private String notes;
    private String ad;
    private String status;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
