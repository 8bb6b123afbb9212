/*
 * Holds a profile's name, image and follow data, counts included, all as strings; the class never
 * assigns them, so each getter returns null until the fields are filled from outside.
 */
package com.evrorex.mynewstand.models;

/** A community user's profile. */
public class UserProfileModel {
    private String name;
    private String image;
    private String followercount;
    private String following;
    private String isfollow;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFollowercount() {
        return followercount;
    }

    public String getFollowing() {
        return following;
    }

    public String getIsfollow() {
        return isfollow;
    }
}
