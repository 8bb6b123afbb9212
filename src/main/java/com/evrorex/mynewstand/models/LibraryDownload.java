/*
 * Holds the identifiers of one library download as plain strings, read and written only through
 * paired getters and setters with no validation or checks across fields.
 */
package com.evrorex.mynewstand.models;

public class LibraryDownload {
    /**
     * Every field starts as an empty string, so a getter returns "" rather than null until its
     * setter is called, though a setter will store null if given it.
     */
    String itemId = "";
    String magazineId = "";
    String editionId = "";
    String formatType = "";
    /**
     * Kept as text; nothing here parses or checks it as a number.
     */
    String currentMilliTime = "";

    public String getCurrentMilliTime() {
        return currentMilliTime;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setCurrentMilliTime(String currentMilliTime) {
        this.currentMilliTime = currentMilliTime;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }
}
