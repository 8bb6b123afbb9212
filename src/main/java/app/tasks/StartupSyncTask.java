/*
 * Runs startup synchronization in the background. It refreshes app config, categories and
 * languages when they are stale, revalidates a sign-in token for one kind of referral login, and
 * adopts or expires a pending referral user. init must be called before execute, because it
 * supplies the context, the listener (the context itself, cast to SyncListener), preferences and
 * an optional database helper. runSync reads the user row first and runs each step in its own try
 * block, so a failing step is logged and the next one still runs. Items published while a user is
 * logged out reach the listener on the main thread, followed by onFinished.
 */
package app.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.facebook.login.LoginManager;
import com.evrorex.mynewstand.LoginActivity;
import com.evrorex.mynewstand.models.AccentureModel;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.DownloadingList;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import network.VodafoneAPI;
import storage.DatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class StartupSyncTask extends AsyncTask<Void, String, Void> {

    private SyncListener listener;
    private PrefsManager appPrefs;
    private SharedPreferences referralPrefs;
    private UserDetails userDetails;
    private Context context;
    private DatabaseHelper dbHelper;
    private Resources resources;

    public interface SyncListener {
        void onProgress(String[] progress);
        void onFinished();
    }

    /**
     * The context must implement SyncListener, or the cast throws ClassCastException. A null
     * helper is allowed and makes runSync open its own.
     */
    public void init(Context context, DatabaseHelper dbHelper) {
        this.context   = context;
        this.listener    = (SyncListener) context;
        this.referralPrefs  = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        this.appPrefs   = PrefsManager.getInstance(context);
        this.resources   = context.getResources();
        this.dbHelper = dbHelper;
    }

    /**
     * Called from onProgressUpdate on the main thread; each call carries a download URL and its
     * format type.
     */
    protected void notifyProgress(String... progress) {
        super.onProgressUpdate(progress);
        if (listener != null) listener.onProgress(progress);
    }

    protected void notifyFinished(Void unused) {
        super.onPostExecute(unused);
        if (listener != null) listener.onFinished();
    }

    /**
     * Staleness checks and storage belong to AppConfigLoader, which receives the same database and
     * preferences as this task.
     */
    private void loadAppConfig() throws IOException {
        AppConfigLoader loader = new AppConfigLoader(context);
        loader.setDependencies(dbHelper, appPrefs);
        loader.refreshIfStale();
    }

    /**
     * The fetch is skipped for three hours (10800 seconds) after the last stored time. With a last
     * time of 1000, a start at 11799 returns early and one at 11800 fetches. The time is saved
     * only after a non-empty result, so a failed or empty fetch retries on the next start. A
     * non-numeric stored time throws, and runSync then skips the step.
     */
    private void syncCategories() throws IOException {
        String lastCategoryTime = appPrefs.getStringWithDefault("category_time", "");
        if (!lastCategoryTime.isEmpty()) {
            Long currentTime = (System.currentTimeMillis() / 1000);
            Long lastTime = Long.parseLong(lastCategoryTime) + (3 * 60 * 60);
            if (lastTime.compareTo(currentTime) > 0) {
                return;
            }
        }
        List<Category> categoryList = ApiClientFactory
                .createMagServicesApi()
                .getCategories()
                .execute()
                .body();

        if (categoryList != null && categoryList.size() > 0) {
            dbHelper.insertCategories("1", categoryList);
            appPrefs.putString("category_time", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    /**
     * Follows the same scheme as syncCategories with a 24-hour window (86400 seconds). Sorting
     * uses natural order, so the returned items must be Comparable.
     */
    private void syncLanguages() throws IOException {
        String lastLanguageTime = appPrefs.getStringWithDefault("language_time", "");
        if (!lastLanguageTime.isEmpty()) {
            Long currentTime = (System.currentTimeMillis() / 1000);
            Long lastTime = Long.parseLong(lastLanguageTime) + (24 * 60 * 60);
            if (lastTime.compareTo(currentTime) > 0) {
                return;
            }
        }
        List languageList = ApiClientFactory
                .createMagServicesApi2()
                .getLanguage()
                .execute()
                .body();

        if (languageList != null && languageList.size() > 0) {
            Collections.sort(languageList);
            dbHelper.insertLanguages(languageList);
            // With no stored selection, both the store language and its first-time copy are set to
            // the all-languages clause; an existing selection is instead converted to clause form.
            if (appPrefs.getStringOrEmpty("store_language").equals("")) {
                appPrefs.putString("store_language_first_time", "mag_lang='All'");
                appPrefs.putString("store_language", "mag_lang='All'");
            } else {
                updateStoreLanguage();
            }
            appPrefs.putString("language_time", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }

    // Converts a plain comma separated language list into mag_lang='..' clauses
    private void updateStoreLanguage() {
        // Values that already contain mag_lang are left alone. Otherwise empty entries are
        // skipped, and entries containing a quote lose their first and last character. Example:
        // the list 'en',fr becomes mag_lang='en',mag_lang='fr' once the trailing comma is cut.
        String newStoreLanguage = "";
        String storeLanguage = "" + appPrefs.getStringWithDefault("store_language", "mag_lang='All'");
        if (!storeLanguage.contains("mag_lang")) {
            appPrefs.putString("store_language_first_time", "mag_lang='All'");

            if (!storeLanguage.equals("mag_lang='All'")) {
                String[] storeLanguageArray = storeLanguage.split(",");
                if (storeLanguageArray != null && storeLanguageArray.length > 0) {
                    for (int i = 0; i < storeLanguageArray.length; i++) {
                        String tempLang = storeLanguageArray[i];
                        if (tempLang != null && tempLang.length() > 0) {
                            if (storeLanguageArray[i].toString().contains("'")) {
                                String language = storeLanguageArray[i];
                                tempLang = language.substring(1, language.length() - 1);
                                newStoreLanguage += "mag_lang='" + tempLang + "',";
                            } else {
                                newStoreLanguage += "mag_lang='" + storeLanguageArray[i] + "',";
                            }
                        }
                    }
                    appPrefs.putString("store_language", newStoreLanguage.substring(0, newStoreLanguage.length() - 1));
                }
            }
        }
    }

    /**
     * The is_fb_usr code selects which social sign-out runs. 1 logs out of the Facebook SDK
     * session; 2 clears web session cookies and the access token of a twitter4j client built from
     * the login screen's keys. Any other code goes straight to clearing local data.
     */
    private void logoutUser() {
        if (userDetails.getIsFBUser().equals("1")) {
            LoginManager.getInstance().logOut();
        } else if (userDetails.getIsFBUser().equals("2")) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(LoginActivity.twitterConsumerKey);
            builder.setOAuthConsumerSecret(LoginActivity.twitterConsumerSecret);
            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            Twitter twitter = factory.getInstance();

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            twitter.setOAuthAccessToken(null);
        }

        // Identity fields are blanked, and the last-added markers for bookmarks, favourites,
        // purchases, subscriptions and gold are reset to 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", "");
        contentValues.put("user_id", "");
        contentValues.put("is_publisher", "");
        contentValues.put("lib_usr_id", "");
        contentValues.put("is_fb_usr", "");
        contentValues.put("usr_f_name", "");
        contentValues.put("usr_email", "");
        contentValues.put("usr_img", "");
        contentValues.put("bookmark_lst_ad_dt", "0");
        contentValues.put("fav_lst_ad_dt", "0");
        contentValues.put("pur_lst_ad_dt", "0");
        contentValues.put("sub_lst_ad_dt", "0");
        contentValues.put("mag_gold_lst_ad_dt", "0");
        contentValues.put("is_new_user", "0");
        // The age rating kept after logout comes from the referral preferences when set there, and
        // otherwise is the user's current rating. The parental-control flag is true only when that
        // value is 8.
        String referrerAgeLimit = referralPrefs.getString("referrer_age_limit", "");
        if (referrerAgeLimit == null || referrerAgeLimit.isEmpty()) {
            if (!userDetails.getAgeRating().equals("8")) {
                referrerAgeLimit = userDetails.getAgeRating();
            } else {
                referrerAgeLimit = "8";
            }
        }
        contentValues.put("age_rating", referrerAgeLimit);
        contentValues.put("age_block", referralPrefs.getString("referrer_age_block", "0"));
        appPrefs.putString("parental_age", referrerAgeLimit);
        appPrefs.setFlag("selected_parental_control", referrerAgeLimit.equals("8") ? true : false);
        dbHelper.updateUserDetails(contentValues);

        // The per-user tables are cleared only after the user row has been reset.
        dbHelper.clearBookmarks();
        dbHelper.clearFavourites();
        dbHelper.clearSubscriptions();
        dbHelper.clearPurchases();
        dbHelper.clearMagGold();
        dbHelper.clearReadingHistory();
        dbHelper.resetLibraryDownloads();
        dbHelper.clearBookmarks();
        dbHelper.clearDownloads();

        appPrefs.setFlag("selected_parental_control", referrerAgeLimit.equals("8") ? true : false);
        appPrefs.putString("parental_age", referrerAgeLimit);

        // Preferences end in a signed-out state: login 1, uid and uuid 0, and an empty email.
        appPrefs.putInt("login", 1);
        appPrefs.putString("uid", "0");
        appPrefs.putString("uuid", "0");
        appPrefs.putString("email", "");
        appPrefs.putString("isNewUser", "0");
    }

    private void checkAccentureValidity() throws IOException {
        String splogin = referralPrefs.getString("referrer", "");
        // Runs only when the stored referrer contains splogin, lacks the other marker tested on
        // this line, and the stored expiry in seconds has passed. A missing expiry reads as 0, so
        // the first check always runs.
        if (splogin.contains("splogin") && !splogin.contains("vodafone") && ((System.currentTimeMillis() / 1000) > referralPrefs.getLong("accentureExpiryTime", 0))) {
            // Device type is mobile when the screen_type resource is 1 and tablet otherwise; the
            // value passed as uuid is the user id.
            String deviceType = resources.getString(R.string.screen_type).equals("1") ? "mobile" : "tablet";
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            String refreshToken = referralPrefs.getString("accentureToken", "");
            String uuid = userDetails.getUserID();

            AccentureModel accentureModel = ApiClientFactory
                    .createServicesApi()
                    .accentureUserValidityCheck(refreshToken, uuid, "android", deviceType, deviceName, splogin)
                    .execute()
                    .body();

            if (accentureModel != null) {
                String failureTitle = accentureModel.getFailuretitle();
                String failureMessage = accentureModel.getFailuremessage();
                // An empty or 0 refresh token ends the session: the user is logged out, and each
                // item still in the downloading list is published to the listener.
                if (accentureModel.getRefresh_token().isEmpty() || accentureModel.getRefresh_token().equals("0")) {
                    logoutUser();
                    ArrayList<DownloadingList> downloadingArrayList = dbHelper.getDownloadingList();
                    if (downloadingArrayList != null && downloadingArrayList.size() > 0) {
                        for (DownloadingList downloadList : downloadingArrayList) {
                            publishProgress(downloadList.getUrl(), downloadList.getFormatType());
                        }
                    }
                }
                // Failure text is stored only when both the title and the message are non-empty.
                if (failureMessage != null && !failureMessage.isEmpty() && failureTitle != null && !failureTitle.isEmpty()) {
                    appPrefs.putString("splogin_message", failureMessage);
                    appPrefs.putString("splogin_title", failureTitle);
                }
                // Expiry and token are saved for every non-null response, including the logged-out
                // case, so the next check waits for the new expiry. A non-numeric expiry throws
                // before anything is saved, and commit writes synchronously on this background
                // thread.
                SharedPreferences.Editor editor = referralPrefs.edit();
                editor.putLong("accentureExpiryTime", Long.parseLong(accentureModel.getExpires()));
                editor.putString("accentureToken", accentureModel.getRefresh_token());
                editor.commit();
                if (splogin.contains("splogin") && splogin.contains("tcs")) {
                    appPrefs.putLong("smartzone_valdity", Long.parseLong(accentureModel.getExpires()));
                }
            }
        }
    }

    private void checkVodafoneUser() {
        // Acts only for referral installs reported by CommonUtils, and only while a pending
        // referral id is stored and no user is logged in (user id null, empty or 0).
        if (CommonUtils.isVodafoneReferral(context)) {
            String vodaId = appPrefs.getStringWithDefault("vodafone_uid", "");
            if (vodaId != null && !vodaId.isEmpty() && (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))) {
                String vodaUuid = appPrefs.getStringWithDefault("vodafone_uuid", "");
                VodafoneAPI vodafoneAPI = new VodafoneAPI(context);
                ArrayList uid = vodafoneAPI.fetchSubscriptions(vodaUuid, "0", PrefsManager.getInstance(context).getUserToken(context), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                // A non-empty subscription list promotes the pending ids to the signed-in user in
                // both preferences and the user row, then replaces all stored subscriptions with
                // the fetched ones.
                if (uid != null && uid.size() > 0) {
                    PrefsManager.getInstance(context).putString("uid", vodaId);
                    PrefsManager.getInstance(context).putString("uuid", vodaUuid);
                    PrefsManager.getInstance(context).putString("email", "");
                    PrefsManager.getInstance(context).putString("isNewUser", "1");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_id", vodaId);
                    contentValues.put("uuid", vodaUuid);
                    dbHelper.updateUserDetails(contentValues);
                    dbHelper.clearSubscriptions();
                    dbHelper.insertSubscribedMagazines(uid);
                } else {
                    // A pending Vodafone login is dropped after five hours
                    String regTime = appPrefs.getStringWithDefault("vodafone_time", "");
                    // Example: for a login registered at 1000, the pending ids are cleared on any
                    // start after 19000 seconds. With no stored time, the ids are cleared at once
                    // and the time key is left as it is.
                    if (regTime != null && !regTime.isEmpty()) {
                        long regTimem = Long.parseLong(regTime);
                        if (((System.currentTimeMillis() / 1000) - regTimem) > (5 * 60 * 60)) {
                            appPrefs.putString("vodafone_uid", "");
                            appPrefs.putString("vodafone_uuid", "");
                            appPrefs.putString("vodafone_time", "");
                        }
                    } else {
                        appPrefs.putString("vodafone_uid", "");
                        appPrefs.putString("vodafone_uuid", "");
                    }
                }
            }
        }
    }

    protected Void runSync(Void... voids) {

        // A helper passed to init is used as is; only a missing one is created and opened here.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            dbHelper.open();
        }

        // User details are read once before the steps. logoutUser, the token check and the
        // referral check all use this snapshot, even after logoutUser changes the stored row.
        userDetails = dbHelper.getUserDetails();

        // Each step has its own catch, so a network failure in syncCategories, for example, still
        // lets syncLanguages and the later checks run; errors are only printed.
        try {
            loadAppConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            syncCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            syncLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            checkAccentureValidity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            checkVodafoneUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runSync(voids);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPostExecute(Void unused) {
        notifyFinished(unused);
    }
}
