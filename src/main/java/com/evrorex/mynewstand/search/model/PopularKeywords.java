/*
 * Wraps the list of trending keyword strings, exposed read-only through its one getter.
 */
package com.evrorex.mynewstand.search.model;

import java.util.List;

/** Popular search keywords. */
public class PopularKeywords {
    private List<String> trendingArticles;

    public List<String> getTrendingArticles() {
        return trendingArticles;
    }
}
