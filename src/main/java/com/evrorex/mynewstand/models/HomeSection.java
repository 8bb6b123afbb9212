package com.evrorex.mynewstand.models;

import java.util.ArrayList;

/**
 * One row of the home feed: a title, a subtitle, the view type the section adapter draws it with
 * (1 covers, 2 articles, 3 banners, 5 interests, 6 topics, 7 collections, 8 empty, 9 and 12
 * covers, 10 categories, 13 bookmarks, 14 progress, 15 clips), its items, and whether it offers
 * "view all". Sections loaded for a category also carry that category's id.
 */
public class HomeSection {

    private final String title;
    private final String subTitle;
    private final int type;
    private final ArrayList sectionDataArrayList;
    private final boolean viewAll;
    private final String categoryId;

    public HomeSection(String title, String subTitle, int type, ArrayList sectionDataArrayList, boolean viewAll) {
        this(title, subTitle, type, sectionDataArrayList, viewAll, "");
    }

    public HomeSection(String title, String subTitle, int type, ArrayList sectionDataArrayList, boolean viewAll,
                       String categoryId) {
        this.title = title;
        this.subTitle = subTitle;
        this.type = type;
        this.sectionDataArrayList = sectionDataArrayList;
        this.viewAll = viewAll;
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getType() {
        return type;
    }

    public ArrayList getSectionDataArrayList() {
        return sectionDataArrayList;
    }

    public boolean isViewAll() {
        return viewAll;
    }
}
