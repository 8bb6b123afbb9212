/*
 * Holds one issue in the newer list format with getters only, so its values arrive through direct
 * field access. Unlike Issues, it holds the publish time as a long and the page count as an int,
 * and it keeps separate Mynewstand and Newsstand price identifiers.
 */
package com.evrorex.mynewstand.models;

/** An issue as the new issue list sends it. */
public class IssuesNew {
    private String editionId;
    private String editionName;
    private String editionImage;
    private String editionDescription;
    private String editionPrice;
    private String editionPriceIdentifierMynewstand;
    private String editionPriceIdentifierNewsstand;
    /**
     * If never set, this defaults to 0, as does numberPages, and a 0 cannot be told apart from a
     * missing value.
     */
    private long editionPublished;
    private String formatType;
    private int numberPages;

    public String getEditionId() {
        return editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public String getEditionPriceIdentifierMynewstand() {
        return editionPriceIdentifierMynewstand;
    }

    public String getEditionPriceIdentifierNewsstand() {
        return editionPriceIdentifierNewsstand;
    }

    public long getEditionPublished() {
        return editionPublished;
    }

    public String getFormatType() {
        return formatType;
    }

    public int getNumberPages() {
        return numberPages;
    }
}
