/*
 * Holds a count, a session string and an Interactive object, with plain getters and setters.
 */
package com.evrorex.mynewstand.models;

public class AdvertisementCampignTrack {

    /**
     * A primitive int, so it reads 0 until set, while session and interactive read null.
     */
    private int count;
    private String session;
    private Interactive interactive;

    public int getCount() {
        return count;
    }

    public Interactive getInteractive() {
        return interactive;
    }

    public String getSession() {
        return session;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInteractive(Interactive interactive) {
        this.interactive = interactive;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
