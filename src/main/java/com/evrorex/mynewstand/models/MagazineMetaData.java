/*
 * Collects a magazine's descriptive and availability metadata as strings. These cover the name,
 * description, publisher, language and country codes and categories, flags for coupons,
 * subscriptions, special editions, articles and ads, and page-related values. Each accessor pair
 * stores or returns one field unchanged, with no parsing, and no field depends on another. Every
 * field is initialised to "", so reads on a fresh object give empty strings rather than null.
 */
package com.evrorex.mynewstand.models;

public class MagazineMetaData {
    private String magazineName = "";
    private String magazineDescription = "";
    private String notes = "";
    /**
     * Availability flags are strings, not booleans; comparisons must match whatever text the
     * producer writes, and "" means the value was never set.
     */
    private String isCouponAvailable = "";
    private String isSpecialEditionAvailable = "";
    private String publisherName = "";
    private String magazine_language = "";
    private String country = "";
    /**
     * Exposed only as getVersionNumber and setVersionNumber, so a mapper looking for a
     * mag_meta_version property by accessor name will not find one.
     */
    private String mag_meta_version = "";
    private String isSubscriptionAvailable = "";
    private String newsfeedID = "";
    private String geoblock = "";
    /**
     * A single string rather than an array as in MagDataSphResponse, so any list inside it must be
     * split by the caller.
     */
    private String keywords = "";
    /**
     * pcat and scat are separate strings with independent setters; nothing keeps them consistent.
     */
    private String pcat = "";
    private String scat = "";
    private String isAdsupported = "";
    /**
     * Also one string, so related entries are not separated here.
     */
    private String relatedMagazines = "";
    private String langCode = "";
    private String originCode = "";
    private String pubId = "";
    /**
     * Held as raw text; no page numbers are parsed or range-checked here.
     */
    private String blockedPages = "";
    /**
     * Any numeric meaning of the frequency is left to the caller, since it is stored only as text.
     */
    private String pageFrequency = "";
    private String isArticleAvailable = "";
    private String mag_gold = "";
    private String ageRating = "";
    private String and_first_issue_date = "";
    private String and_last_issue_date = "";
    private String mag_iss_ver = "";

    public String getBlockedPages() {
        return blockedPages;
    }

    public String getCountry() {
        return country;
    }

    public String getGeoblock() {
        return geoblock;
    }

    public String getIsAdsupported() {
        return isAdsupported;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public String getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public String getIsSpecialEditionAvailable() {
        return isSpecialEditionAvailable;
    }

    public String getIsSubscriptionAvailable() {
        return isSubscriptionAvailable;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getMagazineDescription() {
        return magazineDescription;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getMagazine_language() {
        return magazine_language;
    }

    public String getNewsfeedID() {
        return newsfeedID;
    }

    public String getNotes() {
        return notes;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getPageFrequency() {
        return pageFrequency;
    }

    public String getPcat() {
        return pcat;
    }

    public String getPubId() {
        return pubId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    public String getScat() {
        return scat;
    }

    /**
     * Because the version is text, comparing two versions with compareTo orders them character by
     * character, so "10" sorts before "9".
     */
    public String getVersionNumber() {
        return mag_meta_version;
    }

    public void setBlockedPages(String blockedPages) {
        this.blockedPages = blockedPages;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGeoblock(String geoblock) {
        this.geoblock = geoblock;
    }

    public void setIsAdsupported(String isAdsupported) {
        this.isAdsupported = isAdsupported;
    }

    public void setIsArticleAvailable(String isArticleAvailable) {
        this.isArticleAvailable = isArticleAvailable;
    }

    public void setIsCouponAvailable(String isCouponAvailable) {
        this.isCouponAvailable = isCouponAvailable;
    }

    public void setIsSpecialEditionAvailable(String isSpecialEditionAvailable) {
        this.isSpecialEditionAvailable = isSpecialEditionAvailable;
    }

    public void setIsSubscriptionAvailable(String isSubscriptionAvailable) {
        this.isSubscriptionAvailable = isSubscriptionAvailable;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setMagazineDescription(String magazineDescription) {
        this.magazineDescription = magazineDescription;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public void setMagazine_language(String magazine_language) {
        this.magazine_language = magazine_language;
    }

    public void setNewsfeedID(String newsfeedID) {
        this.newsfeedID = newsfeedID;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public void setPageFrequency(String pageFrequency) {
        this.pageFrequency = pageFrequency;
    }

    public void setPcat(String pcat) {
        this.pcat = pcat;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setRelatedMagazines(String relatedMagazines) {
        this.relatedMagazines = relatedMagazines;
    }

    public void setScat(String scat) {
        this.scat = scat;
    }

    /**
     * Stores the value in mag_meta_version as given, including null.
     */
    public void setVersionNumber(String mag_meta_version) {
        this.mag_meta_version = mag_meta_version;
    }
}
