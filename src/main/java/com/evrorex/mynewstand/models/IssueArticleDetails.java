package com.evrorex.mynewstand.models;

/**
 * The article cache state of one issue: when it was loaded and how many pages are in.
 */
public class IssueArticleDetails {
    private String magazineId = "";
    private String updatedTime = "";
    private String loadedCount = "";

    public String getMagazineId() {
        return magazineId;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public String getLoadedCount() {
        return loadedCount;
    }
}
