/*
 * Holds one banner as plain String fields. Five of them (age_rating, device, item_type,
 * start_date, end_date) have setters but no getters, so nothing in this class can read those
 * values back.
 */
package com.evrorex.mynewstand.models;

/**
 * A banner of the home feed's banner row (section type 3): the store's banners from the server
 * and the library banners the loader converts, with the fields the row reads.
 */
public class BannersNew {

    /**
     * Every field starts as null and every setter accepts null, so a row reading these values must
     * allow for a banner that was only partly filled.
     */
    private String bannerID;
    private String bannerName;
    private String type;
    private String imagePath3;
    private String unit_id;
    private String age_rating;
    private String device;
    private String item_type;
    private String start_date;
    private String end_date;

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImagePath3() {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3) {
        this.imagePath3 = imagePath3;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    /**
     * Write-only from here on: a value set below can be seen only through reflection, for example
     * when the object is serialized.
     */
    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
