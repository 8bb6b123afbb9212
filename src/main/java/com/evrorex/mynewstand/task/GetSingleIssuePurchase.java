/*
 * Runs on the IntentService worker thread, so the blocking execute() call is allowed. It opens the
 * local database if it is closed and stops early when there is no usable user id. It then sends
 * the user id, platform and device id with the stored token. Every returned issue is written as a
 * purchase row stamped with the current time in seconds.
 */
package com.evrorex.mynewstand.task;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;

import com.evrorex.mynewstand.models.PurchasedMagazineResponse;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserId;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.PrefsManager;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

/**
 * Started after login: fetches the single issues the signed-in user has bought (getuser_issues)
 * and records each one in the purchases table, so the issue lists show them as bought.
 */
public class GetSingleIssuePurchase extends IntentService {

    private static final String TAG = "GetSingleIssuePurchase";

    public GetSingleIssuePurchase() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails user = database.getUserDetails();
        // A user id of "0" is treated like a missing one, so no request is made.
        if (user == null || user.getUserID() == null || user.getUserID().isEmpty() || user.getUserID().equals("0")) {
            return;
        }
        UserId request = new UserId();
        request.setUid(user.getUserID());
        request.setOs("android");
        // ANDROID_ID is what identifies this device to the server as the udid.
        request.setUdid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            PurchasedMagazineResponse response = ApiClientFactory.createUsrMetaApi()
                    .getUserIssues(PrefsManager.getInstance(this).getUserToken(this), request).execute().body();
            // A null body or a missing issue list ends the run with nothing written.
            if (response == null || response.getMsg() == null) {
                return;
            }
            // Seconds since the epoch, shared by both timestamps of every row in this run. For
            // example, 12,345 ms becomes "12".
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            for (PurchasedMagazineResponse.Msg issue : response.getMsg()) {
                database.insertPurchase(issue.getMid(), issue.getIss_id(), "1", now, issue.getIss_name(),
                        issue.getMag_name(), "1", now, user.getUuID(), "1", issue.getImgPath());
            }
        } catch (Exception e) {
            // Any network or database failure is only logged, and the loop stops at that point.
            AppLog.error(TAG, "getuser_issues: " + e);
        }
    }
}
