/*
 * Describes one edition of a magazine with its price, identifiers, publish time and page count,
 * all held as Strings. Some fields have only setters and others only getters, so highRes,
 * isSpecialIssue, mag_iss_ver and formats are filled only by code reaching the fields directly.
 * Because the class is Serializable, every field must stay serialisable.
 */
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
    private String editionPriceIdentifierNewsstand;
    /**
     * The publish time is text here, while IssuesNew holds a field of that name as a long, so
     * moving a value between them needs parsing or formatting.
     */
    private String editionPublished;
    private String format_type;
    private String number_pages;
    private String highRes;
    /**
     * A String flag, not a boolean, so tests must compare its text.
     */
    private String isSpecialIssue;
    private String mag_iss_ver;
    /**
     * The only field that is not a String, so it decides whether serialisation succeeds: both the
     * list instance and its Formats elements must be Serializable.
     */
    private List<Formats> formats;
    /**
     * Defaults to "0", so getDownloadPercentage returns "0" rather than null for an issue that was
     * never updated.
     */
    private String downloadPercentage = "0";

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

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public void setEditionPriceIdentifierNewsstand(String editionPriceIdentifierNewsstand) {
        this.editionPriceIdentifierNewsstand = editionPriceIdentifierNewsstand;
    }

    public String getEditionPublished() {
        return editionPublished;
    }

    public void setEditionPublished(String editionPublished) {
        this.editionPublished = editionPublished;
    }

    public void setFormat_type(String format_type) {
        this.format_type = format_type;
    }

    public void setNumber_pages(String number_pages) {
        this.number_pages = number_pages;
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

    /**
     * Spelled setDownnloadPercentage; it is the only setter for downloadPercentage, so callers use
     * that exact name.
     */
    public void setDownnloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }
}
