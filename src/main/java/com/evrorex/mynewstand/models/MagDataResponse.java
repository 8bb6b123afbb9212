/*
 * Wraps one page of MagData results with the current page number, the total page count and an
 * attached Fact object; the list is stored and returned by reference, so callers share it.
 */
package com.evrorex.mynewstand.models;

import java.util.List;

public class MagDataResponse {
    /**
     * Null until setHits is called, and no empty list is substituted, so callers must check before
     * iterating.
     */
    private List<MagData> hits;

    private int nbPages;

    private int page;

    private Fact fact;

    public Fact getFact() {
        return fact;
    }

    public List<MagData> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }

    public void setFact(Fact fact) {
        this.fact = fact;
    }

    public void setHits(List<MagData> hits) {
        this.hits = hits;
    }

    public void setNbPages(int nbPages) {
        this.nbPages = nbPages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // Appending the list calls toString on each MagData, and the fact is shown in its own
        // string form.
        return "MagDataResponse{" +
                "hits=" + hits +
                ", nbPages=" + nbPages +
                ", page=" + page +
                ", fact=" + fact +
                '}';
    }
}
