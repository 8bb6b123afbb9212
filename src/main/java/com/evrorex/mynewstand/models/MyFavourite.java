/*
 * Wraps a favourites reply as a status string and a list of entries, each pairing a Mid that holds
 * a list of magazine ids with an lud string.
 */
package com.evrorex.mynewstand.models;

import java.util.List;

/** The user's favourite magazines. */
public class MyFavourite {
    private String status;
    private List<Msg> msg;

    public String getStatus() {
        return status;
    }

    public List<Msg> getMsg() {
        return msg;
    }

    /** One favourite entry. */
    public static class Msg {
        private Mid mid;
        private String lud;

        public Mid getMid() {
            return mid;
        }

        public String getLud() {
            return lud;
        }
    }
}
