package com.evrorex.mynewstand.models;

/** The price label of one issue ("" when free) and whether it is paid through Play billing. */
public class SingleIssuePrice {
    private String price = "";
    private boolean paymentThroughGoogle;

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public boolean isPaymentThroughGoogle() { return paymentThroughGoogle; }
    public void setPaymentThroughGoogle(boolean paymentThroughGoogle) { this.paymentThroughGoogle = paymentThroughGoogle; }
}
