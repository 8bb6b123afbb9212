/*
 * Holder of seven string values, status, is_valid, is_fav_art, three ids and art_url, with plain
 * getters, setters and a debug string.
 */
package com.evrorex.mynewstand.models;

public class AddArticleResponse {

    /**
     * No field has a default, so each getter returns null until its setter runs.
     */
    private String status;
    /**
     * Kept as a string, so callers compare text rather than test a boolean; nothing here checks
     * its value.
     */
    private String is_valid;
    /**
     * Also a string, with the same handling as is_valid.
     */
    private String is_fav_art;
    private String article_id;
    private String issue_id;
    private String magazine_id;
    private String art_url;

    public String getArt_url() {
        return art_url;
    }

    public String getArticle_id() {
        return article_id;
    }

    public String getIs_fav_art() {
        return is_fav_art;
    }

    public String getIs_valid() {
        return is_valid;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public String getStatus() {
        return status;
    }

    public void setArt_url(String art_url) {
        this.art_url = art_url;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public void setIs_fav_art(String is_fav_art) {
        this.is_fav_art = is_fav_art;
    }

    public void setIs_valid(String is_valid) {
        this.is_valid = is_valid;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Includes all seven fields in declaration order, each wrapped in single quotes; a null
        // field prints as 'null'.
        return "AddArticleResponse{" +
                "status='" + status + '\'' +
                ", is_valid='" + is_valid + '\'' +
                ", is_fav_art='" + is_fav_art + '\'' +
                ", article_id='" + article_id + '\'' +
                ", issue_id='" + issue_id + '\'' +
                ", magazine_id='" + magazine_id + '\'' +
                ", art_url='" + art_url + '\'' +
                '}';
    }
}
