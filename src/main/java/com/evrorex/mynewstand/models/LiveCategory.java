package com.evrorex.mynewstand.models;

/** A news category. */
public class LiveCategory {
    private String category_id;
    private String name;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
