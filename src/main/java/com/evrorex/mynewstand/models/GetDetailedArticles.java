/*
 * Wraps one page of articles: next tells whether another page follows, and getmArticlesList
 * returns the page's entries as the stored list itself, not a copy. Most Articles fields have both
 * a getter and a setter. aType and flag are read-only, while agerate, date, format, language and
 * totalPages are write-only.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of articles; next is "1" while more pages follow. */
public class GetDetailedArticles implements Serializable {
    private String next;
    private ArrayList<Articles> articles;

    public String getNext() {
        return next;
    }

    /**
     * The getter's name does not match the field name articles, so reflection or bean tools will
     * not pair the two.
     */
    public ArrayList<Articles> getmArticlesList() {
        return articles;
    }

    /** One article of the page. */
    public class Articles implements Serializable {
        private String artid;
        private String magid;
        private String issueid;
        private String magname;
        private String issuename;
        private String magcat;
        private String title;
        private String short_desc;
        private String thumb;
        private String url;
        /**
         * pgno and time_read are Strings, so the page number and the reading time must be parsed
         * before any arithmetic, and null must be handled.
         */
        private String pgno;
        private String time_read;
        /**
         * aType and flag have getters but no setters, so their values come only from parsing.
         */
        private String aType;
        private String flag;
        private String agerate;
        private String date;
        private String format;
        private String language;
        private String totalPages;

        public String getArtid() {
            return artid;
        }

        public void setArtid(String artid) {
            this.artid = artid;
        }

        public String getMagid() {
            return magid;
        }

        public void setMagid(String magid) {
            this.magid = magid;
        }

        public String getIssueid() {
            return issueid;
        }

        public void setIssueid(String issueid) {
            this.issueid = issueid;
        }

        public String getMagname() {
            return magname;
        }

        public void setMagname(String magname) {
            this.magname = magname;
        }

        public String getIssuename() {
            return issuename;
        }

        public void setIssuename(String issuename) {
            this.issuename = issuename;
        }

        public String getMagcat() {
            return magcat;
        }

        public void setMagcat(String magcat) {
            this.magcat = magcat;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShort_desc() {
            return short_desc;
        }

        public void setShort_desc(String short_desc) {
            this.short_desc = short_desc;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPgno() {
            return pgno;
        }

        public void setPgno(String pgno) {
            this.pgno = pgno;
        }

        public String getTime_read() {
            return time_read;
        }

        public void setTime_read(String time_read) {
            this.time_read = time_read;
        }

        public String getaType() {
            return aType;
        }

        public String getFlag() {
            return flag;
        }

        /**
         * From here the fields are write-only: callers can set them, but nothing in this class
         * reads them back, so they are seen only through reflection or serialization.
         */
        public void setAgerate(String agerate) {
            this.agerate = agerate;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setTotalPages(String totalPages) {
            this.totalPages = totalPages;
        }
    }
}
