/*
 * Carries one page of magazine hits with its page number and page count, so a caller can compare
 * page with nbPages before loading more.
 */
package com.evrorex.mynewstand.search.model;

import java.util.List;

/** A page of magazine search hits. */
public class MagResponse {
    private List<MagHit> hits;
    private int nbPages;
    private int page;

    public List<MagHit> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }
}
