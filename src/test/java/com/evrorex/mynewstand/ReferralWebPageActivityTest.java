/*
 * Robolectric tests of the referral page's special-purchase flow, run against a local backend that
 * is started once for the class. Each test signs in a fresh guest set to GB. It then taps the
 * special-purchase link through the page's WebViewClient to capture the PaymentWebViewActivity
 * intent, and hands a payment result back to the referral screen. One test walks the checkout to
 * its end without paying and expects no Gold row. The other records a purchase first and expects
 * result 420 and a subscription. The db and uuid fields are set in guest() and read by both tests.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evrorex.yctbooks.R;
import com.facebook.FacebookSdk;
import com.talvarex.evrorex.utils.CommonUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import app.api.ApiClientFactory;
import backend.Backend;
import storage.DatabaseHelper;

/** The referral offer's special purchase: web checkout, then the Gold refresh (result 420). */
@RunWith(RobolectricTestRunner.class)
public class ReferralWebPageActivityTest {

    private Context context;
    private DatabaseHelper db;
    /**
     * The signed-in guest's uuid, read after login so the Gold and subscription checks look up
     * this test's user.
     */
    private String uuid;

    /**
     * Runs once before any test in the class, so the API calls below have a backend to reach.
     */
    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void guest() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
        // Opens the database only when the helper's is not already open.
        if (!db.getDatabase().isOpen()) db.open();
        // A device id built from System.nanoTime gives each test its own guest.
        CommonUtils.guestLogin(context, "device-" + System.nanoTime(), "GB");
        ContentValues country = new ContentValues();
        country.put("country_code", "GB");
        // Forces the stored user's country to GB after the guest login.
        db.updateUserDetails(country);
        uuid = db.getUserDetails().getUuID();
        // The checkout screen starts the Facebook SDK, which wants an app id; the app's build sets none.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
    }

    /** Taps the special-purchase link and returns the checkout screen it opens. */
    private Intent checkout(Activity referral) {
        WebView page = referral.findViewById(R.id.referral_webpage);
        // Calls the client's URL hook directly with the special-purchase link, so the link's
        // handling runs without loading any page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.newsstand.example/mg_special_purchase");
        // Fails with a NullPointerException if the link did not start an activity for result.
        Intent next = shadowOf(referral).getNextStartedActivityForResult().intent;
        assertEquals(PaymentWebViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void checkoutThatEndsWithoutPaymentGrantsNothing() throws Exception {
        Activity referral = Robolectric.buildActivity(ReferralWebPageActivity.class).setup().get();
        // The checkout screen is built from the captured intent, so it gets the same extras the
        // referral screen sent.
        PaymentWebViewActivity pay = Robolectric.buildActivity(PaymentWebViewActivity.class, checkout(referral)).setup().get();
        WebView web = pay.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // Passing the URL as the message shows it in the failure report.
        assertTrue(page, page.contains("payment_type=1"));

        // The replacement's checkout page: where it sends the browser is where the checkout ends.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header read next comes from the checkout
        // page's own first response.
        connection.setInstanceFollowRedirects(false);
        String end = connection.getHeaderField("Location");
        // Reports the redirect target to the client as a page start, the way the browser would;
        // this is what sets the -101 result.
        shadowOf(web).getWebViewClient().onPageStarted(web, end, null);
        assertEquals(-101, shadowOf(pay).getResultCode());

        // receiveResult finds the request by its intent, so the link is tapped again to leave a
        // started request for the -101 result to answer.
        shadowOf(referral).receiveResult(checkout(referral), shadowOf(pay).getResultCode(), null);
        // Runs any work the result handler posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(referral.isFinishing());
        // With no payment, the user has no Gold row for magazine "1" and the referral screen stays
        // open.
        assertTrue(db.getMagGold(uuid, "1").isEmpty());
    }

    @Test
    public void recordedPaymentAndTheGoldRefreshMakeTheUserGold() throws Exception {
        String userId = db.getUserDetails().getUserID();
        // Records a Gold purchase for this user on the backend first, so the refresh after
        // checkout has a purchase to find.
        ApiClientFactory.createServicesApi().insertGoldPurchase(userId, "gold_monthly", "receipt-" + userId, "device", "1",
                "9.99", "GB", "card", "referral", "", "android", "test", "7.89", "GBP").execute();

        Activity referral = Robolectric.buildActivity(ReferralWebPageActivity.class).setup().get();
        // Result code 101 with an empty intent stands for a checkout that ended in payment.
        shadowOf(referral).receiveResult(checkout(referral), 101, new Intent());
        // Waits until the referral screen finishes, because the Gold refresh completes
        // asynchronously.
        await(referral::isFinishing);
        assertEquals(420, shadowOf(referral).getResultCode());
        assertTrue(db.hasSubscription(uuid, "1"));
    }
}
