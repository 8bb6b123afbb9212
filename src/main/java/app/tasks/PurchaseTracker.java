/*
 * Creates a GoldPurchase with the purchase details as soon as the tracker is constructed, then
 * reports the outcome to analytics and to the creating Context, which is cast to
 * PurchaseResultListener. The constructor reads the stored referrer from the "referral"
 * preferences, derives the screen type from a string resource and builds a device string from the
 * manufacturer, model and token. When the result callback fires, it records success or failure
 * with a reason, clears the referral flag after a successful referral-plan purchase and passes the
 * status and product id on.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ProductIds;
import com.evrorex.yctbooks.R;

import java.util.HashMap;

public class PurchaseTracker {
    private Context context;
    private PurchaseResultListener listener;

    private String productId = "";
    private String planType = "";
    private String planCode = "";
    private String region = "";
    private SharedPreferences preferences;

    public PurchaseTracker(Context activityContext, String purchaseRegion, String purchasePlanType, String purchaseProductId, String userId, String purchaseType, String purchasePlanId, String couponCode, String token) {
        listener = (PurchaseResultListener) activityContext;
        this.productId = purchaseProductId;
        this.planCode = purchasePlanId;
        this.region = purchaseRegion;
        this.planType = purchasePlanType;
        context = activityContext;
        preferences = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = preferences.getString("referrer", "");
        // A resource value of "1", in any case, gives "mobile"; any other value gives "tab".
        String screen = context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1") ? "mobile" : "tab";
        // For example, maker M, model X1 and token t give "M@@X1#@#t".
        String device = Build.MANUFACTURER + "@@" + Build.MODEL + "#@#" + token;
        trackPurchase(activityContext, purchaseRegion, purchasePlanType, purchaseProductId, userId, purchaseType, purchasePlanId, couponCode, referrer, screen, device);
    }

    private void trackPurchase(Context context, String region, String planType, String productId, String userId, String purchaseType, String planCode, String couponCode, String referrer, String deviceType, String deviceId) {
        // No reference to the GoldPurchase is kept, so its callback is the only link back to this
        // tracker.
        new GoldPurchase(context, region, planType, productId, userId, purchaseType, planCode, couponCode, referrer, deviceType, deviceId) {
            @Override
            void onPurchaseResult(String status, String message, String paymentReference) {
                // Purchase type "2" is labelled "Gold lite", and any other type "Gold". The three
                // yearly plan ids give a frequency of "1 year"; every other plan gives "1 month".
                String groupId = purchaseType.equals("2") ? "Gold lite" : "Gold";
                String frequency = "1 month";
                if (planType.equals(ProductIds.YEARLY_PLAN) || planType.equals(ProductIds.YEARLY_LITE_PLAN) || planType.equals(ProductIds.YEARLY_OFFER_PLAN)) {
                    frequency = "1 year";
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("OS", "Android");
                params.put("Purchase Type", groupId);
                params.put("Frequency", frequency);

                // A null status is recorded as a connectivity failure, "1" as success and any
                // other value as a server failure.
                if (status != null) {
                    if (status.equals("1")) {
                        params.put("Action", "Success");
                    } else {
                        params.put("Reason", "Server failure");
                        params.put("Action", "Failure");
                    }
                } else {
                    params.put("Reason", "Connectivity failure");
                    params.put("Action", "Failure");
                }
                CommonUtils.trackPurchase(PurchaseTracker.this.context, params);

                // Calling equalsIgnoreCase on the literal means a null status cannot throw here.
                if ("1".equalsIgnoreCase(status)) {
                    // Only a successful referral-plan purchase sets the "referral" flag to false.
                    // commit writes it synchronously.
                    if (PurchaseTracker.this.planType.equalsIgnoreCase(ProductIds.REFERRAL_PLAN)) {
                        PurchaseTracker.this.preferences = PurchaseTracker.this.context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = PurchaseTracker.this.preferences.edit();
                        editor.putBoolean("referral", false);
                        editor.commit();
                    } else {
                        frequency.equals("1 month");
                    }
                }

                // Reports the product id captured by the constructor, which came from the same
                // argument passed to trackPurchase.
                if (PurchaseTracker.this.listener != null) {
                    PurchaseTracker.this.listener.onPurchaseResult(status, PurchaseTracker.this.productId);
                }
            }
        };
    }

    public interface PurchaseResultListener {
        void onPurchaseResult(String status, String productId);
    }
}
