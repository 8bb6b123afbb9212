/*
 * Wraps a raw list of suggestions that starts empty; the setter stores the given list reference
 * itself.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** Magazine search suggestions. */
public class TrendingKeysMagzModel {
    private ArrayList suggestions = new ArrayList();

    public ArrayList getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(ArrayList suggestions) {
        this.suggestions = suggestions;
    }
}
