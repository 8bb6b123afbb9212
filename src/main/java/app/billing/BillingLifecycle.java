package app.billing;

import a1.m_2;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.List;

public class BillingLifecycle implements m_2, a1.f_2 {

    private Application application;
    private BillingClient billingClient;

    // Last handled update; a repeated update with the same response code and purchase state is ignored
    private int lastResponseCode = -5;
    private int lastPurchaseState = -1;
    private int setupResponseCode = -1;

    private PurchaseStateListener stateListener;
    PurchaseListener purchaseListener;
    private ConnectedListener connectedListener;

    private static volatile BillingLifecycle instance = null;

    private BillingLifecycle(Application application) {
        this.application = application;
    }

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

    private void notifySubscriptionPurchases(BillingResult billingResult, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.c() == 1 /*PURCHASED*/) {
                if (stateListener != null) stateListener.a(billingResult, true);
            }
        }
    }

    private void consumePurchases(List<Purchase> purchases)
    {
        for (Purchase p : purchases) {
            if (p.c() == 1 /*PURCHASED*/) {
                consumePurchase(p);
            }
        }
    }

        @Override
        public void a(BillingResult billingResult, List<Purchase> purchases) {
            try {
                if (billingResult == null) {
                    Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
                    return;
                }

                if (lastResponseCode == billingResult.b() && (purchases == null || lastPurchaseState == purchases.get(0).c())) return;

                int responseCode = billingResult.b();
                lastResponseCode = responseCode;
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (purchases == null) {
                            purchaseListener.R1(billingResult, purchases);
                            return;
                        }

                        lastPurchaseState = purchases.get(0).c();

                        if (!purchases.get(0).f() /*not ack'd*/ && purchases.get(0).c() == 1 /*PURCHASED*/)
                        {
                            if (purchases.get(0).c() == 1 /*PURCHASED*/)
                            {
                                consumePurchases(purchases);
                            }
                        } else
                        {
                            purchaseListener.R0(purchases.get(0));
                        }

                        break;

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
    public void b(BillingResult billingResult) {
        int responseCode = billingResult.b();

        Log.d("BillingLifecycle", "onBillingSetupFinished: " + responseCode + " " + billingResult.a());
        if (responseCode ==  BillingClient.BillingResponseCode.OK) {
            setupResponseCode = billingResult.b();

            connectedListener.a();

            queryPurchases(null);
        }
    }

    @Override
    public void c() {
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    public boolean areSubscriptionsSupported2() {
        int responseCode = this.billingClient.b("subscriptions").b();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingLifecycle", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public void consumePurchase(Purchase purchase)
    {
        a1.h_2 consumeParams = a1.h_2.b().b(purchase.d()).a();
        billingClient.a(consumeParams, (BillingResult billingResult, String purchaseToken) ->
        {
            int responseCode = billingResult.b();
            String message = billingResult.a();

            // If a purchase is successfully consumed, callback with the details.
            if (billingResult.b() == BillingClient.BillingResponseCode.OK)
            {
                if (stateListener != null) stateListener.a(billingResult, false);
                if (purchaseListener != null) purchaseListener.R0(purchase);
            }
            Log.d("BillingLifecycle", "consumePurchase: " + responseCode + " " + message);
        });
    }

    public void startConnection()
    {
        Log.d("BillingLifecycle", "ON_CREATE");

        billingClient = BillingClient.e(application).d(this).b().a();
        if (!billingClient.c()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.h(this);
        }
    }

    public void init(ConnectedListener connectedListener, Activity activity) {
        Log.d("BillingLifecycle", "ON_CREATE");

        this.connectedListener = connectedListener;
        purchaseListener = (PurchaseListener)activity;
        billingClient = BillingClient.e(application).d(this).b().a();
        if (!billingClient.c()) {
            Log.d("BillingLifecycle", "BillingClient: Start connection...");
            billingClient.h(this);
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public int launchBillingFlow(Activity activity, ProductDetails skuDetails, String oldSkuId, String purchaseToken) {

        lastResponseCode = -5;
        lastPurchaseState = -1;

        String offerToken = "";
        if (skuDetails != null && skuDetails.c().equalsIgnoreCase("subs") && !skuDetails.d().get(0).a().isEmpty()) {
            offerToken = skuDetails.d().get(0).a();
        }

        BillingFlowParams.SubscriptionUpdateParams subsUpgradeParams =
                BillingFlowParams.SubscriptionUpdateParams.a()
                        .b(purchaseToken)
                        .c(2)
                        .a();

        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.a().c(skuDetails).b(offerToken).a());

        BillingFlowParams billingFlowParams =
                BillingFlowParams.a()
                        .b(oldSkuId)
                        .c(purchaseToken)
                        .d(productDetailsParamsList)
                        .a();

        // Launch the billing flow
        if (!billingClient.c()) {
            Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready");
        }

        BillingResult response = billingClient.d(activity, billingFlowParams);
        int responseCode = response.b();
        Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse " + responseCode + " " + response.a());
        return responseCode;
    }

    public void queryPurchases(PurchaseStateListener listener) {

            stateListener = listener;

        if (!billingClient.c()) {
            startConnection();
        }

       Log.d("BillingLifecycle", "queryPurchases: INAPP");
        billingClient.g("inapp",
                (BillingResult billingResult, List<Purchase> list) -> {
                    if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                        consumePurchases(list);
                    }
                } );

        if (areSubscriptionsSupported2()) {
            Log.d("BillingLifecycle", "queryPurchases: SUBS");
            billingClient.g("subs",
                    (BillingResult billingResult, List<Purchase> list) -> {
                        if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                            notifySubscriptionPurchases(billingResult, list);
                        } else {
                            if (listener != null) listener.a(billingResult, true);
                        }
                    });
        }
    }
}
