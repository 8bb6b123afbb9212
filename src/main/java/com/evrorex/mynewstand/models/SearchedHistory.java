/*
 * Plain mutable holder of a magazine's id, name and image, with a getter and setter for each so it
 * can be written out and read back.
 */
package com.evrorex.mynewstand.models;

/**
 * One recently viewed magazine, kept as JSON in the preferences (CommonUtils.saveSearchHistory).
 */
public class SearchedHistory {

    /**
     * All three fields start null until they are set.
     */
    private String magId;
    private String magName;
    private String magImage;

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getMagImage() {
        return magImage;
    }

    public void setMagImage(String magImage) {
        this.magImage = magImage;
    }
}
