/*
 * Mutable record filled through setters and read back through getters. Identifiers, counts and
 * date parts are Strings, the pager position is an int and the duration a long. The articleTitle
 * and magazineName fields have setters but no getters, so they are read only by code that reaches
 * the fields directly.
 */
package com.evrorex.mynewstand.models;

/**
 * One article read in the reader, as the read tracker reports it: which article, where it sat in
 * the pager, how long it was open (the start time in ms until the reader turns it into hundredths
 * of a second), how it was entitled and when.
 */
public class KinesisArticleReader {
    private String articleid;
    /**
     * Defaults to 0 when never set, which looks the same as position 0.
     */
    private int articlePosition;
    private String mid;
    private String issid;
    private String catid;
    /**
     * The unit depends on when it is read: first a start time in ms, then elapsed hundredths of a
     * second. For example, an article open for 3.5 s ends as 350.
     */
    private long duration;
    private String articleTitle;
    private String magazineName;
    private String readtype;
    /**
     * The page and flip counts are Strings, so the caller formats the numbers before setting them.
     */
    private String numofpages;
    private String numofflips;
    /**
     * Holds datetime plus separate date, month and year Strings; no setter derives one from
     * another, so each must be set on its own.
     */
    private String datetime;
    private String date;
    private String month;
    private String year;

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public int getArticlePosition() {
        return articlePosition;
    }

    public void setArticlePosition(int articlePosition) {
        this.articlePosition = articlePosition;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIssid() {
        return issid;
    }

    public void setIssid(String issid) {
        this.issid = issid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getReadtype() {
        return readtype;
    }

    public void setReadtype(String readtype) {
        this.readtype = readtype;
    }

    public String getNumofpages() {
        return numofpages;
    }

    public void setNumofpages(String numofpages) {
        this.numofpages = numofpages;
    }

    public String getNumofflips() {
        return numofflips;
    }

    public void setNumofflips(String numofflips) {
        this.numofflips = numofflips;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
