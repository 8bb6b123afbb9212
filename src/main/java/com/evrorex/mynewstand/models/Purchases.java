/*
 * Holds one local purchase or favourite row with magazine and issue ids and names, cover path,
 * added date and download percentage, all as strings.
 */
package com.evrorex.mynewstand.models;

/**
 * A purchased (or favourite) magazine issue as the local database lists it.
 */
public class Purchases {
    /**
     * Every field starts as "", so the getters return "" rather than null for values never set.
     */
    private String magId = "";
    private String issueId = "";
    private String magName = "";
    private String issName = "";
    private String imagePath = "";
    private String magAdddedDate = "";
    private String downloadPercentage = "";

    public String getMagId() {
        return magId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getMagName() {
        return magName;
    }

    public String getIssName() {
        return issName;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Read-only in this class, because the field has no setter.
     */
    public String getMagAdddedDate() {
        return magAdddedDate;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setIssName(String issName) {
        this.issName = issName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Stored as given, as text; no range check is made, so any string is accepted.
     */
    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }
}
