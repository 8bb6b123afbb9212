/*
 * Describes one magazine search hit. Single-valued text fields hold the name, publisher, rating
 * and image paths, and array fields hold keywords, categories, languages, collections, sort keys
 * and cover pictures. Values pass through getters and setters unchanged, and arrays are stored and
 * returned as the same reference, so editing a returned array changes this object. toString
 * flattens all fields into one line.
 */
package com.evrorex.mynewstand.models;

public class MagDataSphResponse {

    private String pubName;

    private String AgeRat;

    private String magName;

    private String Con;

    /**
     * Arrays start as null rather than empty, so a hit without keywords yields null from
     * getKeywords, and the result must be checked before its length is read.
     */
    private String[] keywords;

    private String isGold;

    private String[] sort;

    /**
     * Accessed as getNew_imgPath and setNew_imgPath, matching the field name, while MagData uses
     * getNewImgPath for its equivalent field.
     */
    private String new_imgPath;

    private String[] collections;

    private String[] priorityKeys;

    private String[] mag_type;

    private String[] cat;

    private String imgPath;

    private String[] coverPic;

    private String[] lang;

    private String slug;

    private String objectID;

    public String getAgeRat() {
        return AgeRat;
    }

    public String[] getCat() {
        return cat;
    }

    public String[] getCollections() {
        return collections;
    }

    public String getCon() {
        return Con;
    }

    public String[] getCoverPic() {
        return coverPic;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getIsGold() {
        return isGold;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public String[] getLang() {
        return lang;
    }

    public String getMagName() {
        return magName;
    }

    public String[] getMag_type() {
        return mag_type;
    }

    public String getNew_imgPath() {
        return new_imgPath;
    }

    public String getObjectID() {
        return objectID;
    }

    public String[] getPriorityKeys() {
        return priorityKeys;
    }

    public String getPubName() {
        return pubName;
    }

    public String getSlug() {
        return slug;
    }

    public String[] getSort() {
        return sort;
    }

    /**
     * AgeRat and Con are assigned without this. because the lower-case parameter names do not
     * shadow the capitalised fields.
     */
    public void setAgeRat(String ageRat) {
        AgeRat = ageRat;
    }

    public void setCat(String[] cat) {
        this.cat = cat;
    }

    public void setCollections(String[] collections) {
        this.collections = collections;
    }

    public void setCon(String con) {
        Con = con;
    }

    public void setCoverPic(String[] coverPic) {
        this.coverPic = coverPic;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public void setLang(String[] lang) {
        this.lang = lang;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setMag_type(String[] mag_type) {
        this.mag_type = mag_type;
    }

    public void setNew_imgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public void setPriorityKeys(String[] priorityKeys) {
        this.priorityKeys = priorityKeys;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSort(String[] sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        // Java arrays do not override toString, so keywords, sort, collections, priorityKeys,
        // mag_type, cat, coverPic and lang print as a type tag and hash code, not their contents.
        return "ClassPojo [pubName = " + pubName + ", AgeRat = " + AgeRat + ", magName = " + magName + ", Con = " + Con + ", keywords = " + keywords + ", isGold = " + isGold + ", sort = " + sort + ", new_imgPath = " + new_imgPath + ", collections = " + collections + ", priorityKeys = " + priorityKeys + ", mag_type = " + mag_type + ", cat = " + cat + ", imgPath = " + imgPath + ", coverPic = " + coverPic + ", lang = " + lang + ", slug = " + slug + ", objectID = " + objectID + "]";
    }
}
