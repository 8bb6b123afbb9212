package com.evrorex.mynewstand.models;

import java.util.List;

/** A news source category; sub holds its sub-categories. */
public class GetCategoriesFeeds {
    private String id;
    private String name;
    private List<GetCategoriesFeeds> sub;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GetCategoriesFeeds> getSub() {
        return sub;
    }
}
