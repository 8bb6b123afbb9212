package com.evrorex.mynewstand.models;

import java.io.Serializable;
import java.util.List;

/** An issue (edition) of a magazine. */
public class Issues implements Serializable {
    private String mid;
    private String editionId;
    private String editionName;
    private String editionDescription;
    private String editionImage;
    private String editionPrice;
    private String editionPriceIdentifier;
    private String editionPublished;
    private String highRes;
    private String isSpecialIssue;
    private String mag_iss_ver;
    private List<Formats> formats;
    private String downloadPercentage;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public String getEditionPublished() {
        return editionPublished;
    }

    public String getHighRes() {
        return highRes;
    }

    public String getIsSpecialIssue() {
        return isSpecialIssue;
    }

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public List<Formats> getFormats() {
        return formats;
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownnloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }
}
