/*
 * Wraps one shared BillingClient: init builds the client with this object as both purchase and
 * connection listener, and a successful setup notifies the ConnectedListener and then queries
 * owned purchases. In-app purchases in state PURCHASED are consumed, and each successful consume
 * is reported to stateListener with false and to purchaseListener.R0, while purchased
 * subscriptions are reported to stateListener with true. Purchase updates pass through
 * onPurchasesUpdated, which drops an update that repeats the last response code and first purchase
 * state, and launchBillingFlow clears that memory. init must run first, since it sets
 * billingClient and the listeners the callbacks use.
 */
package app.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;
import java.util.List;

public class BillingLifecycle implements PurchasesUpdatedListener, BillingClientStateListener {

    private Application application;
    private BillingClient billingClient;

    // Last handled update; a repeated update with the same response code and purchase state is ignored
    private int lastResponseCode = -5;
    private int lastPurchaseState = -1;
    private int setupResponseCode = -1;

    /**
     * Replaced on every queryPurchases call, including with null from onBillingSetupFinished;
     * callbacks read it when they run, not when their query started.
     */
    private PurchaseStateListener stateListener;
    /**
     * Set in init by casting the activity, which must therefore implement PurchaseListener; only
     * consumePurchase checks it for null before calling.
     */
    PurchaseListener purchaseListener;
    private ConnectedListener connectedListener;

    private static volatile BillingLifecycle instance = null;

    private BillingLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Only the first call's application is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static BillingLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingLifecycle.class) {
                if (instance == null) {
                    instance = new BillingLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * Calls stateListener once with true per purchased item, so two purchased subscriptions give
     * two calls and none gives none.
     */
    private void notifySubscriptionPurchases(BillingResult billingResult, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == 1 /*PURCHASED*/) {
                if (stateListener != null) stateListener.a(billingResult, true);
            }
        }
    }

    /**
     * Other purchase states are left as they are.
     */
    private void consumePurchases(List<Purchase> purchases)
    {
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == 1 /*PURCHASED*/) {
                consumePurchase(p);
            }
        }
    }

        /**
         * Any exception thrown below, including from listener calls, is printed and swallowed
         * instead of propagating to the billing library that calls this.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            try {
                if (billingResult == null) {
                    Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
                    return;
                }

                // Example: an OK update whose first purchase is PURCHASED (1) stores OK and 1, so
                // a second OK update whose first purchase is also 1 returns here unseen. A null
                // list matches on the response code alone, so a repeated error code is dropped
                // too.
                if (lastResponseCode == billingResult.getResponseCode() && (purchases == null || lastPurchaseState == purchases.get(0).getPurchaseState())) return;

                int responseCode = billingResult.getResponseCode();
                // Stored for every code before the switch, while lastPurchaseState changes only in
                // the OK branch with a non-null list.
                lastResponseCode = responseCode;
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (purchases == null) {
                            purchaseListener.R1(billingResult, purchases);
                            return;
                        }

                        lastPurchaseState = purchases.get(0).getPurchaseState();

                        // Only the first purchase decides: if it is unacknowledged and purchased,
                        // every purchased item in the list is consumed and R0 waits for each
                        // consume callback; otherwise R0 gets the first purchase at once,
                        // unconsumed.
                        if (!purchases.get(0).isAcknowledged() /*not ack'd*/ && purchases.get(0).getPurchaseState() == 1 /*PURCHASED*/)
                        {
                            if (purchases.get(0).getPurchaseState() == 1 /*PURCHASED*/)
                            {
                                consumePurchases(purchases);
                            }
                        } else
                        {
                            purchaseListener.R0(purchases.get(0));
                        }

                        break;

                    // These codes reach R1 with the original result and list; codes not listed
                    // only update lastResponseCode.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        purchaseListener.R1(billingResult, purchases);
                        Log.i("BillingLifecycle", "onPurchasesUpdated:" + responseCode);
                } //end switch
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();

        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Any other setup result is only logged, with no retry here.
        if (responseCode ==  BillingClient.BillingResponseCode.OK) {
            setupResponseCode = billingResult.getResponseCode();

            connectedListener.a();

            // Passing null clears stateListener, so unless a later queryPurchases sets one before
            // the callbacks run, purchased subscriptions go unreported and only purchaseListener
            // hears of consumed items.
            queryPurchases(null);
        }
    }

    /**
     * Reconnection happens later, when queryPurchases finds the client not ready.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    /**
     * Synchronous check against the current client; a non-OK code is logged and gives false.
     */
    public boolean areSubscriptionsSupported2() {
        int responseCode = this.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingLifecycle", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Consumes asynchronously by purchase token; on OK R0 gets the captured purchase object, and a
     * failed consume is only logged.
     */
    public void consumePurchase(Purchase purchase)
    {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, (BillingResult billingResult, String purchaseToken) ->
        {
            int responseCode = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();

            // If a purchase is successfully consumed, callback with the details.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                if (stateListener != null) stateListener.a(billingResult, false);
                if (purchaseListener != null) purchaseListener.R0(purchase);
            }
            Log.d("BillingLifecycle", "consumePurchase: " + responseCode + " " + message);
        });
    }

    /**
     * Builds a new client on each call, replacing billingClient, and leaves the listeners as they
     * are.
     */
    public void startConnection()
    {
        Log.d("BillingLifecycle", "ON_CREATE");

        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    public void init(ConnectedListener connectedListener, Activity activity) {
        Log.d("BillingLifecycle", "ON_CREATE");

        this.connectedListener = connectedListener;
        purchaseListener = (PurchaseListener)activity;
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Returns only the code for starting the flow; the purchase result arrives later through
     * onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, ProductDetails skuDetails, String oldSkuId, String purchaseToken) {

        // Reset to the fields' starting values so the first update from this flow is never taken
        // for a repeat of an earlier one.
        lastResponseCode = -5;
        lastPurchaseState = -1;

        String offerToken = "";
        // For a subscription the first offer's token is used if non-empty; other products keep the
        // empty token.
        if (skuDetails != null && skuDetails.getProductType().equalsIgnoreCase("subs") && !skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken().isEmpty()) {
            offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }

        BillingFlowParams.SubscriptionUpdateParams subsUpgradeParams =
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(purchaseToken)
                        .setSubscriptionReplacementMode(2)
                        .build();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build());

        // The account id field carries oldSkuId and the profile id field carries purchaseToken, as
        // passed in.
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(oldSkuId)
                        .setObfuscatedProfileId(purchaseToken)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        // Launch the billing flow
        if (!billingClient.isReady()) {
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");
        }

        BillingResult response = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = response.getResponseCode();
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + response.getDebugMessage());
        return responseCode;
    }

    public void queryPurchases(PurchaseStateListener listener) {

            stateListener = listener;

        // startConnection replaces billingClient, so both queries below go to the new client.
        if (!billingClient.isReady()) {
            startConnection();
        }

       Log.d("BillingLifecycle", "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP,
                (BillingResult billingResult, List<Purchase> list) -> {
                    // Only an OK answer is acted on; errors for in-app items are ignored.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        consumePurchases(list);
                    }
                } );

        // Without subscription support no SUBS query runs and the listener hears nothing about
        // subscriptions.
        if (areSubscriptionsSupported2()) {
            Log.d("BillingLifecycle", "queryPurchases: SUBS");
            billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,
                    (BillingResult billingResult, List<Purchase> list) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            notifySubscriptionPurchases(billingResult, list);
                        } else {
                            // On error the listener passed to this call, not the field, gets the
                            // result with true.
                            if (listener != null) listener.a(billingResult, true);
                        }
                    });
        }
    }
}
