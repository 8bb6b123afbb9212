package com.evrorex.mynewstand.models;

import java.io.Serializable;

/** A news category; NewsFragment keeps the list in a file for offline use. */
public class LiveCategory implements Serializable {
    private String category_id;
    private String name;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }
}
