/*
 * Keeps four currency Strings and moves them through a Parcel. writeToParcel writes symbol, code,
 * dcr and price in that order, and the Parcel constructor reads them back in the same order.
 * Android rebuilds instances through CREATOR.
 */
package com.evrorex.mynewstand.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's currency for showing prices: symbol, code, the rate from USD and its display rate.
 * Parcelable, since the plan dialogs receive it in their arguments.
 */
public class ForexPrice implements Parcelable {
    private String currencySymbol;
    private String currencyCodes;
    private String forexDcr;
    private String forexPrice;

    public ForexPrice() {
    }

    /**
     * The reads must match writeToParcel's order exactly. Swapping two of them would silently put,
     * for example, the symbol into the code field.
     */
    protected ForexPrice(Parcel in) {
        currencySymbol = in.readString();
        currencyCodes = in.readString();
        forexDcr = in.readString();
        forexPrice = in.readString();
    }

    /**
     * Android looks up a public static field named exactly CREATOR to unparcel this type. newArray
     * only allocates the array, so every slot starts null.
     */
    public static final Creator<ForexPrice> CREATOR = new Creator<ForexPrice>() {
        @Override
        public ForexPrice createFromParcel(Parcel in) {
            return new ForexPrice(in);
        }

        @Override
        public ForexPrice[] newArray(int size) {
            return new ForexPrice[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor: any new field must be written and
     * read at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currencySymbol);
        dest.writeString(currencyCodes);
        dest.writeString(forexDcr);
        dest.writeString(forexPrice);
    }

    public String getCurrencySymbol() { return currencySymbol; }
    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }
    public String getCurrencyCodes() { return currencyCodes; }
    public void setCurrencyCodes(String currencyCodes) { this.currencyCodes = currencyCodes; }
    public String getForexDcr() { return forexDcr; }
    public void setForexDcr(String forexDcr) { this.forexDcr = forexDcr; }
    public String getForexPrice() { return forexPrice; }
    public void setForexPrice(String forexPrice) { this.forexPrice = forexPrice; }
}
