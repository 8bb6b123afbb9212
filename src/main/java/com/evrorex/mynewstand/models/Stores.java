/*
 * Holds a store's id, name, country code and flag; compareTo sorts stores alphabetically by name,
 * ignoring case.
 */
package com.evrorex.mynewstand.models;

/** A store (country); sorts by its name. */
public class Stores implements Comparable<Stores> {
    private String store_id;
    private String store_name;
    private String country_code;
    private String flag;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public int compareTo(Stores other) {
        // String.valueOf turns a null name into the text "null", so that store sorts among names
        // starting with N instead of throwing. For example, "india" sorts before "Japan"
        // regardless of case.
        return String.valueOf(store_name).compareToIgnoreCase(String.valueOf(other.store_name));
    }
}
