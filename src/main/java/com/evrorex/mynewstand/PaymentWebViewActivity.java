package com.evrorex.mynewstand;

import android.os.Bundle;

/**
 * The web checkout with a chosen payment method: {@link WebViewActivity}'s extras (and its
 * "duration"), plus "paymentType" (1 credit card, 2 debit card, 3 net banking, 4 wallet), which
 * the card checkout page is asked for. The outcome comes from the page's URL as in
 * WebViewActivity: 101 paid, 102 cancelled, -101 failed.
 */
public class PaymentWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String paymentType = getIntent().getStringExtra("paymentType");
        // The Gold form is posted with its own fields; the card checkout page is a plain URL.
        if (paymentType != null && !paymentType.isEmpty() && paymentUrl != null
                && !"gold".equalsIgnoreCase(priceIdentifier)) {
            paymentUrl = paymentUrl + "&payment_type=" + paymentType;
            webView.loadUrl(paymentUrl);
        }
    }
}
