/*
 * Records a gold purchase with the backend off the main thread and reports the server's flag
 * through the abstract onPurchaseResult callback. Constructing an instance starts the work at once
 * on the shared thread pool, so a subclass only has to supply onPurchaseResult. The background
 * step reads the advertising id, picks the test or live endpoint from AppConfig.testMode, and
 * makes one synchronous Retrofit call with a single retry. onPostExecute then runs on the main
 * thread with the parsed Flag or a fallback code.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.AppConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Flag;

import java.io.IOException;

import retrofit2.Call;

public abstract class GoldPurchase {
    /**
     * Sent with the request and handed back to onPurchaseResult when the server returns a flag.
     */
    private String receiptData = "";
    private String orderRef = "";

    public GoldPurchase(final Context context, final String user_id, final String store_id, final String cur_code, final String price, final String mag_lang,
                        final String pay_type, final String subframe, final String subname, final String device_info, final String referrer) {

        // The anonymous task reads the constructor's final parameters directly, so every value it
        // sends is fixed when the instance is created.
        new AsyncTask<String, Void, Flag>() {

            @Override
            protected Flag doInBackground(String... strings) {

                ApiServices api_services = ApiClientFactory.createServicesApi();

                // Resolves to "test" or "live" from AppConfig.testMode; the retry passes this
                // value, while the first attempt passes the matching literal.
                String app_env = "test";

                if (AppConfig.testMode) {
                    app_env = "test";
                } else {
                    app_env = "live";
                }

                String ad_id = "";

                try {
                    if (store_id != null && !store_id.isEmpty()) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AdvertisingIdClient.Info adInfo = null;

                try {
                    // The advertising id lookup blocks, which is why it runs in doInBackground;
                    // any of the caught failures leaves adInfo null.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    // Encountered a recoverable error connecting to Google Play services.
                    e.printStackTrace();
                } catch (IOException e) {
                    // Unrecoverable error connecting to Google Play services.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // When adInfo is null the resulting NullPointerException is caught and ad_id
                    // stays empty, so the purchase is still sent without an advertising id.
                    ad_id = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {

                    Call<Flag> goldPurchase;


                    // testMode selects insertGoldPurchaseTesting; otherwise insertGoldPurchase
                    // gets the same arguments.
                    if (AppConfig.testMode) {
                        goldPurchase = api_services.insertGoldPurchaseTesting(user_id, store_id, cur_code, price, mag_lang, pay_type, subframe, "test", subname, ad_id, device_info, referrer, GoldPurchase.this.receiptData, GoldPurchase.this.orderRef);
                    } else {
                        goldPurchase = api_services.insertGoldPurchase(user_id, store_id, cur_code, price, mag_lang, pay_type, subframe, "live", subname, ad_id, device_info, referrer, GoldPurchase.this.receiptData, GoldPurchase.this.orderRef);
                    }

                    // execute() is synchronous; body() is null for a non-success HTTP response,
                    // and that null is returned as is without a retry.
                    Flag resp = goldPurchase.execute().body();

                    return resp;
                } catch (Exception e1) {
                    e1.printStackTrace();

                    // Retry once
                    try {


                        Call<Flag> goldPurchase;


                        if (AppConfig.testMode) {
                            goldPurchase = api_services.insertGoldPurchaseTesting(user_id, store_id, cur_code, price, mag_lang, pay_type, subframe, app_env, subname, ad_id, device_info, referrer, GoldPurchase.this.receiptData, GoldPurchase.this.orderRef);
                        } else {
                            goldPurchase = api_services.insertGoldPurchase(user_id, store_id, cur_code, price, mag_lang, pay_type, subframe, app_env, subname, ad_id, device_info, referrer, GoldPurchase.this.receiptData, GoldPurchase.this.orderRef);
                        }

                        Flag resp = goldPurchase.execute().body();

                        return resp;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Flag aLong) {
                super.onPostExecute(aLong);

                // A null result, from two exceptions or an empty body, is reported as "-2" with
                // empty receipt and order values.
                if (aLong != null) {
                    onPurchaseResult(aLong.getFlag(), GoldPurchase.this.receiptData, GoldPurchase.this.orderRef);
                } else {
                    onPurchaseResult("-2", "", "");
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{user_id, store_id, cur_code, price, mag_lang, pay_type, subframe, subname, device_info, referrer});
    }

    /**
     * Package-private, so only a subclass declared in app.tasks can override it.
     */
    abstract void onPurchaseResult(String result, String receipt_data, String order_ref);
}
