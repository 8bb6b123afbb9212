/*
 * Mutable row of plan data: a duration, USD and local prices, priceRident, whether billing goes
 * through Google Play, issue count, plan price, saving percentage and per-issue price, all strings
 * except the billing flag. The one-year and one-month groups (sub, ident, type) have only getters,
 * so they are read-only through this class.
 */
package com.evrorex.mynewstand.models;

/** A subscription plan row shown in the subscription dialog. */
public class SubscriptionPrice {
    private String subscriptionDuration;
    private String usdSubPrice;
    private String localPrice;
    private String priceRident;
    /**
     * Defaults to false until setPaymentThroughGoogle is called.
     */
    private boolean paymentThroughGoogle;
    private String subscriptionNoOfIssue;
    private String subscriptionPrice;
    /**
     * Percentages and prices are text, kept exactly as given; no format check is made here.
     */
    private String savePercentage;
    private String pricePerIssue;
    private String oneyearsub;
    private String oneyearident;
    private String oneyeartype;
    private String onemonthsub;
    private String onemonthident;
    private String onemonthtype;

    public String getSubscriptionDuration() {
        return subscriptionDuration;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }

    public String getUsdSubPrice() {
        return usdSubPrice;
    }

    public void setUsdSubPrice(String usdSubPrice) {
        this.usdSubPrice = usdSubPrice;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public String getPriceRident() {
        return priceRident;
    }

    public void setPriceRident(String priceRident) {
        this.priceRident = priceRident;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) {
        this.paymentThroughGoogle = paymentThroughGoogle;
    }

    public void setSubscriptionNoOfIssue(String subscriptionNoOfIssue) {
        this.subscriptionNoOfIssue = subscriptionNoOfIssue;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public void setSavePercentage(String savePercentage) {
        this.savePercentage = savePercentage;
    }

    public void setPricePerIssue(String pricePerIssue) {
        this.pricePerIssue = pricePerIssue;
    }

    /**
     * Each of these six getters returns null until its field is populated, since the fields have
     * no initializer.
     */
    public String getOneyearsub() {
        return oneyearsub;
    }

    public String getOneyearident() {
        return oneyearident;
    }

    public String getOneyeartype() {
        return oneyeartype;
    }

    public String getOnemonthsub() {
        return onemonthsub;
    }

    public String getOnemonthident() {
        return onemonthident;
    }

    public String getOnemonthtype() {
        return onemonthtype;
    }
}
