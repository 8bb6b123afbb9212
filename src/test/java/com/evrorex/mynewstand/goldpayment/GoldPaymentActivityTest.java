/*
 * Exercises GoldPaymentActivity and the phone-bill payment activity with the Backend running.
 * Before each test a local user with country IN and an INR forex row are written through
 * DatabaseHelper, and tests that need another country overwrite it. The checkout test follows a
 * plan choice into WebViewActivity and drives its WebViewClient to the cancel page. It then feeds
 * that page's result back to the Gold screen before checking the database. The phone-bill test
 * records a payment for the monthly Gold product, then creates the payment activity for two plans
 * and compares their result codes.
 */
package com.evrorex.mynewstand.goldpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrorex.mynewstand.FortumoPaymentActivity;
import com.evrorex.mynewstand.WebViewActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.yctbooks.R;
import com.facebook.FacebookSdk;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ProductIds;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import operatorbilling.OperatorBilling;
import storage.DatabaseHelper;

/**
 * The Gold screen: the backend's prices in the user's currency; a plan chosen by a guest asks for
 * login; a cancelled checkout grants nothing. Gold on the phone bill bills the chosen plan.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldPaymentActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Opened in guestInIndia; each test uses it to change the user or to check subscriptions
     * afterwards.
     */
    private DatabaseHelper db;

    /** A guest in India, with a rupee rate stored. */
    @Before
    public void guestInIndia() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues user = new ContentValues();
        user.put("country_code", "IN");
        db.updateUserDetails(user);
        ContentValues rate = new ContentValues();
        rate.put("currency_code", "INR");
        rate.put("rate", "83");
        rate.put("dcr", "83");
        // Inserted straight into the forex table so the Gold screen has a rate for INR, matching
        // the user's country.
        db.getDatabase().insert("forex", null, rate);
    }

    @Test
    public void showsTheServersPricesInTheUsersCurrency() throws Exception {
        GoldPaymentActivity gold = Robolectric.buildActivity(GoldPaymentActivity.class).setup().get();
        TextView family = gold.findViewById(R.id.txt_family_access_price);
        // Prices arrive after a backend call, so the test waits for text first; the assertion
        // message carries the actual text on failure.
        await(() -> family.getText().length() > 0);
        assertTrue(family.getText().toString(), family.getText().toString().startsWith("INR "));
        assertEquals(android.view.View.VISIBLE, gold.findViewById(R.id.parent_gold_layout).getVisibility());
    }

    @Test
    public void choosingAPlanWithoutLoginAsksForLogin() {
        ContentValues user = new ContentValues();
        user.put("country_code", "US"); // India's users choose a payment option first
        db.updateUserDetails(user);
        GoldPaymentActivity gold = Robolectric.buildActivity(GoldPaymentActivity.class).setup().get();
        // No one is logged in, so the click starts LoginNewActivity instead of a checkout.
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCheckoutThatEndsInCancelGrantsNothing() {
        // The device id is made unique with nanoTime so runs don't share a guest.
        CommonUtils.guestLogin(RuntimeEnvironment.getApplication(), "device-" + System.nanoTime(), "US");
        ContentValues user = new ContentValues();
        user.put("country_code", "US");
        db.updateUserDetails(user);
        // The uuid is read now because the cancel is expected to clear the user afterwards.
        String uuid = db.getUserDetails().getUuID();
        FacebookSdk.setApplicationId("0"); // the checkout screen starts the Facebook SDK
        FacebookSdk.setClientToken("0");
        GoldPaymentActivity gold = Robolectric.buildActivity(GoldPaymentActivity.class).setup().get();
        gold.findViewById(R.id.btn_subscribe_now).performClick();
        // The checkout was started for a result; its intent builds the payment page and later
        // carries the result back.
        Intent checkout = shadowOf(gold).getNextStartedActivityForResult().intent;

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, checkout).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // Calling onPageStarted with the cancel address runs the client's handling of that
        // navigation without loading anything.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://payment.publisher.example/android/cancel", null);
        assertEquals(102, shadowOf(page).getResultCode());
        // The Gold screen learns the outcome only through this result, so the checks below must
        // follow it.
        shadowOf(gold).receiveResult(checkout, 102, null);
        assertFalse(db.hasSubscription(uuid, "1"));
        assertEquals("", db.getUserDetails().getUserID()); // the guest made for the checkout is let go
    }

    @Test
    public void thePhoneBillPaysOnlyForTheChosenPlan() {
        // Only the monthly Gold product is recorded as paid.
        OperatorBilling.recordPayment(ProductIds.GOLD_MONTHLY);
        Intent lite = new Intent(RuntimeEnvironment.getApplication(), FortumoPaymentActivity.class).putExtra("isGold", "2");
        // Only create() runs, which is enough for the activity to set its result; plan "2" must
        // give 312 and plan "1" 311, so the code depends on the plan chosen.
        assertEquals(312, shadowOf(Robolectric.buildActivity(FortumoPaymentActivity.class, lite).create().get()).getResultCode());
        Intent month = new Intent(RuntimeEnvironment.getApplication(), FortumoPaymentActivity.class).putExtra("isGold", "1");
        assertEquals(311, shadowOf(Robolectric.buildActivity(FortumoPaymentActivity.class, month).create().get()).getResultCode());
    }
}
