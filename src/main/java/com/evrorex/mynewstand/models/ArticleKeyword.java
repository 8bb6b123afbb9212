/*
 * Keyword string with a follow flag, exposed both as public fields and through accessors.
 */
package com.evrorex.mynewstand.models;

public class ArticleKeyword {
    public String keyWord = "";
    /**
     * Defaults to false; setFollowed writes this same field.
     */
    public boolean isFollowed = false;

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
