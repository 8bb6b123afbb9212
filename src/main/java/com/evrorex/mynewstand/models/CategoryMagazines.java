/*
 * Links magazine id mid to category id cid, with the category's description. All three fields are
 * read-only and null until set.
 */
package com.evrorex.mynewstand.models;

/** A magazine's membership in a category. */
public class CategoryMagazines {
    private String mid;
    private String cid;
    private String cat_desc;

    public String getMid() {
        return mid;
    }

    public String getCid() {
        return cid;
    }

    public String getCat_desc() {
        return cat_desc;
    }
}
