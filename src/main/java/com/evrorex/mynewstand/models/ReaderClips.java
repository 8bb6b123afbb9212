/*
 * Holds one clip with its author, image sizes, magazine, issue and page references, text and like
 * state, plus client-side paging fields (tempPage, tmpNextPage, first and last position,
 * totalRecords). It implements Parcelable so a clip can be passed between Android components.
 * writeToParcel flattens the fields in a fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR is the hook Android uses to rebuild instances. Only featured, the
 * favourite state, the like count and the paging fields have setters.
 */
package com.evrorex.mynewstand.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clip (a cut-out of a magazine page) as the clip server sends it, with the page and list
 * position the reader opens it at.
 */
public class ReaderClips implements Parcelable {
    private String cid;
    private String nickname;
    private String color_code;
    private String image;
    private String thumb_image;
    private String image_height;
    private String image_width;
    private String profile_thumb;
    private String ad;
    private String mid;
    private String iid;
    private String page;
    private String magName;
    private String issue_name;
    private String cat;
    private String con;
    private String lang;
    private String ageRat;
    private String isGold;
    private String description;
    private String hashtag;
    private String featured;
    /**
     * Kept as a real boolean, unlike the string flags around it; it crosses the Parcel as an int.
     */
    private boolean isFavourited;
    private String total_likes;
    /**
     * The last five fields are paging state that travels with the clip through the Parcel, not
     * clip data from the server.
     */
    private int tempPage;
    private String tmpNextPage;
    private int firstPosition;
    private int lastPosition;
    /**
     * Counts and positions are plain ints, so they default to 0 when never set and cross the
     * Parcel with readInt and writeInt.
     */
    private int totalRecords;

    public String getCid() {
        return cid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getColor_code() {
        return color_code;
    }

    public String getImage() {
        return image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getImage_height() {
        return image_height;
    }

    public String getImage_width() {
        return image_width;
    }

    public String getProfile_thumb() {
        return profile_thumb;
    }

    public String getAd() {
        return ad;
    }

    public String getMid() {
        return mid;
    }

    public String getIid() {
        return iid;
    }

    public String getPage() {
        return page;
    }

    public String getMagName() {
        return magName;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public String getCat() {
        return cat;
    }

    public String getCon() {
        return con;
    }

    public String getLang() {
        return lang;
    }

    public String getAgeRat() {
        return ageRat;
    }

    public String getIsGold() {
        return isGold;
    }

    public String getDescription() {
        return description;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public boolean isFavourited() {
        return isFavourited;
    }

    public void setFavourited(boolean isFavourited) {
        this.isFavourited = isFavourited;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public int getTempPage() {
        return tempPage;
    }

    public void setTempPage(int tempPage) {
        this.tempPage = tempPage;
    }

    public String getTmpNextPage() {
        return tmpNextPage;
    }

    public void setTmpNextPage(String tmpNextPage) {
        this.tmpNextPage = tmpNextPage;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * The empty constructor leaves every string null, every int 0 and the favourite flag false.
     */
    public ReaderClips() {
    }

    /**
     * Reads must mirror writeToParcel exactly in order and type. A Parcel holds no field names, so
     * adding, removing or reordering one field on either side shifts every later read into the
     * wrong field.
     */
    protected ReaderClips(Parcel in) {
        cid = in.readString();
        nickname = in.readString();
        color_code = in.readString();
        image = in.readString();
        thumb_image = in.readString();
        image_height = in.readString();
        image_width = in.readString();
        profile_thumb = in.readString();
        ad = in.readString();
        mid = in.readString();
        iid = in.readString();
        page = in.readString();
        magName = in.readString();
        issue_name = in.readString();
        cat = in.readString();
        con = in.readString();
        lang = in.readString();
        ageRat = in.readString();
        isGold = in.readString();
        description = in.readString();
        hashtag = in.readString();
        featured = in.readString();
        // Decodes the boolean that was written as 1 or 0. For example, a favourited clip writes 1,
        // and 1 == 1 restores true; any other int gives false.
        isFavourited = in.readInt() == 1;
        total_likes = in.readString();
        tempPage = in.readInt();
        tmpNextPage = in.readString();
        firstPosition = in.readInt();
        lastPosition = in.readInt();
        totalRecords = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(nickname);
        dest.writeString(color_code);
        dest.writeString(image);
        dest.writeString(thumb_image);
        dest.writeString(image_height);
        dest.writeString(image_width);
        dest.writeString(profile_thumb);
        dest.writeString(ad);
        dest.writeString(mid);
        dest.writeString(iid);
        dest.writeString(page);
        dest.writeString(magName);
        dest.writeString(issue_name);
        dest.writeString(cat);
        dest.writeString(con);
        dest.writeString(lang);
        dest.writeString(ageRat);
        dest.writeString(isGold);
        dest.writeString(description);
        dest.writeString(hashtag);
        dest.writeString(featured);
        // Encodes the flag as 1 or 0 so the constructor can restore it with readInt() == 1.
        dest.writeInt(isFavourited ? 1 : 0);
        dest.writeString(total_likes);
        dest.writeInt(tempPage);
        dest.writeString(tmpNextPage);
        dest.writeInt(firstPosition);
        dest.writeInt(lastPosition);
        dest.writeInt(totalRecords);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild ReaderClips from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ReaderClips> CREATOR = new Creator<ReaderClips>() {
        @Override
        public ReaderClips createFromParcel(Parcel in) {
            return new ReaderClips(in);
        }

        @Override
        public ReaderClips[] newArray(int size) {
            // Returns an array of the requested size in which every slot is null.
            return new ReaderClips[size];
        }
    };
}
