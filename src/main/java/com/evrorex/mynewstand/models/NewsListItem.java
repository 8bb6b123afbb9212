package com.evrorex.mynewstand.models;

/** One row of a news list: the article, its row type and its position in the category's list. */
public class NewsListItem {
    private String rowType;
    private NewsLiveModel.Article article;
    private int listPosition;

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }

    public NewsLiveModel.Article getArticle() {
        return article;
    }

    public void setArticle(NewsLiveModel.Article article) {
        this.article = article;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }
}
