/*
 * Holds a community profile header as five String fields with getters and setters. The counts and
 * the follow state are Strings, so callers must parse or format them themselves.
 */
package com.evrorex.mynewstand.models;

/** The profile header of a community user's page: name, picture, counts and whether I follow them. */
public class CommunityUserDetails {
    private String userName;
    /**
     * The field and its accessors are spelled userIamge, so any mapping that works by name must
     * use that exact spelling.
     */
    private String userIamge;
    private String followersCount;
    private String followingCount;
    /**
     * userIsFollow is a String flag rather than a boolean, so checks must compare its text and
     * allow for null.
     */
    private String userIsFollow;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIamge() {
        return userIamge;
    }

    public void setUserIamge(String userIamge) {
        this.userIamge = userIamge;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getUserIsFollow() {
        return userIsFollow;
    }

    public void setUserIsFollow(String userIsFollow) {
        this.userIsFollow = userIsFollow;
    }
}
