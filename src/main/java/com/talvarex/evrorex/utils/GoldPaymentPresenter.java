package com.talvarex.evrorex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.provider.Settings;

import com.evrorex.mynewstand.models.UserDetails;

import java.util.ArrayList;

import callbacks.ActivityCallback;
import storage.DatabaseHelper;

/**
 * After a purchase (or when a screen asks), refreshes the user's Gold plans from the server into
 * the database and tells the screen the outcome through {@link PaymentCallback}. Only the server's
 * list is stored: nothing here marks anything bought.
 */
public class GoldPaymentPresenter {

    /**
     * What the presenter reports. Each screen overrides the methods it needs; the rest do nothing.
     */
    public interface PaymentCallback {

        /** The user row has been refreshed with this token. */
        default void onUserRefreshed(String token) {
        }

        /** The server lists a Gold plan for the user. */
        default void onGoldRenewSuccess() {
        }

        /** "1" when the server lists a Gold plan for the user, "0" when it lists none. */
        default void onPurchaseCompleted(String alreadyPurchased) {
        }

        /** As onPurchaseCompleted, with the currency of the purchase ("" when unknown). */
        default void onPurchaseStatus(String alreadyPurchased, String currency) {
        }

        /** Called with "1" when the server lists a Gold plan. */
        default void onPaymentComplete(String resultCode) {
        }

        /** Called when the server lists a Gold plan; productId is the plan's kind ("gold"). */
        default void onPaymentSuccess(String productId) {
        }

        /** The refresh found no Gold plan. */
        default void onPaymentCancelled() {
        }

        /** A status line for the screen: ("failed" | "none" | "gold", message). */
        default void onPaymentStatus(String status, String message) {
        }

        /** The refresh could not reach the server. */
        default void onErrorOccurred() {
        }

        /** The presenter's progress dialog has closed. */
        default void onDismiss() {
        }

        default void onShowDialogRequest() {
        }

        default void showDatePicker() {
        }

        default void onGoldPurchaseRequested(String userId, String email) {
        }

        default void onOptionSelected(String action) {
        }
    }

    private Activity activity;
    private final ProgressDialog progressDialog;
    private final DatabaseHelper database;
    private final ActivityCallback api;
    private PaymentCallback callback;
    private UserDetails userDetails;
    private String userToken = "";
    private boolean showProgress = true;
    /** A refresh is under way; another request is dropped until it ends. */
    private boolean busy;

    /**
     * @param progressDialog shown while refreshing, or null for none
     */
    public GoldPaymentPresenter(Activity activity, ProgressDialog progressDialog, DatabaseHelper database,
                                ActivityCallback api) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.database = database;
        this.api = api;
        if (activity instanceof PaymentCallback) {
            this.callback = (PaymentCallback) activity;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public void loadUserDetails(UserDetails userDetails) {
        setUserDetails(userDetails);
    }

    public void init(UserDetails userDetails) {
        setUserDetails(userDetails);
    }

    public void setUserToken(String token) {
        userToken = token == null ? "" : token;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * false clears a refresh left marked as running; setPurchaseInProgress, setRetrying and
     * setRestorePurchase do the same.
     */
    public void setProcessing(boolean processing) {
        busy = processing;
    }

    public void setPurchaseInProgress(boolean inProgress) {
        busy = inProgress;
    }

    public void setRetrying(boolean retrying) {
        busy = retrying;
    }

    public void setRestorePurchase(boolean restore) {
        busy = restore;
    }

    /** Takes the user and refreshes when a purchase is waiting to be verified. */
    public void start(UserDetails userDetails) {
        setUserDetails(userDetails);
        if (!PrefsManager.getInstance(activity).getPendingPurchase(activity).isEmpty()) {
            refresh(false);
        }
    }

    /** Refreshes with the token last given (or the stored one). */
    public void refresh(boolean showProgress) {
        this.showProgress = showProgress;
        refreshWithToken(userToken);
    }

    /**
     * Refreshes the user's Gold plans from the server. A non-empty token is kept and sent; an
     * empty one means the token stored at login.
     */
    public void refreshWithToken(String token) {
        setUserTokenIfGiven(token);
        if (busy || activity == null || userDetails == null) {
            return;
        }
        busy = true;
        if (showProgress && progressDialog != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        final String sentToken = userToken.isEmpty()
                ? PrefsManager.getInstance(activity).getUserToken(activity) : userToken;
        final String uuid = userDetails.getUuID();
        final String deviceId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new BackgroundTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... params) {
                ArrayList plans = api.getGoldMagazines(uuid, "0", sentToken, deviceId);
                if (plans != null && plans.size() > 0) {
                    database.clearMagGold();
                    database.insertGoldMagazines(uuid, plans);
                    ContentValues synced = new ContentValues();
                    synced.put("mag_gold_lst_ad_dt", "" + System.currentTimeMillis() / 1000L);
                    database.updateUserDetails(synced);
                }
                return plans;
            }

            @Override
            protected void onPostExecute(ArrayList plans) {
                busy = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
                report(sentToken, plans);
            }
        }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
    }

    public void processToken(String token) {
        refreshWithToken(token);
    }

    public void storeToken(String token) {
        refreshWithToken(token);
    }

    public void refreshUser(String token) {
        refreshWithToken(token);
    }

    public void refreshUserDetails(String token) {
        refreshWithToken(token);
    }

    public void refreshSubscription(String token) {
        refreshWithToken(token);
    }

    public void verifyPurchase(String token) {
        refreshWithToken(token);
    }

    /** Runs the refresh again, e.g. once a permission request has been answered. */
    public void retryPayment() {
        busy = false;
        refreshWithToken(userToken);
    }

    public void handlePermissionResult() {
        retryPayment();
    }

    public void onPermissionResult() {
        retryPayment();
    }

    private void setUserTokenIfGiven(String token) {
        if (token != null && !token.isEmpty()) {
            userToken = token;
        }
    }

    private void report(String token, ArrayList plans) {
        if (callback == null) {
            return;
        }
        if (plans == null) {
            callback.onErrorOccurred();
            callback.onPaymentStatus("failed", "Could not reach the server");
            return;
        }
        if (database != null) {
            userDetails = database.getUserDetails();
        }
        callback.onUserRefreshed(token);
        boolean gold = plans.size() > 0;
        callback.onPurchaseCompleted(gold ? "1" : "0");
        callback.onPurchaseStatus(gold ? "1" : "0", "");
        if (gold) {
            callback.onGoldRenewSuccess();
            callback.onPaymentComplete("1");
            callback.onPaymentSuccess("gold");
            callback.onPaymentStatus("gold", "Gold is active");
        } else {
            callback.onPaymentCancelled();
            callback.onPaymentStatus("none", "No Gold plan found");
        }
    }
}
