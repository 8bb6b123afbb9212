/*
 * Pairs a category tab's id with its display name; both are read-only and null until set.
 */
package com.evrorex.mynewstand.models;

/** An article category tab. */
public class GetArticlesCategory {
    private String catId;
    private String catName;

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }
}
