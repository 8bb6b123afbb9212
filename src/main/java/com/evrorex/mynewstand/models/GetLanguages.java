/*
 * Holds a language name, code and store id; sorting compares only lang.
 */
package com.evrorex.mynewstand.models;

/** A store language; sorts by its display name. */
public class GetLanguages implements Comparable<GetLanguages> {
    private String lang;
    private String lang_code;
    private String store_id;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang_code() {
        return lang_code;
    }

    public String getStore_id() {
        return store_id;
    }

    @Override
    public int compareTo(GetLanguages other) {
        // String.valueOf turns a null lang into the text "null", so a missing name sorts as that
        // word instead of throwing. The comparison also ignores case, so "english" and "English"
        // come out equal.
        return String.valueOf(lang).compareToIgnoreCase(String.valueOf(other.lang));
    }
}
