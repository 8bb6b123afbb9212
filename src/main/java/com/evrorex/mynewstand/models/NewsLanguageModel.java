package com.evrorex.mynewstand.models;

/** A news language. */
public class NewsLanguageModel {
    private String name;
    private String language_code;

    public String getName() {
        return name;
    }

    public String getLanguage_code() {
        return language_code;
    }
}
