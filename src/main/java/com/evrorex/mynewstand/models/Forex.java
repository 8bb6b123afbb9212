package com.evrorex.mynewstand.models;

/** A currency rate for a country: code, rate and the decimal conversion rate. */
public class Forex {
    private String currencyCode;
    private String rate;
    private String dcr;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getRate() {
        return rate;
    }

    public String getDcr() {
        return dcr;
    }
}
