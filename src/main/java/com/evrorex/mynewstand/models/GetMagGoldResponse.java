/*
 * Wraps the Gold plan list; getMsg returns the stored list itself, which is null if unset.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The user's Gold plans. */
public class GetMagGoldResponse {
    private ArrayList<GetMagGold> msg;

    public ArrayList<GetMagGold> getMsg() {
        return msg;
    }
}
