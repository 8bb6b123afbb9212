/*
 * Holds one page of news as a list of Article rows plus the next-page flag. Callers load a page,
 * then grow that same list with setAddArticles as further pages arrive. Article is an inner
 * (non-static) class, so each Article instance is tied to an enclosing NewsLiveModel. Only the
 * list and most Article fields can be changed through setters; next, title and aType are read-only
 * here.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A page of news articles; next is "1" while more pages follow. */
public class NewsLiveModel implements Serializable {
    private String next;
    /**
     * Starts as an empty ArrayList, so setAddArticles can append before any setArticles call.
     */
    private List<Article> articles = new ArrayList<>();

    public String getNext() {
        return next;
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * Stores the given list itself, not a copy, so later setAddArticles calls append into the
     * caller's list.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    /** Appends the next page's articles. */
    public void setAddArticles(List<Article> more) {
        // Appends in order with no duplicate check; a null argument makes addAll throw
        // NullPointerException.
        articles.addAll(more);
    }

    /** One news article of the page. */
    public class Article implements Serializable {
        private String src_id;
        private String url;
        private String srcname;
        private String title;
        private String thumb;
        private String shortDesc;
        private String date;
        private String addeddate;
        private String aType;

        /** "1" for an editor's pick, "2" for a trending story; other values are plain news. */
        public String getaType() {
            return aType;
        }

        public String getSrc_id() {
            return src_id;
        }

        public void setSrc_id(String src_id) {
            this.src_id = src_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSrcname() {
            return srcname;
        }

        public void setSrcname(String srcname) {
            this.srcname = srcname;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public void setShortDesc(String shortDesc) {
            this.shortDesc = shortDesc;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAddeddate() {
            return addeddate;
        }

        public void setAddeddate(String addeddate) {
            this.addeddate = addeddate;
        }
    }
}
