/*
 * Fetches the Android app configuration JSON from the API, parses it and stores it in the local
 * database and in shared preferences. It runs either as a background task or on demand through
 * refreshIfStale, which refreshes only when the stored copy is at least three hours old. Both
 * paths share the "app_config_time" preference: refreshAppConfig writes it in whole seconds and
 * isConfigStale reads it back. The background path writes through whatever preferences
 * setDependencies supplied or an earlier staleness check loaded.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.AppConfigModel;

import java.io.IOException;

import storage.DatabaseHelper;

public class AppConfigLoader extends AsyncTask<Void, Void, Void> {
    private DatabaseHelper database;
    private PrefsManager preferences;
    private Context context;

    public AppConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Opens its own database helper only when none was injected. An empty body or a null parse
     * result returns before anything is cleared, so the previous config and its timestamp stay in
     * place.
     */
    private void refreshAppConfig() throws IOException {
        if (database == null) {
            database = new DatabaseHelper(context);
            database.open();
        }

        ApiServices devClService = ApiClientFactory.createDevClApi();
        String configJson = devClService.getAppConfigAndroid().execute().body().string();
        if (configJson == null || configJson.isEmpty()) {
            return;
        }

        AppConfigParser parser = new AppConfigParser();
        AppConfigModel appConfig = parser.parseConfig(configJson);

        if (appConfig != null) {
            // Whole seconds are stored, matching the arithmetic in isConfigStale.
            preferences.putString("app_config_time", String.valueOf(System.currentTimeMillis() / 1000L));

            database.clearAppConfig();
            database.saveAppConfig(
                    appConfig.getIssues(),
                    appConfig.getMags(),
                    appConfig.getFree_trial(),
                    appConfig.getBanners(),
                    appConfig.getDefault_banner(),
                    appConfig.getHomeTexts(),
                    appConfig.getIssueTexts(),
                    appConfig.getIsTrialAvailable()
            );

            preferences.putString("isFreeTrialAvailable", appConfig.getIsTrialAvailable());
            preferences.putString("isFamilyOfferAvailable", appConfig.getIsOfferAvailable());
            preferences.putString("ver", appConfig.getVer());
            preferences.putString("ver_msg", appConfig.getVer_msg());
            preferences.putString("isGoldOfferAvailable", appConfig.getIsGoldOfferAvailable());
        }
    }

    // The config counts as stale three hours after the last refresh
    private boolean isConfigStale() {
        // Also assigns the preferences field that refreshAppConfig later writes through. For
        // example, with a saved time of 1000 the expiry is 11800: at a current time of 11799 the
        // config is fresh, but at 11800 compareTo returns 0 and it counts as stale. A missing key
        // also counts as stale.
        preferences = PrefsManager.getInstance(context);
        String savedTime = preferences.getStringWithDefault("app_config_time", "");
        if (!savedTime.isEmpty()) {
            long savedTimeSeconds = Long.parseLong(savedTime);
            Long expiryTime = savedTimeSeconds + 10800L;
            Long currentTime = System.currentTimeMillis() / 1000L;
            if (expiryTime.compareTo(currentTime) > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any exception, whether from the network or from parsing, triggers exactly one retry. A
        // second failure is only logged, and the task still ends with null.
        try {
            refreshAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                refreshAppConfig();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Performs the staleness check and any request on the calling thread rather than through the
     * task's executor.
     */
    public void refreshIfStale() throws IOException {
        if (isConfigStale()) {
            refreshAppConfig();
        }
    }

    /**
     * A non-null database passed here skips the lazy open in refreshAppConfig.
     */
    public void setDependencies(DatabaseHelper dbHelper, PrefsManager prefs) {
        this.database = dbHelper;
        this.preferences = prefs;
    }
}
