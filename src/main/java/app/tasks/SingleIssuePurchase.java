/*
 * Records a single-issue Google purchase with the backend and reports the outcome to the launching
 * activity. The constructor derives the device type, device description, referrer and environment,
 * then starts the task on the thread pool with a positional string array. doInBackground reads
 * that array by index for one synchronous Retrofit call, retried once on an exception.
 * onPostExecute logs a purchase analytics event and then passes the Flag, possibly null, to the
 * listener.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Flag;
import com.evrorex.yctbooks.R;

import java.util.HashMap;

import retrofit2.Call;

public class SingleIssuePurchase extends AsyncTask<String, Void, Flag> {

    private SingleIssueListener listener;
    private Activity activity;
    private String productId;
    private String issueId;
    private String magazineName;
    private String issueName;
    private String purchaseToken = "";
    private String signature = "";

    public SingleIssuePurchase(Activity activity, String productId, String user_id, String store_id, String cur_code, String mag_lang, String payment_mode, String magazine_name, String issue_name) {
        // The activity must implement SingleIssueListener, or this cast throws ClassCastException.
        this.listener = (SingleIssueListener) activity;
        this.productId = productId;
        this.issueName = issue_name;
        this.magazineName = magazine_name;
        // issueId holds the cur_code argument and is what the listener receives as the issue id.
        this.issueId = cur_code;
        this.activity = activity;

        String device = "tab";

        // A screen_type resource of "1" sends "mobile"; any other value sends "tab".
        if (activity.getResources().getString(R.string.screen_type)
                .equalsIgnoreCase("1")) {
            device = "mobile";
        } else {
            device = "tab";
        }

        // For example manufacturer "Acme", model "X1" and language "en" give "Acme@@X1#@#en".
        String device_info = Build.MANUFACTURER + "@@" + Build.MODEL + "#@#" + mag_lang;

        SharedPreferences referrals = activity.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = referrals.getString("referrer", "");

        String app_env = "test";

        if (AppConfig.testMode) {
            app_env = "test";
        } else {
            app_env = "live";
        }

        // doInBackground reads this array by position, so reordering it changes what each request
        // field receives; index 8 holds payment_mode.
        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{productId, user_id, store_id, app_env, cur_code, referrer, device, device_info, payment_mode});
    }

    @Override
    protected Flag doInBackground(String... strings) {

        // Despite the variable name, index 8 is the payment mode.
        String referrer = strings[8];

        if (referrer != null && !referrer.isEmpty()) {

        }


        ApiServices services = ApiClientFactory.createServicesApi();

        try {
            // Sends indexes 0 to 7 plus the purchaseToken and signature fields.
            Call<Flag> purchase = services.insertSingleIssuePurchaseGoogle(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7], purchaseToken, signature);
            // A non-success HTTP response yields a null body, which is returned without a retry.
            Flag response = purchase.execute().body();

            return response;
        } catch (Exception e) {
            e.printStackTrace();

            // Retry once
            try {
                // A single retry with the same arguments; a second exception falls through to
                // return null.
                Call<Flag> purchase = services.insertSingleIssuePurchaseGoogle(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7], purchaseToken, signature);
                Flag response = purchase.execute().body();

                return response;
            } catch (Exception e1) {

                e1.printStackTrace();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Flag flag) {
        super.onPostExecute(flag);


        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("OS", "Android");
        eventValue.put("Purchase Type", "Single issue");
        eventValue.put("Frequency", "Once");
        eventValue.put("Magazine Name", magazineName + " & " + issueName);

        // "1" counts as success, any other flag as a server failure, and a null flag as a
        // connectivity failure.
        if (flag != null) {
            if (flag.getFlag().equals("1")) {
                eventValue.put("Action", "Success");
            } else {
                eventValue.put("Reason", "Server failure");
                eventValue.put("Action", "Failure");
            }
        } else {
            eventValue.put("Reason", "Connectivity failure");
            eventValue.put("Action", "Failure");
        }

        // The analytics event is recorded before the listener runs, for success and failure alike.
        CommonUtils.trackPurchase(activity, eventValue);

        if (listener != null) {
            listener.onSingleIssuePurchased(flag, productId, issueId);
        }
    }

    public interface SingleIssueListener {
        void onSingleIssuePurchased(Flag success, String productId, String issueId);
    }
}
