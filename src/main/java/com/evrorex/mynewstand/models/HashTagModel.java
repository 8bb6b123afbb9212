package com.evrorex.mynewstand.models;

/** A hashtag or user hit of the search (type "user" or a hashtag). */
public class HashTagModel {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
