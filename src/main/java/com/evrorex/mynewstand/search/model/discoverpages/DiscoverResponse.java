/*
 * Carries one Discover page: the total, the hits as untyped objects, the page number and the page
 * count. Each hit must be cast by the caller.
 */
package com.evrorex.mynewstand.search.model.discoverpages;

import java.util.List;

/** A page of the Discover tab. */
public class DiscoverResponse {
    private int total;
    private List<Object> hits;
    private int nbPages;
    private int page;

    public int getTotal() {
        return total;
    }

    public List<Object> getHits() {
        return hits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }
}
