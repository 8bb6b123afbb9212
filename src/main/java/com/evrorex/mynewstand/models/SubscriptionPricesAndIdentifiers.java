/*
 * Holds four gold price strings (family, one-year, one-month and personal), read-only through
 * getters and null until populated.
 */
package com.evrorex.mynewstand.models;

/** Gold subscription prices. */
public class SubscriptionPricesAndIdentifiers {
    private String familyPrice;
    private String oneYearPrice;
    private String oneMonthPrice;
    private String personalPrice;

    public String getFamilyPrice() {
        return familyPrice;
    }

    public String getOneYearPrice() {
        return oneYearPrice;
    }

    public String getOneMonthPrice() {
        return oneMonthPrice;
    }

    public String getPersonalPrice() {
        return personalPrice;
    }
}
