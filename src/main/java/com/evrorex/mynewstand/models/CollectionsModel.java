/*
 * getCollections returns the stored list itself, not a copy, and it is null until set.
 */
package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/** The store's collection names. */
public class CollectionsModel {
    private ArrayList<String> collections;

    public ArrayList<String> getCollections() {
        return collections;
    }
}
