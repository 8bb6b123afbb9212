package com.evrorex.mynewstand.models;

/** The user's currency for showing prices: symbol, code, the rate from USD and its display rate. */
public class ForexPrice {
    private String currencySymbol;
    private String currencyCodes;
    private String forexDcr;
    private String forexPrice;

    public String getCurrencySymbol() { return currencySymbol; }
    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }
    public String getCurrencyCodes() { return currencyCodes; }
    public void setCurrencyCodes(String currencyCodes) { this.currencyCodes = currencyCodes; }
    public String getForexDcr() { return forexDcr; }
    public void setForexDcr(String forexDcr) { this.forexDcr = forexDcr; }
    public String getForexPrice() { return forexPrice; }
    public void setForexPrice(String forexPrice) { this.forexPrice = forexPrice; }
}
