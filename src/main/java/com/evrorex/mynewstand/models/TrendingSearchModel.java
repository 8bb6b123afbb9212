/*
 * Groups three trending sections, for magazines, articles and news, each a TrendingKeysModel;
 * nothing in this class assigns the fields, so a getter returns null for any section left unset.
 */
package com.evrorex.mynewstand.models;

/** A trending section of the search start page. */
public class TrendingSearchModel {
    private TrendingKeysModel Trending_Magazines;
    private TrendingKeysModel Trending_articles;
    private TrendingKeysModel Trending_News;

    public TrendingKeysModel getTrending_Magazines() {
        return Trending_Magazines;
    }

    public TrendingKeysModel getTrending_articles() {
        return Trending_articles;
    }

    public TrendingKeysModel getTrending_News() {
        return Trending_News;
    }
}
