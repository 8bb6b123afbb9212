/*
 * Records a magazine subscription purchase with the backend and reports the result to the
 * launching activity. The constructor collects the referrer, device type and device description,
 * then startPurchase runs an anonymous task on the thread pool with a fifteen-entry positional
 * string array. The task makes one synchronous Retrofit call, retried once on an exception, and
 * onPostExecute logs a purchase analytics event labelled with the plan's frequency before passing
 * the Flag, possibly null, to the listener.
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

public class SubscriptionPurchase {

    private Activity activity;
    private String magazineName;
    private SubscriptionListener listener;
    private String subscriptionId;
    private String frequencyCode;

    public SubscriptionPurchase(Activity activity, String user_id, String store_id, String cur_code,
                                String price, String discount, String order_ref, final String payment_mode,
                                String mag_lang, String subframe, String subname, String payment_id, String extra_info, String magazineName) {

        this.activity = activity;
        this.magazineName = magazineName;
        // The cur_code argument doubles as the frequency code that selects the analytics label.
        this.frequencyCode = cur_code;

        SharedPreferences referrals = activity.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrer = referrals.getString("referrer", "");

        String device = "tab";

        if (activity.getResources().getString(R.string.screen_type)
                .equalsIgnoreCase("1")) {
            device = "mobile";
        } else {
            device = "tab";
        }

        // Appends payment_id after the model, for example "Acme@@X1#@#" followed by the payment
        // id.
        String device_info = Build.MANUFACTURER + "@@" + Build.MODEL + "#@#" + payment_id;

        // The payment_mode argument is what the listener later receives as the subscription id.
        this.subscriptionId = payment_mode;

        // The activity must implement SubscriptionListener, or this cast throws
        // ClassCastException.
        listener = (SubscriptionListener) activity;

        startPurchase(user_id, store_id, cur_code, price, discount, order_ref, payment_mode,
                mag_lang, subframe, subname, referrer, device, device_info, extra_info);
    }

    private void startPurchase(String user_id, String store_id, String cur_code, String price, String discount,
                               String order_ref, String payment_mode, String mag_lang, String subframe, String subname,
                               String referrer, String device, String device_info, String extra_info) {

        String app_env = "test";

        if (AppConfig.testMode) {
            app_env = "test";
        } else {
            app_env = "live";
        }

        // The task reads the array by index: 0 user_id, 5 app_env, 7 payment_mode, 11 referrer, 12
        // device, 13 device_info and 14 extra_info, so the order at the execute call must stay
        // matched.
        new AsyncTask<String, Void, Flag>() {

            @Override
            protected Flag doInBackground(String... strings) {
                // Index 14 is the extra_info argument.
                String value = strings[14];

                if (value != null && !value.isEmpty()) {

                }

                ApiServices services = ApiClientFactory.createServicesApi();

                try {
                    // Indexes 0 to 13 are sent in array order, followed by two empty strings.
                    Call<Flag> purchase = services.insertPurchaseNew_new(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7], strings[8], strings[9], strings[10], strings[11], strings[12], strings[13], "", "");
                    // A non-success HTTP response gives a null body, which is returned without a
                    // retry.
                    Flag f = purchase.execute().body();

                    return f;
                } catch (Exception e) {
                    e.printStackTrace();

                    // Retry once
                    try {

                        // A single retry with identical arguments; a second exception falls
                        // through to return null.
                        Call<Flag> purchase = services.insertPurchaseNew_new(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5], strings[6], strings[7], strings[8], strings[9], strings[10], strings[11], strings[12], strings[13], "", "");
                        Flag f = purchase.execute().body();

                        return f;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Flag aLong) {
                super.onPostExecute(aLong);

                HashMap<String, String> eventValue = new HashMap<String, String>();
                eventValue.put("OS", "Android");
                eventValue.put("Purchase Type", "Magazine Subscription");
                eventValue.put("Magazine Name", magazineName);

                // Codes 6, 5, 4 and 2 map to the year, six-month, three-month and one-month
                // labels; any other code adds no frequency entry.
                if (frequencyCode.equals("6")) {
                    eventValue.put("Frequency ", activity.getResources().getString(R.string.one_year));
                } else if (frequencyCode.equals("5")) {
                    eventValue.put("Frequency ", activity.getResources().getString(R.string.six_months));
                } else if (frequencyCode.equals("4")) {
                    eventValue.put("Frequency ", activity.getResources().getString(R.string.three_months));
                } else if (frequencyCode.equals("2")) {
                    eventValue.put("Frequency ", activity.getResources().getString(R.string.one_month));
                }



                // "1" counts as success, any other flag as a server failure, and a null flag as a
                // connectivity failure.
                if (aLong != null) {
                    if (aLong.getFlag().equals("1")) {
                        eventValue.put("Action", "Success");
                    } else {
                        eventValue.put("Reason", "Server failure");
                        eventValue.put("Action", "Failure");
                    }
                } else {
                    eventValue.put("Reason", "Connectivity failure");
                    eventValue.put("Action", "Failure");
                }

                CommonUtils.trackPurchase(activity, eventValue);

                // Runs after the analytics event is recorded, so tracking happens even when the
                // purchase failed.
                if (listener != null) {
                    listener.onSubscriptionPurchased(aLong, subscriptionId);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user_id, store_id, cur_code, price, discount, app_env, order_ref, payment_mode, mag_lang, subframe, subname, referrer, device, device_info, extra_info});
    }

    public interface SubscriptionListener {
        void onSubscriptionPurchased(Flag success, String subscription_id);
    }
}
