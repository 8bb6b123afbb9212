/*
 * Maps magazine metadata onto String fields, each starting as the empty string and exposed only
 * through a getter. Gson's SerializedName gives some fields a main JSON name plus alternates, so
 * data written under any listed spelling lands in the same field. Fields without the annotation
 * match only their own Java name. A key missing from the input leaves "" in place when the parser
 * uses the no-argument constructor, but an explicit JSON null still sets the field to null.
 */
package com.evrorex.mynewstand.models;

import com.google.gson.annotations.SerializedName;

/**
 * A magazine's metadata as the local database keeps it: the stored server metadata (its JSON
 * names are read through the alternates), every value a String.
 */
public class GetMagazineData {
    /**
     * Four spellings reach the name (mag_Name, magazineName, mag_name and mn). If one object
     * carries several of them, Gson's reflective reading sets the field once per key, so the one
     * appearing last wins.
     */
    @SerializedName(value = "mag_Name", alternate = {"magazineName", "mag_name", "mn"})
    private String mag_Name = "";
    @SerializedName(value = "mag_description", alternate = {"magazineDescription"})
    private String mag_description = "";
    @SerializedName(value = "mag_Notes", alternate = {"notes"})
    private String mag_Notes = "";
    private String publisherName = "";
    @SerializedName(value = "magLanguage", alternate = {"magazine_language"})
    private String magLanguage = "";
    @SerializedName(value = "magCountry", alternate = {"country"})
    private String magCountry = "";
    /**
     * mag_meta_version has no annotation and matches only this exact name. It is a separate value
     * from mag_Meta_Version_No_LDB below.
     */
    private String mag_meta_version = "";
    /**
     * The annotation repeats the field name, which keeps the key fixed even if a field-naming
     * policy is set on the parser.
     */
    @SerializedName("mag_Meta_Version_No_LDB")
    private String mag_Meta_Version_No_LDB = "";
    @SerializedName(value = "versionNumber", alternate = {"version_number"})
    private String versionNumber = "";
    /**
     * The availability flags are text, not booleans, so checks must compare Strings, and "" is
     * what a missing key leaves behind.
     */
    @SerializedName(value = "isSubAvailable", alternate = {"isSubscriptionAvailable"})
    private String isSubAvailable = "";
    @SerializedName(value = "isSpecialIssueAvailable", alternate = {"isSpecialEditionAvailable"})
    private String isSpecialIssueAvailable = "";
    private String isArticleAvailable = "";
    private String isClipAvailable = "";
    private String isAdsupported = "";
    private String geoblock = "";
    @SerializedName(value = "newsFeedId", alternate = {"newsfeedID"})
    private String newsFeedId = "";
    private String pcat = "";
    private String scat = "";
    private String relatedMagazines = "";
    private String langCode = "";
    private String originCode = "";
    private String pubId = "";
    /**
     * mag_gold also accepts magGold, and geoGold below also accepts geo_gold, so stored and server
     * spellings of the same flag map together.
     */
    @SerializedName(value = "mag_gold", alternate = {"magGold"})
    private String mag_gold = "";
    @SerializedName(value = "geoGold", alternate = {"geo_gold"})
    private String geoGold = "";
    /**
     * The age rating is read from age_rate, ageRating or age_rating.
     */
    @SerializedName(value = "age_rate", alternate = {"ageRating", "age_rating"})
    private String age_rate = "";
    /**
     * The first and last issue dates are kept as given text; any date comparison needs parsing by
     * the caller.
     */
    private String and_first_issue_date = "";
    private String and_last_issue_date = "";
    private String mag_cdn_ver = "";
    private String mag_iss_ver = "";

    public String getMag_Name() {
        return mag_Name;
    }

    public String getMag_description() {
        return mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getMagLanguage() {
        return magLanguage;
    }

    public String getMagCountry() {
        return magCountry;
    }

    public String getMag_meta_version() {
        return mag_meta_version;
    }

    public String getMag_Meta_Version_No_LDB() {
        return mag_Meta_Version_No_LDB;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public String getIsClipAvailable() {
        return isClipAvailable;
    }

    public String getIsAdsupported() {
        return isAdsupported;
    }

    public String getGeoblock() {
        return geoblock;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public String getPcat() {
        return pcat;
    }

    public String getScat() {
        return scat;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getPubId() {
        return pubId;
    }

    public String getMag_gold() {
        return mag_gold;
    }

    public String getGeoGold() {
        return geoGold;
    }

    public String getAge_rate() {
        return age_rate;
    }

    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    public String getAnd_last_issue_date() {
        return and_last_issue_date;
    }

    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }
}
