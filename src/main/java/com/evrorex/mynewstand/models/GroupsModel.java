/*
 * Holds one community group with every field as a String, including the counts follows, posts and
 * newposts and the follow state isFollow, so callers compare or parse text rather than numbers.
 */
package com.evrorex.mynewstand.models;

/** A community group (type "2" is a user). */
public class GroupsModel {
    private String grpid;
    private String name;
    private String image;
    private String type;
    private String isFollow;
    private String follows;
    private String posts;
    private String newposts;
    private String user_id;

    public String getGrpid() {
        return grpid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the raw type text, so a check for "2" must use equals on the String.
     */
    public String getType() {
        return type;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getFollows() {
        return follows;
    }

    public String getPosts() {
        return posts;
    }

    public String getNewposts() {
        return newposts;
    }

    public String getUser_id() {
        return user_id;
    }
}
