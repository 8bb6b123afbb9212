/*
 * Wraps the bookmarks reply: a status String and the bookmark list in msg, both null unless set.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The user's page bookmarks. */
public class BookMarksResponse {
    private String status;
    private ArrayList<Bookmarks> msg;

    public String getStatus() {
        return status;
    }

    public ArrayList<Bookmarks> getMsg() {
        return msg;
    }
}
