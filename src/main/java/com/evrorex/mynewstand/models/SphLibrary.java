/*
 * Carries a library's id, name, type and its list of Banners, all read-only here. banners has no
 * initializer, so getBanners returns null until it is filled.
 */
package com.evrorex.mynewstand.models;

import java.util.List;

/** A library with its banners. */
public class SphLibrary {
    private String libId;
    private String libName;
    private String libraryType;
    private List<Banners> banners;

    public String getLibId() {
        return libId;
    }

    public String getLibName() {
        return libName;
    }

    public String getLibraryType() {
        return libraryType;
    }

    public List<Banners> getBanners() {
        return banners;
    }
}
