/*
 * Holds one magazine entry with its name, image paths, identifiers and flag strings, all set and
 * read through plain accessors. It implements Serializable so a whole instance can be written to
 * and read back from a Java object stream.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or renaming a field changes that id and makes earlier serialized copies fail to deserialize.
 */
public class MagData implements Serializable {
    /**
     * Unlike the empty-string defaults in LibraryDownload, LoginDetails and MagazineMetaData,
     * these fields start as null until set.
     */
    private String magName;

    private String Con;

    private String isGold;

    private String AgeRat;

    private String imgPath;

    /**
     * Read and written through getNewImgPath and setNewImgPath, whose names do not match the field
     * name, so bean introspection sees a newImgPath property while field-based mapping sees
     * new_imgPath.
     */
    private String new_imgPath;

    private String objectID;

    private String slug;

    private String issueId;

    public String getAgeRat() {
        return AgeRat;
    }

    public String getCon() {
        return Con;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getIsGold() {
        return isGold;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getMagName() {
        return magName;
    }

    public String getNewImgPath() {
        return new_imgPath;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getSlug() {
        return slug;
    }

    public void setAgeRat(String ageRat) {
        AgeRat = ageRat;
    }

    public void setCon(String con) {
        Con = con;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIsGold(String isGold) {
        this.isGold = isGold;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public void setNewImgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones shown as 'null'.
        return "MagData{" +
                "magName='" + magName + '\'' +
                ", Con='" + Con + '\'' +
                ", isGold='" + isGold + '\'' +
                ", AgeRat='" + AgeRat + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", new_imgPath='" + new_imgPath + '\'' +
                ", objectID='" + objectID + '\'' +
                ", slug='" + slug + '\'' +
                ", issueId='" + issueId + '\'' +
                '}';
    }
}
