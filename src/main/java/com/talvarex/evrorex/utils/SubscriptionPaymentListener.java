/*
 * Callbacks through which the payment dialog starts a purchase on its host; paymentMethod is the
 * dialog's selection code, 1 credit card, 2 debit card, 3 net banking and 4 wallet, and each
 * method serves one plan type.
 */
package com.talvarex.evrorex.utils;

public interface SubscriptionPaymentListener {

    public void startGold1YearFamilyPayment(int paymentMethod, String originalAmount, String discount, String planType);

    public void startGold1MonthPayment(int paymentMethod, String amount, String currency, String planType);

    public void startGold1YearPayment(int paymentMethod, String amount, String currency, String planType);

    public void startGoldLitePayment(int paymentMethod, String amount, String currency, String planType);

    public void startGoldOneYearOfferPayment(int paymentMethod, String originalAmount, String discount, String planType);

    public void startMagazineSubscriptionPayment(int paymentMethod, String productName, String period, String subscriptionId, String subscriptionName, boolean isAutoRenew);

}
