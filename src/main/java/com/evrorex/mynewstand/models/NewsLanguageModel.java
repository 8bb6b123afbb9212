/*
 * Holds a news language's display name and code, read-only.
 */
package com.evrorex.mynewstand.models;

/** A news language; sorts by its display name. */
public class NewsLanguageModel implements Comparable<NewsLanguageModel> {
    private String name;
    private String language_code;

    public String getName() {
        return name;
    }

    public String getLanguage_code() {
        return language_code;
    }

    @Override
    public int compareTo(NewsLanguageModel other) {
        // String.valueOf turns a null name into "null", so a null name does not throw here. Case
        // is ignored, so "english" and "English" compare equal.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }
}
