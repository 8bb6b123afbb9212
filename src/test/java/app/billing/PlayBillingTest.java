/*
 * Checks that with no reachable Play store the billing classes report nothing. No connection is
 * signalled, and no product, paid purchase or owned item is handed out. Host records every
 * callback it receives as a string. Any callback at all fails the final emptiness check, and the
 * assertion message shows which callbacks arrived.
 */
package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Play Billing (the served client) where no store can be reached: nothing is sold or granted. */
@RunWith(RobolectricTestRunner.class)
public class PlayBillingTest {

    /** A purchase screen as the billing classes expect one, noting every answer it is given. */
    public static class Host extends AppCompatActivity
            implements PurchaseListener, ConnectedListener, SkuDetailsCallback, PurchaseStateListener {
        /**
         * Filled by the callbacks below on the main thread; the test reads it only after idling
         * the main looper.
         */
        final List<String> told = new ArrayList<>();

        @Override
        public void R0(Purchase purchase) {
            told.add("paid " + purchase.getProducts());
        }

        @Override
        public void R1(BillingResult billingResult, List<Purchase> purchases) {
            told.add("failed " + billingResult.getResponseCode());
        }

        @Override
        public void a() {
            told.add("connected");
        }

        @Override
        public void G1(Map<String, ProductDetails> inapps, Map<String, ProductDetails> subs) {
            told.add("products " + inapps + subs);
        }

        @Override
        public void a(BillingResult billingResult, boolean active) {
            told.add("owned " + billingResult.getResponseCode());
        }
    }

    @Test
    public void goldPurchaseFindsNoStoreAndGrantsNothing() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The host is passed for both listener arguments of init before any query is made through
        // the billing client.
        BillingLifecycle billing = BillingLifecycle.getInstance(RuntimeEnvironment.getApplication());
        billing.init(host, host);
        new SkuDetailsLoader().b(billing.getBillingClient(), Collections.singletonList("gold_1m"), host);
        billing.queryPurchases(host);
        // Twenty rounds of a 25 ms sleep plus main-looper idling take about half a second. This
        // gives asynchronous billing answers time to be posted and then run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The store is unavailable: no connection, no product to sell, no purchase paid or owned.
        assertFalse(billing.getBillingClient().isReady());
        // Passing told as the message lists the callbacks that fired if the list is not empty.
        assertTrue(host.told.toString(), host.told.isEmpty());
    }
}
