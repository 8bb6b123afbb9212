/*
 * Asks the user-metadata API for a sync check on a background thread and applies the reply.
 * performCheckSync gathers user IDs from the local database, plus the device ID, auth token,
 * country code, language, time zone, current time and notification settings, into one GetSync
 * request. It stores any nickname or profile picture the server returns and then acts on the
 * status: it may store a new user token, clear the stored token, or clear the version stamps that
 * BackgroundSyncTask compares. notifyListener hands the response, or null on any failure, to the
 * callback on the main thread.
 */
package com.evrorex.mynewstand.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.CheckSyncResponse;
import com.evrorex.mynewstand.models.GetLiveNotification;
import com.evrorex.mynewstand.models.GetSync;
import com.evrorex.mynewstand.models.UserDetails;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CheckSyncTask extends BackgroundTask {

    public interface SyncCallback {
        /**
         * Receives null when the request failed or any step threw.
         */
        void onSyncComplete(CheckSyncResponse result, String userToken);
    }

    private Context appContext;
    private SyncCallback listener;
    private String latestUserToken;
    DatabaseHelper database;

    /**
     * Opens a helper at construction; performCheckSync opens a second one for user details and
     * falls back to this one.
     */
    public CheckSyncTask(Context context, SyncCallback callback) {
        this.appContext = context;
        this.listener = callback;
        database = new DatabaseHelper(appContext);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return performCheckSync((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyListener((CheckSyncResponse) result);
    }

    protected CheckSyncResponse performCheckSync(Void... params) {

        ApiServices usrMetaApi = ApiClientFactory.createUsrMetaApi();

        try {
            DatabaseHelper userDatabase = new DatabaseHelper(appContext);
            if (!userDatabase.getDatabase().isOpen()) {
                userDatabase.open();
            }

            UserDetails userDetails = userDatabase.getUserDetails();

            String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String appNm = Build.MANUFACTURER;
            String model = Build.MODEL;

            // Both stay "0" unless the stored user has a non-empty uuid; the user ID is then taken
            // from the same record.
            String uuid = "0";
            String userId = "0";
            if (userDetails != null) {
                if (userDetails.getUuID() != null && !userDetails.getUuID().isEmpty()) {
                    uuid = userDetails.getUuID();
                    userId = userDetails.getUserID();
                }
            }

            List<String> unauthUids = new ArrayList<>();
            // Defaults to "0" when no token is stored. It is passed to checkSync both on its own
            // and inside the request.
            String authToken = PrefsManager.getInstance(appContext).getStringWithDefault("auth_token", "0");

            String tzValClient = TimeZone.getDefault().getID();
            tzValClient = java.util.TimeZone.getTimeZone(tzValClient).getID();

            String crtyCd;
            // When the first helper found no user, the constructor's helper is asked. A null from
            // it too throws on the next use and ends in the outer catch, which returns null.
            if (userDetails == null) {
                userDetails = database.getUserDetails();
            }

            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("") && !userDetails.getUuID().equals("0")) {
                userDetails.getUuID();
            }

            crtyCd = userDetails.getCountry_Code();

            String lang = Locale.getDefault().getLanguage();
            if (lang == null || lang.equals("")) {
                lang = "en";
            }

            // Both values are seconds since the epoch; the GMT calendar does not change
            // getTimeInMillis, so both carry the current time.
            String uts = "" + System.currentTimeMillis() / 1000L;
            long utsCln = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L;
            String utsUTC = "" + utsCln;

            String hrs_24 = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00";

            ArrayList<GetLiveNotification> notifications = database.getLiveNotifications();

            // Defaults sent when no notification row is stored. Each is replaced by the first
            // row's value when that value is non-empty.
            String is_bckn = "1";
            String restful_notification = "1";
            String test_mode = "1,1,1,1";
            String show_test;

            if (notifications.size() > 0) {
                if (notifications.get(0).getBn() != null && !notifications.get(0).getBn().equals("")) {
                    is_bckn = notifications.get(0).getBn();
                }
                if (notifications.get(0).getLimit() != null && !notifications.get(0).getLimit().equals("")) {
                    restful_notification = notifications.get(0).getLimit();
                }
                if (notifications.get(0).getSel() != null && !notifications.get(0).getSel().equals("")) {
                    test_mode = notifications.get(0).getSel();
                }
            }
            if (notifications.size() > 0 && notifications.get(0).getTime() != null && !notifications.get(0).getTime().equals("")) {
                show_test = notifications.get(0).getTime();
            } else {
                // Each local hour of the day, formatted as its GMT hour in quotes
                String[] arrValInTimeZ = hrs_24.split(",");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arrValInTimeZ.length; i++) {
                    String newT = "" + arrValInTimeZ[i];
                    // setHours sets the hour in the device's time zone on today's date and keeps
                    // the current minutes. Example: in a zone two hours ahead of GMT, "01" formats
                    // as "23" and "02" as "00".
                    Date android_date = new Date();
                    int hour = Integer.parseInt(newT);
                    android_date.setHours(hour);
                    SimpleDateFormat gmtHourFormat = new SimpleDateFormat("HH");
                    TimeZone gmt = TimeZone.getTimeZone("GMT");
                    gmtHourFormat.setTimeZone(gmt);
                    String append_str_new = "\"".concat(gmtHourFormat.format(android_date)).concat("\"");
                    sb.append(append_str_new);
                    sb.append(",");
                }
                show_test = sb.toString();
                // Drops the trailing comma, leaving 24 quoted hours joined by commas.
                show_test = show_test.substring(0, show_test.length() - 1);
            }

            try {
                // Stores the CleverTap ID in preferences. Any failure is printed and skipped, so
                // the sync still goes ahead.
                CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(appContext.getApplicationContext());
                PrefsManager.getInstance(appContext).putString("clevertapID", clevertapDefaultInstance.getCleverTapID());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String app_version = null;
            try {
                PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                app_version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The version name is read again here; a NameNotFoundException from this call goes to
            // the outer catch, and the method returns null.
            GetSync cs = new GetSync(uuid, userId, androidId, "android", "1", authToken, crtyCd, lang, tzValClient, uts, utsUTC, show_test, restful_notification, test_mode, is_bckn, appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);

            // Blocking call on the worker thread. A null body skips all handling and returns null.
            CheckSyncResponse checkSyncResponse = usrMetaApi.checkSync(authToken, cs).execute().body();
            if (checkSyncResponse != null) {
                ContentValues values = new ContentValues();
                if (checkSyncResponse.getNickname() != null && !checkSyncResponse.getNickname().equalsIgnoreCase("")) {
                    values.put("nick_name", checkSyncResponse.getNickname());
                }
                if (checkSyncResponse.getMsg() != null &&
                        checkSyncResponse.getMsg().getProfile_path() != null && !checkSyncResponse.getMsg().getProfile_path().equalsIgnoreCase("")) {
                    values.put("profile_pic_url", checkSyncResponse.getMsg().getProfile_path());
                }

                if (database == null) {
                    database = new DatabaseHelper(appContext);
                    database.open();
                }
                // User details are updated only when the server sent a nickname or a profile path.
                if (values.size() > 0) database.updateUserDetails(values);
                // Success and Refresh match case-insensitively, Logout and Failure only exactly. A
                // null status throws, and the method returns null even though user details may
                // already be updated.
                if (checkSyncResponse.getStatus().equalsIgnoreCase("Success") || checkSyncResponse.getStatus().equalsIgnoreCase("Refresh")) {
                    if (checkSyncResponse.getStatus().equalsIgnoreCase("Refresh")) {
                        latestUserToken = checkSyncResponse.getUser_token();
                        // An empty or missing token leaves the stored MGZ_TKN unchanged.
                        if (latestUserToken != null && !latestUserToken.equalsIgnoreCase("")) {
                            SharedPreferences preferences = appContext.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("MGZ_TKN", latestUserToken);
                            editor.commit();
                        }
                    }
                } else if (checkSyncResponse.getStatus().equals("Logout")) {
                    SharedPreferences preferences = appContext.getSharedPreferences("usersync", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Clears the token by storing an empty string, not by removing the key.
                    editor.putString("MGZ_TKN", "");
                    editor.commit();
                } else if (checkSyncResponse.getStatus().equals("Failure")) {
                    // An empty stamp never equals a server stamp, e.g. "" against "1700", so the
                    // next BackgroundSyncTask run refetches favourites, bookmarks and clippings.
                    // The interest and live-follow stamps are left unchanged.
                    PrefsManager.getInstance(appContext).setFavLud("");
                    PrefsManager.getInstance(appContext).setBookmarkLud("");
                    PrefsManager.getInstance(appContext).setClipsLud("");
                    PrefsManager.getInstance(appContext).setArticleLud("");
                    PrefsManager.getInstance(appContext).setSingleIssueLud("");
                    PrefsManager.getInstance(appContext).setMagSubscriptionLud("");
                    PrefsManager.getInstance(appContext).setGoldLud("");
                }
                // Returned for every non-null body, whatever its status.
                return checkSyncResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void notifyListener(CheckSyncResponse result) {
        // The token is read from PrefsManager when the result is delivered, not taken from
        // latestUserToken.
        super.onPostExecute(result);
        if (listener != null) {
            String userToken = PrefsManager.getInstance(appContext).getUserToken(appContext);
            listener.onSyncComplete(result, userToken);
        }
    }
}
