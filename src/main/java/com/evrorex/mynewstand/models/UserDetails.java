/*
 * Maps the user record's JSON keys onto fields through Gson's SerializedName, so field names and
 * keys can differ freely. Each field starts as an empty string, and there are no setters. Because
 * the class has a no-argument constructor, Gson keeps that initial value for any key the JSON
 * leaves out. Callers can therefore compare values with "" rather than check for null when a key
 * is absent.
 */
package com.evrorex.mynewstand.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in (or guest) user as the local database's user row holds it. Read-only: it is
 * filled from the row's columns, and every value is a String ("" when the column is empty).
 */
public class UserDetails {
    /**
     * The SerializedName string is the JSON key: renaming a field such as uuID or country_Code is
     * harmless, but changing the string breaks the mapping for that value.
     */
    @SerializedName("uuid")
    private String uuID = "";
    @SerializedName("user_id")
    private String userID = "";
    @SerializedName("country_code")
    private String country_Code = "";
    @SerializedName("store_id")
    private String storeID = "";
    @SerializedName("age_rating")
    private String ageRating = "";
    @SerializedName("age_block")
    private String ageBlock = "";
    @SerializedName("usr_email")
    private String usrEmail = "";
    @SerializedName("usr_f_name")
    private String usrFName = "";
    @SerializedName("usr_img")
    private String usrImg = "";
    @SerializedName("is_fb_usr")
    private String isFBUser = "";
    @SerializedName("fb_graph_id")
    private String fb_graphid = "";
    @SerializedName("gender")
    private String gender = "";
    @SerializedName("year")
    private String year = "";
    @SerializedName("nick_name")
    private String nickName = "";

    public String getUuID() {
        return uuID;
    }

    public String getUserID() {
        return userID;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public String getStoreID() {
        return storeID;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getAgeBlock() {
        return ageBlock;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public String getUsrFName() {
        return usrFName;
    }

    public String getUsrImg() {
        return usrImg;
    }

    public String getIsFBUser() {
        return isFBUser;
    }

    public String getFb_graphid() {
        return fb_graphid;
    }

    public String getGender() {
        return gender;
    }

    public String getYear() {
        return year;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String toString() {
        // Prints only the identifiers, country, store and age rating; email, names, image, gender,
        // year and the remaining fields never appear in the result.
        return "UserDetails{uuid=" + uuID + ", userId=" + userID + ", country=" + country_Code + ", store=" + storeID
                + ", ageRating=" + ageRating + "}";
    }
}
