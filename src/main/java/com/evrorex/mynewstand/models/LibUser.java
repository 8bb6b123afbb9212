/*
 * Read-only: only getters exist, so the three String fields are filled by direct field access.
 */
package com.evrorex.mynewstand.models;

/** A library the user belongs to. */
public class LibUser {
    private String libId;
    private String libName;
    private String libraryType;

    public String getLibId() {
        return libId;
    }

    public String getLibName() {
        return libName;
    }

    public String getLibraryType() {
        return libraryType;
    }
}
