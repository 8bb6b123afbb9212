/*
 * Holds ten String markers, one for each synced list or profile item, exposed only through
 * getters. The class does no comparing itself; deciding what changed is left to whoever holds the
 * stored copies.
 */
package com.evrorex.mynewstand.models;

/** Last-change markers of the user's synced lists; a marker differing from the stored one means the list changed. */
public class CheckSync {
    /**
     * Each marker is opaque text, and the change test needs only equality. Compare markers with
     * equals and allow for null when the reply lacks one, since an unset field stays null.
     */
    private String ad;
    private String my_clips;
    private String my_favourite;
    private String my_interest;
    private String tbl_article;
    private String tbl_live_follow;
    private String user_issue;
    private String mag_subs;
    private String mag_gold;
    private String profile_path;

    public String getAd() {
        return ad;
    }

    public String getMy_clips() {
        return my_clips;
    }

    public String getMy_favourite() {
        return my_favourite;
    }

    public String getMy_interest() {
        return my_interest;
    }

    public String getTbl_article() {
        return tbl_article;
    }

    public String getTbl_live_follow() {
        return tbl_live_follow;
    }

    public String getUser_issue() {
        return user_issue;
    }

    public String getMag_subs() {
        return mag_subs;
    }

    public String getMag_gold() {
        return mag_gold;
    }

    public String getProfile_path() {
        return profile_path;
    }
}
