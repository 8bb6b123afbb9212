/*
 * Holds eleven string attributes of one banner, from ban_id and image to the start and end dates
 * and libId, with plain getters and setters.
 */
package com.evrorex.mynewstand.models;

public class Banners {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until a
     * setter stores null.
     */
    private String ban_id = "";
    private String name = "";
    private String image = "";
    private String unit_id = "";
    /**
     * type and item_type are separate fields; setting one does not touch the other.
     */
    private String type = "";
    /**
     * Both dates are plain text; nothing here parses them or checks that start_date precedes
     * end_date.
     */
    private String start_date = "";
    private String end_date = "";
    private String item_type = "";
    private String age_rating = "";
    private String device = "";
    /**
     * libId uses camel case unlike the other fields; its getter and setter follow that spelling.
     */
    private String libId = "";

    public String getAge_rating() {
        return age_rating;
    }

    public String getBan_id() {
        return ban_id;
    }

    public String getDevice() {
        return device;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getImage() {
        return image;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getLibId() {
        return libId;
    }

    public String getName() {
        return name;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getType() {
        return type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    public void setBan_id(String ban_id) {
        this.ban_id = ban_id;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
