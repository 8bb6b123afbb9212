/*
 * Reply to login, registration and guest login. Every field is a string behind a getter, with no
 * setters, so flags such as is_publisher, isConsert and ageBlocked arrive as text and are null
 * unless something fills them.
 */
package com.evrorex.mynewstand.loginnew.model;

/** Reply of login, registration and guest login. */
public class UserNew {
    /**
     * status and reason are returned unchanged; this class does not decide whether the call
     * succeeded.
     */
    private String status;
    private String reason;
    private String userId;
    private String uuid;
    /**
     * The token is returned as stored; this class neither parses nor checks it.
     */
    private String token;
    private String email;
    private String nickname;
    private String libraryId;
    private String is_publisher;
    private String isConsert;
    private String consertDet;
    private String ageRating;
    private String ageBlocked;

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLibraryId() {
        return libraryId;
    }

    public String getIs_publisher() {
        return is_publisher;
    }

    public String getIsConsert() {
        return isConsert;
    }

    public String getConsertDet() {
        return consertDet;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getAgeBlocked() {
        return ageBlocked;
    }
}
