/*
 * Starts on the shared thread pool as soon as it is constructed, carrying a failed purchase's
 * reason, product id and title into buildReport. buildReport puts them into a query map together
 * with fixed index, event, app and os values and the user's country code, store id and uid.
 * finishReport does nothing beyond the base post-execute step.
 */
package app.tasks;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.evrorex.mynewstand.models.UserDetails;

import java.util.HashMap;

public class FailedPurchaseReporter extends AsyncTask {

    /**
     * Must be non-null before the task runs, because buildReport reads three of its fields.
     */
    private UserDetails user;

    public FailedPurchaseReporter(String reason, String productId, String title, String magId, UserDetails user) {
        this.user = user;

        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{reason, productId, title, magId});
    }

    protected JsonObject buildReport(String... params) {
        JsonObject result = null;

        HashMap<String, String> query = new HashMap<>();
        query.put("index", "failedPurchases");
        query.put("event", "unabletopurchase");
        query.put("reason", params[0]);
        query.put("sku", params[1]);
        query.put("type", params[2]);
        query.put("app", "Newsstand");
        query.put("country", user.getCountry_Code());
        query.put("storeId", user.getStoreID());
        query.put("uid", user.getUuID());
        query.put("device", params[1]);
        query.put("os", "Android");

        return result;
    }

    protected void finishReport(JsonObject result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildReport((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        finishReport((JsonObject) o);
    }
}
