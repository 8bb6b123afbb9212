/*
 * Holds one page of search hits as MagDataSphResponse objects together with paging and timing
 * values. page and nbPages are ints while hitsPerPage, nbHits and time_taken are kept as strings,
 * so arithmetic on those needs parsing by the caller.
 */
package com.evrorex.mynewstand.models;

import java.util.List;

public class MagDataSph {
    private List<MagDataSphResponse> hits;

    /**
     * Here fact is a plain string, not the Fact object that MagDataResponse carries, so the two
     * response types are not interchangeable.
     */
    private String fact;

    private String hitsPerPage;

    private String nbHits;

    private int page;

    /**
     * Both page counters default to 0 when never set.
     */
    private int nbPages;

    private String t1;

    private String time_taken;

    public String getFact() {
        return fact;
    }

    public List<MagDataSphResponse> getHits() {
        return hits;
    }

    public String getHitsPerPage() {
        return hitsPerPage;
    }

    public String getNbHits() {
        return nbHits;
    }

    public int getNbPages() {
        return nbPages;
    }

    public int getPage() {
        return page;
    }

    public String getT1() {
        return t1;
    }

    public String getTime_taken() {
        return time_taken;
    }

    public void setFact(String fact) {
        this.fact = fact;
    }

    public void setHits(List<MagDataSphResponse> hits) {
        this.hits = hits;
    }

    public void setHitsPerPage(String hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public void setNbHits(String nbHits) {
        this.nbHits = nbHits;
    }

    public void setNbPages(int nbPages) {
        this.nbPages = nbPages;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setTime_taken(String time_taken) {
        this.time_taken = time_taken;
    }

    @Override
    public String toString() {
        // Labels the output ClassPojo instead of the class name, and printing hits calls each
        // MagDataSphResponse toString.
        return "ClassPojo [hits = " + hits + ", fact = " + fact + ", hitsPerPage = " + hitsPerPage + ", nbHits = " + nbHits + ",  page = " + page + ", nbPages = " + nbPages + ", t1 = " + t1 + ", time_taken = " + time_taken + "]";
    }
}
