/*
 * Keeps currency rates in the local database no more than a day old. The constructor decides
 * whether to run: if the stored fetch time is missing or at least 24 hours old, it starts the
 * task, which downloads the rates, stores them and records the time. Otherwise it tells the
 * listener at once. The listener is also told after every run, even when both download attempts
 * fail.
 */
package com.evrorex.mynewstand.task;

import android.content.Context;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Forex;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.io.IOException;
import java.util.List;

public class ForexTask extends BackgroundTask {

    public interface ForexCallback {
        void onForexUpdated();
    }

    private Context context;
    private PrefsManager prefs;
    private ForexCallback listener;
    private DatabaseHelper database;

    /**
     * The context must implement ForexCallback or the cast throws. Callers must not execute the
     * task again, since the constructor may already have started it.
     */
    public ForexTask(Context context, DatabaseHelper databaseHelper) {
        this.context = context;
        this.database = databaseHelper;
        listener = (ForexCallback) context;

        prefs = PrefsManager.getInstance(context);
        String value = prefs.getStringWithDefault("forex_time", "");
        if (!value.isEmpty()) {
            Long getTime = System.currentTimeMillis() / 1000;
            // forex_time holds epoch seconds, and 86400 are added. Example: a stored 1000 with now
            // at 87400 gives 87400, which is not greater, so it fetches; with now at 87399 it
            // skips.
            Long cal = Long.parseLong(value) + (24 * (60 * 60));
            if (!(cal.compareTo(getTime) > 0)) {
                executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                if (listener != null) listener.onForexUpdated();
            }
        } else {
            executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[]{});
        }
    }

    private void fetchAndStoreRates() throws IOException {
        if (database == null) {
            database = new DatabaseHelper(context);
            database.open();
        }
        ApiServices devClApi = ApiClientFactory.createDevClApi();
        List<Forex> body = devClApi.getForexRates().execute().body();
        // The time is saved only when rates came back, so an empty list leaves the next
        // construction fetching again.
        if (body.size() > 0) {
            prefs.putString("forex_time", "" + System.currentTimeMillis() / 1000);
            database.insertForexRates(body, CommonUtils.currentTimeMillis());
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchWithRetry((Void[]) params);
    }

    /** Attempts once; if it fails, retries once. */

    protected Void fetchWithRetry(Void... params) {
        try {
            fetchAndStoreRates();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fetchAndStoreRates();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /** Delivers the result to the listener. */
    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread once fetchWithRetry returns, whatever its outcome.
        onRatesFetched((Void) result);
    }

    protected void onRatesFetched(Void v) {
        super.onPostExecute(v);
        if (listener != null) listener.onForexUpdated();
    }
}
