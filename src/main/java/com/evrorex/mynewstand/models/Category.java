/*
 * Describes one category as Strings, an int rank and a boolean selection flag. categoryComparator
 * sorts by isPopular, which only setIsPopular writes, since the field has no getter.
 */
package com.evrorex.mynewstand.models;

import java.io.Serializable;
import java.util.Comparator;

/** A magazine category. */
public class Category implements Serializable {
    private String category_id;
    private String name;
    private String image;
    /**
     * is_fav is a String, not a boolean, and it has a getter but no setter.
     */
    private String is_fav;
    private String item_type;
    /**
     * Lower ranks sort first under categoryComparator: ranks 3, 1, 2 come out as 1, 2, 3. An unset
     * rank is 0, so it sorts before any positive rank.
     */
    private int isPopular;
    /**
     * Defaults to false and is changed only through setSelected.
     */
    private boolean selected;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setIsPopular(int isPopular) {
        this.isPopular = isPopular;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Orders categories by their popularity rank. */
    public static final Comparator<Category> categoryComparator = (a, b) -> Integer.compare(a.isPopular, b.isPopular);
}
