package com.evrorex.mynewstand.models;

import java.io.Serializable;

/** The full text fetched for one news article, kept per article URL by the news pager. */
public class NewsDetails implements Serializable {
    private DetailArticleModel detailArticleModel;

    public DetailArticleModel getDetailArticleModel() {
        return detailArticleModel;
    }

    public void setDetailArticleModel(DetailArticleModel detailArticleModel) {
        this.detailArticleModel = detailArticleModel;
    }
}
