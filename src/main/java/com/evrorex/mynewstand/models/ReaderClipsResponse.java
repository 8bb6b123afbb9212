package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** A page of clips; nextpage is the server's cursor for the next page. */
public class ReaderClipsResponse {
    private ArrayList<ReaderClips> hits;
    private Integer page;
    private Integer nbPages;
    private Integer hitsPerPage;
    private String nextpage;

    public ArrayList<ReaderClips> getHits() {
        return hits;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getNbPages() {
        return nbPages;
    }

    public Integer getHitsPerPage() {
        return hitsPerPage;
    }

    public String getNextpage() {
        return nextpage;
    }
}
