/*
 * Maps a reply with a status string and a list of SubscribedMagazines; getMsg returns null until
 * that list is filled.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The user's magazine subscriptions. */
public class SubscribedMagazinesResponse {
    private String status;
    private ArrayList<SubscribedMagazines> msg;

    public String getStatus() {
        return status;
    }

    public ArrayList<SubscribedMagazines> getMsg() {
        return msg;
    }
}
