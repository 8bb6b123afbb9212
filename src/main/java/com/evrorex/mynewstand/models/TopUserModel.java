/*
 * Holds a community user's id, name, image, follower count, likes and following flag, all as
 * strings.
 */
package com.evrorex.mynewstand.models;

/** A top community user. */
public class TopUserModel {
    private String usrid;
    private String name;
    private String image;
    private String followercount;
    private String likes;
    private String isfollowing;

    public String getUsrid() {
        return usrid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFollowercount() {
        return followercount;
    }

    public String getLikes() {
        return likes;
    }

    public String getIsfollowing() {
        return isfollowing;
    }

    /**
     * The following flag is the only field with a setter, so it is the only value a caller can
     * change in place.
     */
    public void setIsfollowing(String isfollowing) {
        this.isfollowing = isfollowing;
    }
}
