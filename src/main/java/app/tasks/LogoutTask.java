/*
 * Logs the current user out on a background thread. It wipes the stored user row and synced
 * tables, resets preference flags and the stored token, signs out of the social login used, and
 * hands unfinished downloads back to the download service. performLogout loads the user details
 * into a field before clearUserData runs, because clearUserData reads it. Each pending download is
 * published as progress, and startDownloads turns it into a DownloadService start on the main
 * thread. onLogoutComplete then repeats the Facebook sign-out for Facebook users, sets the login
 * flag and tracks a logout event.
 */
package app.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.DownloadService;
import com.evrorex.mynewstand.LoginActivity;
import com.evrorex.mynewstand.models.DownloadingList;
import com.evrorex.mynewstand.models.UserDetails;
import com.facebook.login.LoginManager;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LogoutTask extends AsyncTask {

    private Context context;
    DatabaseHelper dbHelper;
    /**
     * Loaded in performLogout; clearUserData and onLogoutComplete both read this copy, taken
     * before the stored row is blanked.
     */
    private UserDetails userDetails;

    public LogoutTask(Context context) {
        this.context = context;
    }

    private void clearUserData() {
        // Keys are column names of the user details row: text fields are blanked and the
        // last-added markers reset to "0".
        ContentValues values = new ContentValues();
        values.put("uuid", "");
        values.put("user_id", "");
        values.put("is_publisher", "");
        values.put("lib_usr_id", "");
        values.put("is_fb_usr", "");
        values.put("usr_f_name", "");
        values.put("usr_email", "");
        values.put("usr_img", "");
        values.put("bookmark_lst_ad_dt", "0");
        values.put("fav_lst_ad_dt", "0");
        values.put("pur_lst_ad_dt", "0");
        values.put("sub_lst_ad_dt", "0");
        values.put("mag_gold_lst_ad_dt", "0");
        values.put("is_new_user", "0");
        values.put("nick_name", "");
        values.put("profile_pic_url", "");

        // Restore the referral parental control values
        SharedPreferences referralPrefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        String referrerAgeLimit = referralPrefs.getString("referrer_age_limit", "8");
        // Falls back to 8 (all ages) when no referrer limit is stored or it is not below the user's own rating
        if (referrerAgeLimit == null || (!userDetails.getAgeRating().isEmpty() && Integer.valueOf(referrerAgeLimit) >= Integer.valueOf(userDetails.getAgeRating()))) {
            referrerAgeLimit = "8";
        }
        // Examples: a stored limit "12" with user rating "16" keeps "12"; "18" with "16" becomes
        // "8"; an empty user rating keeps the stored limit unchanged.
        values.put("age_rating", referrerAgeLimit);
        values.put("age_block", referralPrefs.getString("referrer_age_block", "0"));
        PrefsManager.getInstance(context).putString("parental_age", referrerAgeLimit);
        // The parental-control flag is set only when the resulting limit is exactly "8".
        PrefsManager.getInstance(context).setFlag("selected_parental_control", referrerAgeLimit.equals("8"));

        // The user row is updated before the per-feature tables are cleared; an exception anywhere
        // in this method reaches performLogout's catch and skips every later step.
        dbHelper.updateUserDetails(values);
        dbHelper.clearFavourites();
        dbHelper.clearBookmarks();
        dbHelper.clearPurchases();
        dbHelper.clearSubscriptions();
        dbHelper.clearMagGold();
        dbHelper.clearClips();
        dbHelper.resetLibraryDownloads();
        dbHelper.clearArticles();
        dbHelper.clearReadingHistory();
        dbHelper.clearFollowedTopics();
        // The login preference is set to 1 here and again in onLogoutComplete.
        PrefsManager.getInstance(context).putInt("login", 1);
        PrefsManager.getInstance(context).putString("uid", "0");
        PrefsManager.getInstance(context).putString("uuid", "0");
        PrefsManager.getInstance(context).putString("email", "");
        PrefsManager.getInstance(context).putString("isNewUser", "0");
        // Clear the stored token
        SharedPreferences preference = context.getSharedPreferences("usersync", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_editor = preference.edit();
        pref_editor.putString("MGZ_TKN", "");
        // commit() writes synchronously and returns only once stored; this runs on the worker
        // thread.
        pref_editor.commit();

        String date = "";
        // All seven last-update markers receive the same empty string.
        PrefsManager.getInstance(context).setFavLud(date);
        PrefsManager.getInstance(context).setBookmarkLud(date);
        PrefsManager.getInstance(context).setClipsLud(date);
        PrefsManager.getInstance(context).setArticleLud(date);
        PrefsManager.getInstance(context).setSingleIssueLud(date);
        PrefsManager.getInstance(context).setMagSubscriptionLud(date);
        PrefsManager.getInstance(context).setGoldLud(date);
    }

    protected Void performLogout(Void... params) {
        try {
            dbHelper = new DatabaseHelper(context);
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.open();
            }
            // Must come before clearUserData, which reads the age rating from this object.
            userDetails = dbHelper.getUserDetails();

            clearUserData();

            // "1" signs out of the Facebook login SDK; "2" builds a Twitter client from the login
            // screen's consumer settings, removes WebView session cookies and drops its access
            // token. The value comes from the details loaded before clearUserData blanked the
            // stored flag, so it reflects the user being logged out.
            if (userDetails.getIsFBUser().equals("1")) {
                LoginManager.getInstance().logOut();
            } else if (userDetails.getIsFBUser().equals("2")) {
                Configuration conf = new ConfigurationBuilder()
                        .setOAuthConsumerKey(LoginActivity.twitterConsumerKey)
                        .setOAuthConsumerSecret(LoginActivity.twitterConsumerSecret)
                        .build();
                Twitter twitter = new TwitterFactory(conf).getInstance();
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                twitter.setOAuthAccessToken(null);
            }

            // Each unfinished download goes out as a (url, format type) pair through
            // publishProgress, so startDownloads runs once per download on the main thread.
            ArrayList<DownloadingList> downloadList = dbHelper.getDownloadingList();
            if (downloadList != null && downloadList.size() > 0) {
                for (DownloadingList download : downloadList) {
                    publishProgress(new String[]{download.getUrl(), download.getFormatType()});
                }
            }

            // This Facebook logout runs for every user, whatever the login type.
            LoginManager.getInstance().logOut();
            PrefsManager.getInstance(context).putString("community_user_image", "");
            PrefsManager.getInstance(context).putString("fbId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onLogoutComplete(Void result) {
        super.onPostExecute(result);
        // The null checks cover the case where performLogout failed before or while loading the
        // details.
        if (userDetails != null && userDetails.getIsFBUser() != null && userDetails.getIsFBUser().equals("1")) {
            LoginManager.getInstance().logOut();
            PrefsManager.getInstance(context).putInt("fblogout", 2);
        }

        PrefsManager.getInstance(context).putInt("login", 1);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("OS", "Android");
        // Tracks a logout event whose only property is OS set to Android.
        CommonUtils.trackLogout(context, properties);
    }

    protected void startDownloads(String... values) {
        super.onProgressUpdate(values);
        if (values != null && values.length > 0) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("com.talvarex.evrorex.IDownloadService");
            intent.putExtra("type", 4);
            intent.putExtra("url", values[0]);
            // values[1] is the format type and must be present once the array is non-empty; "1" in
            // any case marks a bulk download.
            if (values[1].equalsIgnoreCase("1")) {
                intent.putExtra("bulk_download", true);
            } else {
                intent.putExtra("bulk_download", false);
            }
            context.startService(intent);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return performLogout();
    }

    @Override
    protected void onPostExecute(Object o) {
        onLogoutComplete((Void) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        startDownloads((String[]) values);
    }
}
