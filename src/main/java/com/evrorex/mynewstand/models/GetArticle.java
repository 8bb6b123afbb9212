/*
 * Holds one article's sixteen String fields: the article itself, its magazine and issue, and a
 * preferred image with its width and height. Only artUrl has a setter, so a caller can replace the
 * link after parsing while every other value stays as read. Being Serializable, an instance can be
 * passed whole between components.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;

/** An article of an issue as the article JSON gives it. */
public class GetArticle implements Serializable {
    private String articleID;
    private String artUrl;
    private String title;
    private String shortDesc;
    private String magzByline;
    private String articleContent;
    private String magazineID;
    private String magazineName;
    private String issueID;
    private String issueName;
    private String coverImage;
    private String start;
    private String keywords;
    private String prefImg;
    /**
     * The image width and height are Strings. They must be parsed before use in layout, and a null
     * or non-numeric value needs a fallback.
     */
    private String prefimgwidth;
    private String prefimgheight;

    public String getArticleID() {
        return articleID;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getMagzByline() {
        return magzByline;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public String getMagazineID() {
        return magazineID;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getIssueID() {
        return issueID;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getStart() {
        return start;
    }

    /**
     * keywords is returned as a single String; splitting it, if needed, is up to the caller.
     */
    public String getKeywords() {
        return keywords;
    }

    public String getPrefImg() {
        return prefImg;
    }

    public String getPrefimgwidth() {
        return prefimgwidth;
    }

    public String getPrefimgheight() {
        return prefimgheight;
    }
}
