package com.evrorex.mynewstand.models;

import java.util.List;

/** The categories of a news source. */
public class NewsSourceFeedModel {
    private List<GetCategoriesFeeds> category;

    public List<GetCategoriesFeeds> getCategory() {
        return category;
    }
}
