package com.evrorex.mynewstand.models;

/** The store of the caller's country. */
public class StoreID {
    private String store_id;
    private String country_code;

    public String getStore_id() {
        return store_id;
    }

    public String getCountry_code() {
        return country_code;
    }
}
