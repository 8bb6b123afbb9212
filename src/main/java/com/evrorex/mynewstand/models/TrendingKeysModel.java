/*
 * Holds two raw lists, suggestions and trending, that start empty; each getter returns the field's
 * own list, not a copy.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** Search suggestions and trending keys. */
public class TrendingKeysModel {
    private ArrayList suggestions = new ArrayList();
    private ArrayList trending = new ArrayList();

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public ArrayList getTrending() {
        return trending;
    }
}
