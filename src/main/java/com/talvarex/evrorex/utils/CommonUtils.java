/*
 * Static helpers used across the app for formatting numbers, durations and relative times, reading
 * screen metrics, probing connectivity, reading flags from preferences, signing in against the
 * API, sending CleverTap analytics and showing a few sign-up dialogs. Sign-in results go into the
 * PrefsManager keys uid, uuid, email and isNewUser and into the local user row through
 * DatabaseHelper; clearUserSession wipes a session only when guestLogin's isNewUser marker "1" is
 * present. The class keeps mutable static state: gender, genderCode, year, month and dayOfMonth.
 * showGenderDialog and the listener from createDatePickerListener write that state and
 * updateUserDetails reads it, so those dialogs have to run first for the choices to be saved.
 * guestLogin, autoLogin and updateUserDetails use Retrofit's execute(), which blocks the calling
 * thread until the response arrives.
 */
package com.talvarex.evrorex.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.loginnew.model.UserNew;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.SearchedHistory;
import com.evrorex.mynewstand.models.Status;
import com.evrorex.mynewstand.models.User;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import download.DownloadPathUtils;
import listeners.IssueListHost;
import app.api.ApiClientFactory;
import app.issues.AutoLoginDialogFragment;
import storage.DatabaseHelper;

import retrofit2.Response;

import java.io.File;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use it through the class name; abstract keeps it from being
 * constructed directly.
 */
public abstract class CommonUtils {
    /**
     * Shared gender choice written by showGenderDialog: 0 means nothing chosen, 1 male, 2 female.
     */
    public  static int genderCode = 0;
    /**
     * Set by showGenderDialog to "Male" or "Female", including "Male" when the dialog opens with
     * nothing chosen; updateUserDetails stores it.
     */
    public  static String gender = "";
    /**
     * Read once when the class loads, so year, month and dayOfMonth start at that day until the
     * date listener overwrites them; month is zero-based, as Calendar.MONTH is.
     */
    static final Calendar calendar = Calendar.getInstance();
    public static int year = calendar.get(Calendar.YEAR);
    public static int month = calendar.get(Calendar.MONTH);
    public static int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Holds the most recent listener built by createDatePickerListener; each call replaces it.
     */
    public   static DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * getExternalFilesDirs returns the primary app-specific directory at index 0 and secondary
     * volumes after it, so index 1 is the first secondary volume. The result stays empty when the
     * device has only primary storage, or when that volume is unmounted and its entry is null.
     */
    public static String getExternalStoragePath(Context context) {
        String SDcardPath = "";
        File[] external = context.getExternalFilesDirs(null);
        if (external != null && external.length>1){
            if (external[1]!=null)
                SDcardPath = external[1].getAbsolutePath();
        }
        return SDcardPath;
    }

    /**
     * Counts below 10000 are returned whole. Larger counts are divided by the largest power of
     * 1000 not above them, formatted with at most one decimal, and suffixed with the letter at exp
     * - 1. Example: 12345 gives log(12345)/log(1000) ≈ 1.36, so exp = 1, 12.345 formats as 12.3
     * and the result is 12.3K; 2500000 gives exp = 2 and 2.5M.
     */
    public static String formatCount(long count){
        try {
            if (count < 10000) {
                return count + "";
            }
            // The whole part of the base-1000 logarithm selects the suffix; even for the largest
            // long it is 6, so charAt(exp - 1) stays inside the six letters.
            int exp = (int) (Math.log(count) / Math.log(1000));
            return String.format("%s%c", new DecimalFormat("0.#").format(count / Math.pow(1000, exp)), "KMBTPE".charAt(exp - 1));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when formatting throws, and returns the plain number instead.
        return String.valueOf(count);
    }

    /**
     * x and y are not used. The result is height over width of the current display metrics, so a
     * 1080 by 2340 portrait screen gives 2340 / 1080 ≈ 2.17, and the same screen in landscape
     * gives about 0.46.
     */
    public static float getScreenAspectRatio(Context context, int x, int y) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        return screenHeight/screenWidth;
    }

    // No account lookup is done, so the address is always empty.
    private static String findEmail(Context aContext) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            return "";
        }

    /**
     * Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 16 dp becomes 16 × 3 = 48 px.
     */
    public static float dpToPx(float dp, Context mContext) {
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        return dp * ((float)displaymetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private static String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    /**
     * Turns a length in seconds into a rounded reading-time label. minutes is the whole-minute
     * total, and one more minute is added when more than 30 seconds remain. Example: 95 s is 1 min
     * 35 s, so it shows 2 Mins Read; 630 s stays 10 Mins Read, while 631 s rounds to 11 and shows
     * 10+ Mins Read. Up to 30 s gives 0 Min Read, and text that does not parse as an int returns
     * the empty label.
     */
    public static String readTimeMinutes(String seconds) {

        long hours, minutes;
        String readTimeString = "";
        try {

            int secondsInt = Integer.parseInt(seconds);
            long days, s;
            days = TimeUnit.SECONDS.toDays(secondsInt);
            hours = TimeUnit.SECONDS.toHours(secondsInt) - (days * 24);
            minutes = TimeUnit.SECONDS.toMinutes(secondsInt);
            // Seconds left over after the whole minutes, from 0 to 59; only this value decides the
            // rounding.
            s = TimeUnit.SECONDS.toSeconds(secondsInt) - (TimeUnit.SECONDS.toMinutes(secondsInt) * 60);
            if(s>30)
                minutes = minutes+1;
            // Anything above ten minutes gets the capped label; only 0 or 1 minute takes the
            // singular Min.
            if(minutes>10)
                readTimeString = "10+ Mins Read";
            else if (minutes>1)
                readTimeString = minutes + " Mins Read";
            else
                readTimeString = minutes + " Min Read";

            return readTimeString;
        } catch (Exception ex) {
            return  readTimeString;
        }
    }


    /**
     * Casts the context to Activity, so any other kind of context throws ClassCastException. The
     * width and height follow the display's current rotation.
     */
    public static Point getScreenSize(Context context){

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point screenResolution = new Point();
        display.getSize(screenResolution);
        return screenResolution;
    }

    /**
     * Returns true when the first flag is "1", or when it is "2" and the second flag is also "1";
     * any other pair, such as "2" with "0", is false. A null first argument throws
     * NullPointerException.
     */
    public static boolean isEligible(String freeAllCountries,String freeCoutries){
        if(freeAllCountries.equals("1")){
            return true;
        }else if(freeAllCountries.equals("2") && freeCoutries.equals("1")){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Splits the comma-separated ids stored under free_article_id and reports whether any entry
     * equals articleId exactly. Spaces are not trimmed, so a stored "12, 34" does not match "34".
     */
    public static boolean isFreeArticle(Context context,String articleId) {
        String free_Article = "";
        Boolean isFree = false;
        free_Article = PrefsManager.getInstance(context).getStringOrEmpty("free_article_id");
        String[] free_Article_list = free_Article.split(",");

        for (int i = 0; i < free_Article_list.length; i++) {
            if (free_Article_list[i].equals(articleId)) {
                isFree = true;
            }
        }

        return isFree;
    }

    /**
     * Missing, empty or "0" values of either argument become 8 before parsing. Example: limit "5"
     * with count "3" is true and with count "6" is false; count "0" becomes 8 and is also false
     * against 5, while limit "0" becomes 8 and passes any count up to 8. Non-numeric text throws
     * NumberFormatException to the caller.
     */
    public static boolean isWithinLimit(String limit,String oldFavCount) {

        if(limit==null || limit.isEmpty() || limit.equals("0")) {
            limit = "8";
        }
        if(oldFavCount==null || oldFavCount.isEmpty() || oldFavCount.equals("0")){
            oldFavCount = "8";
        }
        int limitInt = Integer.parseInt(limit);
        int oldFavCountInt = Integer.parseInt(oldFavCount);

        if(oldFavCountInt<=limitInt)
            return true;
        else
            return false;
    }

    /**
     * Formats seconds as minutes:seconds when under an hour, otherwise as hours:minutes:seconds;
     * only the seconds are padded to two digits. Example: 65 gives 1:05 and 3725 gives 1:2:05.
     * Hours are counted after whole days are removed, so 90000 s (25 h) shows 1:0:00. Unparsable
     * input returns the empty string.
     */
    public static String formatDuration(String duration) {

        long days, hours, minutes;
        String readTimeString = "";
        try {

            int secondsInt = Integer.parseInt(duration);

            long s;
            days = TimeUnit.SECONDS.toDays(secondsInt);
            hours = TimeUnit.SECONDS.toHours(secondsInt) - (days * 24);
            // minutes is what remains after whole hours and s is what remains after whole minutes,
            // each from 0 to 59.
            minutes = TimeUnit.SECONDS.toMinutes(secondsInt) - (TimeUnit.SECONDS.toHours(secondsInt) * 60);
            s = TimeUnit.SECONDS.toSeconds(secondsInt) - (TimeUnit.SECONDS.toMinutes(secondsInt) * 60);

            if(hours==0)
                if(s<10) {
                    readTimeString = minutes + ":0" + s;
                }else{
                    readTimeString = minutes + ":" + s;
                }
            else
            if(s<10) {
                 readTimeString = hours + ":" + minutes + ":0" + s;
             }
            else {
             readTimeString = hours + ":" + minutes + ":" + s;
            }

            return readTimeString;
        } catch (Exception ex) {
            return readTimeString;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts; other states, such as a required update or disabled
     * services, return false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Registers the device as a guest with a blocking call and returns the local user row. The row
     * read before the call is returned unchanged in three cases: the request throws, the body is
     * null (the NullPointerException is swallowed), or the decoded id is one of the rejected
     * values. The result is null when the response has no user id, or when no usable token arrives
     * after the id was saved.
     */
    public static UserDetails guestLogin(Context context, String uuid, String countryCodeFromSim) {

        UserDetails user = null;
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Opening is skipped when the helper's database is already open.
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.open();
        }
        user = databaseHelper.getUserDetails();
        Response<UserNew> response;
        try {
            ApiServices services = ApiClientFactory.createServicesApi();
            response = services.guestAuth(uuid, countryCodeFromSim,"Android").execute();
            UserNew guestUser = response.body();
            if (guestUser.getUserId() != null) {
                // The user id and uuid arrive encoded and are decoded first; all the checks below
                // run on the decoded text.
                String userId = DownloadPathUtils.decode(guestUser.getUserId(), "");
                String uuid_ = DownloadPathUtils.decode(guestUser.getUuid(), "");
                // Empty, 0, -1, -2 and -3 are rejected and leave prefs and the row untouched.
                // isNewUser "1" marks this as a guest session, which clearUserSession later tests
                // before wiping it.
                if(!userId.equals("") && !userId.equals("-1") && !userId.equals("-2") && !userId.equals("-3") && !userId.equals("0")) {
                    PrefsManager.getInstance(context).putString("uid", userId);
                    PrefsManager.getInstance(context).putString("uuid", uuid_);
                    PrefsManager.getInstance(context).putString("email", "");
                    PrefsManager.getInstance(context).putString("isNewUser", "1");
                    ContentValues values = new ContentValues();
                    values.put("user_id",userId);
                    values.put("uuid",uuid_);
                    databaseHelper.updateUserDetails(values);
                    user = databaseHelper.getUserDetails();
                    // The token goes into the separate usersync preferences file under MGZ_TKN;
                    // commit() writes it synchronously before the method continues.
                    if(guestUser.getToken()!=null && !guestUser.getToken().equalsIgnoreCase("")) {
                        SharedPreferences pref = context.getSharedPreferences("usersync", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("MGZ_TKN", guestUser.getToken());
                        editor.commit();
                    }

                    // Success requires both a re-read row and a non-empty token. Otherwise null is
                    // returned, even though prefs and the row have already been updated above.
                    if(user!=null && guestUser.getToken()!=null && !guestUser.getToken().equalsIgnoreCase("")){

                    }else{
                        user = null;
                    }
                }

            } else {
                user = null;
            }
        } catch (Exception e) {

        }
        return user;
    }

    /**
     * Signs in with an email from findEmail and the given password. findEmail returns an empty
     * string, so this path writes uid "0" and an empty email to prefs and returns the new, empty
     * User without sending a request. When an email is present, the response body replaces the
     * User. Its decoded ids are stored unless the id is -1, -2, -3 or 0, and a null body is caught
     * in the second try and returned.
     */
    public static User autoLogin(Context context, String password) {
        User user = new User();
        Response<User> response;
        String email = "";
        try {

            ApiServices services = ApiClientFactory.createServicesApi();
            if (!findEmail(context).equals("")) {
                email = findEmail(context);
            }
            if (email.equals("")) {
                PrefsManager.getInstance(context).putString("uid", "0");
                PrefsManager.getInstance(context).putString("email", "");
            }
            if (email.equals(""))
                return user;
            response = services.autoLogin(email,password,"Android").execute();
            user = response.body();
        } catch (Exception e) {
            return user;
        }
        try {
            if (user.getUserId() != null) {
                String userId = DownloadPathUtils.decode(user.getUserId(), "");
                String uuid = DownloadPathUtils.decode(user.getUuid(), "");
                String isNewUser = DownloadPathUtils.decode(user.getIsNewUser(), "");
                if(!userId.equals("-1") && !userId.equals("-2") && !userId.equals("-3") && !userId.equals("0")) {
                    PrefsManager.getInstance(context).putString("uid", userId);
                    PrefsManager.getInstance(context).putString("uuid", uuid);
                    PrefsManager.getInstance(context).putString("email", email);
                    PrefsManager.getInstance(context).putString("isNewUser", isNewUser);
                }
            }
        } catch (Exception ignored) {

        }
        return user;
    }

    /**
     * Clears uid, uuid, email and the row's ids only when isNewUser is "1", the guest marker set
     * by guestLogin; a session with "0" or no value is left alone. In both cases it returns the
     * row as currently stored.
     */
    public static UserDetails clearUserSession(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        if (!databaseHelper.getDatabase().isOpen()) {
            databaseHelper.open();
        }
        if(PrefsManager.getInstance(context).getStringWithDefault("isNewUser", "0").equals("1")) {
            PrefsManager.getInstance(context).putString("uid", "");
            PrefsManager.getInstance(context).putString("uuid", "");
            PrefsManager.getInstance(context).putString("email", "");
            PrefsManager.getInstance(context).putString("isNewUser", "0");
            ContentValues values = new ContentValues();
            values.put("user_id","");
            values.put("uuid","");
            databaseHelper.updateUserDetails(values);
        }
        return databaseHelper.getUserDetails();
    }

    /**
     * True only when an active network exists and reports itself both available and connected.
     * This does not prove the internet is reachable; isOnline probes further.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * Requires an active network, then tries a single ping and falls back to a name lookup when
     * the ping fails. Both probes block the calling thread.
     */
    public static boolean isOnline(Context context) {
        if(isNetworkAvailable(context)) {
            if ((pingGoogle()) || isGoogleReachable()) {
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Runs the system ping binary with one packet and treats exit code 0 as reachable. A missing
     * binary or an interrupted wait ends in the catch and returns false; waitFor blocks until ping
     * exits.
     */
    public static boolean pingGoogle(){
        try {
            String command = "/system/bin/ping -c 1 www.google.com";
            Process process = Runtime.getRuntime().exec(command);
            int mExitValue = process.waitFor();
            if (mExitValue == 0) {
                return true;
            } else {
                return false;
            }
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Counts the host as reachable as soon as its name resolves; no connection is opened.
     * getByName either returns an address or throws, so the result is true exactly when the lookup
     * succeeds.
     */
    public static boolean isGoogleReachable(){
        try{
            boolean reachable = false;
            InetAddress appServerAddr = InetAddress.getByName("www.google.com");

            if(appServerAddr!=null && !appServerAddr.equals("")){
                reachable = true;
            }else{
                reachable = false;
            }
            return reachable;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Wi-Fi is checked first and short-circuits when connected. getNetworkInfo returns null for a
     * network type the device lacks; the resulting exception is caught and the method returns
     * false.
     */
    public static boolean isMobileOrWifiConnected(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mWifi.isConnected() || mMobile.isConnected()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /*
     * Check currently device have wifi connected
     */
    public static boolean isWifiConnected(Context mContext) {
        // A null context returns false before any service lookup.
        if (mContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            return true;
        }
        return false;
    }

    /*
     * SSID of the connected wifi network, or an empty string; above API 26 only when the stored flag allows it
     */
    public static String getConnectedWifiSsid(Context context) {
        boolean ssidAccessAllowed = PrefsManager.getInstance(context).getBooleanValue(PrefsManager.WIFI_SSID_ACCESS);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= 26 || sdkInt >= 27 && ssidAccessAllowed) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                    // OBTAINING_IPADDR also counts, so the SSID is returned while an address is
                    // still being assigned.
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED
                            || detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        // getSSID wraps UTF-8 network names in double quotes; every quote
                        // character is removed, so the name comes back bare.
                        return connectionInfo.getSSID().replaceAll("\"", "");
                    }
                }
            }
        }
        return "";
    }

    /**
     * The same instant as System.currentTimeMillis, read through a new Calendar.
     */
    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Takes a Unix time in seconds, as text, and labels its age. Up to 4 minutes reads Just now,
     * including future times whose difference is negative. After that come whole minutes up to 59,
     * hours below 24 and days below 365, and anything older reads 1 year ago. Example: 7200 s ago
     * is 120 minutes, so the hour branch gives 2 hours ago. Non-numeric text returns empty.
     */
    public static String timeAgo(String time){
        String timeAgo = "";
        try {
            Date dateTime = new Date(Long.parseLong(time)*1000);
            Date currentDate = new Date();

            long diffInMillise = currentDate.getTime()- dateTime.getTime();
            long diff = TimeUnit.MILLISECONDS.toMinutes(diffInMillise);
            if(diff <= 4){
                timeAgo = "Just now";
            }else if(diff < 60){
                timeAgo = diff + ((diff == 1)?" minute ago":" minutes ago");
            }else{
                diff = TimeUnit.MILLISECONDS.toHours(currentDate.getTime()- dateTime.getTime());
                if(diff < 24){
                    timeAgo = diff + ((diff == 1)?" hour ago":" hours ago");
                }else{
                    diff = TimeUnit.MILLISECONDS.toDays(currentDate.getTime()- dateTime.getTime());
                    if(diff < 365){
                        timeAgo = diff + ((diff == 1)?" day ago":" days ago");
                    }else{
                        timeAgo = "1 year ago";
                    }
                }
            }
        }catch (Exception e){
            timeAgo = "";
            return  timeAgo;
        }
        return timeAgo;
    }
    /**
     * Uses the same ladder as timeAgo, except that exactly 4 minutes reads 4 minutes ago instead
     * of Just now. The last else-if covers every remaining value, so each parsed input gets a
     * label.
     */
    public static  String timeAgoAlt(String time){
        String timeAgo = "";
        try {
            Date dateTime = new Date(Long.parseLong(time)*1000);
            Date currentDate = new Date();

            long diffInMillise = currentDate.getTime()- dateTime.getTime();
            long diff = TimeUnit.MILLISECONDS.toMinutes(diffInMillise);
            if(diff < 4){
                timeAgo = "Just now";
            }else if(diff >= 4 && diff < 60){
                timeAgo = diff + ((diff == 1)?" minute ago":" minutes ago");
            }else if(diff >= 60){
                diff = TimeUnit.MILLISECONDS.toHours(currentDate.getTime()- dateTime.getTime());
                if(diff < 24){
                    timeAgo = diff + ((diff == 1)?" hour ago":" hours ago");
                }else{
                    diff = TimeUnit.MILLISECONDS.toDays(currentDate.getTime()- dateTime.getTime());
                    if(diff < 365){
                        timeAgo = diff + ((diff == 1)?" day ago":" days ago");
                    }else{
                        timeAgo = "1 year ago";
                    }
                }
            }
        }catch (Exception e){
            timeAgo = "";
            return  timeAgo;
        }
        return timeAgo;
    }
    /**
     * The flag is stored as the string "1"; a missing key defaults to "0" and reads false.
     */
    public static boolean isGoldOfferAvailable(Context context) {
        String isGoldOfferAvailable =  PrefsManager.getInstance(context).getStringWithDefault("isGoldOfferAvailable", "0");
        if(isGoldOfferAvailable.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    /** Whether the family Gold plan is offered: the app config's isOfferAvailable, stored as "1". */
    public static boolean isFamilyPlan(Context context) {
        return PrefsManager.getInstance(context).getStringWithDefault("isFamilyOfferAvailable", "0").equals("1");
    }

    /** Whether card, net-banking and wallet payments are offered besides the store: stored as "1". */
    public static boolean isPaymentOptionsEnabled(Context context) {
        return PrefsManager.getInstance(context).getStringWithDefault("isPaymentOptionsEnabled", "0").equals("1");
    }

    /** Shows the sign-in prompt (AutoLoginDialogFragment) over an activity; other contexts show nothing. */
    public static void showAutoLoginDialog(Context context) {
        // A finishing activity is skipped, so the fragment is never added to a screen that is
        // closing.
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            AutoLoginDialogFragment.newInstance().show(((FragmentActivity) context).getSupportFragmentManager(), "AutologinFragment");
        }
    }

    /**
     * Maps display density to three buckets: up to 1.0 gives "1", up to 2.0 gives "2" (1.5 lands
     * here), and anything above gives "3" (for example 2.625 or 3.0).
     */
    public static String getDensityBucket(Context mContext) {
        double density = mContext.getResources().getDisplayMetrics().density;
        if (density <= 1.0) {
            return "1";
        } else if (density <= 2.0) {
            return "2";
        } else {
            return "3";
        }
    }

    /**
     * The value is Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE as the current
     * configuration reports it; showAlmostDoneDialog compares it with portrait.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Reads the boolean referral from the private referral preferences file, defaulting to false;
     * a null context also gives false.
     */
    public static boolean isReferralFlagSet(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("referral", 0);
            boolean receivedReferral = pref.getBoolean("referral", false);
            return receivedReferral;
        } else {
            return false;
        }
    }

    /**
     * True only when the referral flag is unset and the stored referrer contains both fixed
     * substrings; once the flag is set, the result is false whatever the referrer holds. The
     * context must be non-null, because the preferences are read before isReferralFlagSet's null
     * check.
     */
    public static boolean isVodafoneReferral(Context context) {
        SharedPreferences pref = context.getSharedPreferences("referral", 0);
        String referrer = pref.getString("referrer", "");
        boolean isReferralFlagSet = isReferralFlagSet(context);
        if (isReferralFlagSet) {
            return false;
        } else {
            if (referrer.contains("splogin") && referrer.contains("vodafone")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Like the check above, but it also requires red in the referrer and ignores the referral
     * flag. contains is case-sensitive, so Red does not match.
     */
    public static boolean isVodafoneRedReferral(Context context){
        SharedPreferences pref = context.getSharedPreferences("referral", 0);
        String referrer = pref.getString("referrer", "");
        if (referrer.contains("splogin") && referrer.contains("vodafone") && referrer.contains("red") ) {
            return true;
        } else {
            return false;
        }
    }

	/*---------Clever Tap Events---------*/

    public static void trackClipsList(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext());
            System.out.println("Clips List"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    /**
     * A null map is dropped before any call, and a CleverTap failure is printed and swallowed, so
     * tracking errors do not reach the caller.
     */
    public static void trackNewClips(Context context,HashMap props){
        if (props == null) {
            return;
        }
        try{
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("New Clips",props);
        } catch (Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Adds a version entry to the caller's own map before pushing, so the map still carries it
     * afterwards; the other trackers that put version behave the same way.
     */
    public static void trackClipLiked(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Clips Liked",hashMap);
            System.out.println("Clips Liked"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackClipUnliked(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Clips Unliked",hashMap);
            System.out.println("Clips Unliked"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackClipShared(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Clips Shared",hashMap);
            System.out.println("Clips Shared"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackProfileViewed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Profile Viewed",hashMap);
            System.out.println("Profile Viewed"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackProfileFollowed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Profile Followed",hashMap);
            System.out.println("Profile Followed"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackProfileUnfollowed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Profile Un-Followed",hashMap);
            System.out.println("Profile Un-Followed"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackHashtagViewed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Hashtag Viewed",hashMap);
            System.out.println("Hashtag Viewed"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackHashtagFollowed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
             CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Hashtag Followed",hashMap);
            System.out.println("Hashtag Followed"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackHashtagUnfollowed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Hashtag Un-Followed",hashMap);
            System.out.println("Hashtag Un-Followed"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackAppClick(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Evrorex App Click",hashMap);
            System.out.println("Evrorex App Click"+hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackFilter(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            hashMap.put("version","1.7.1");
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Filter",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * This tracker pushes the map exactly as given, with no version entry added.
     */
    public static void trackBannerClick(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Banner Clicked",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackMagazineViewed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Magazine viewed",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackTechError(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Tech Error",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackBookmark(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Bookmarked",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackShare(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Share",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackArticleRead(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Article Read",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Pushes Login first, while the map has no Identity. When Action is Success, it adds Identity
     * and passes the same map to sendEvent, which calls onUserLogin. A map without Action makes
     * get return null and equals throw; by then Login has already been pushed, and the exception
     * is caught.
     */
    public static void trackLogin(Context context, HashMap hashMap,String userID) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context).pushEvent("Login",hashMap);
            if(hashMap.get("Action").equals("Success")){
                hashMap.put("Identity",userID);
                CommonUtils.sendEvent(context,hashMap);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackLogout(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            // The event name includes a trailing space, and reports must match that exact name.
            CleverTapAPI.getDefaultInstance(context).pushEvent("Log out ",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackMagazineRead(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Magazine Read",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackStoreChanged(Context context,HashMap hashMap){
        if(hashMap==null){
            return;
        }
        try{
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Store Changed",hashMap);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void trackGoldPopup(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Gold popup",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    public static void trackCouponRedeemed(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Coupon Redeemed",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    public static void initCleverTap(Context applicationContext, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(applicationContext.getApplicationContext());
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackPageVisit(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Page Visit",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackRegister(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Register",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Identifies the user to CleverTap through onUserLogin instead of logging an event; trackLogin
     * calls it after a successful sign-in, with Identity set.
     */
    public static void sendEvent(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).onUserLogin(hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static void trackPurchase(Context context, HashMap hashMap) {
        if (hashMap == null) {
            return;
        }
        try {
            CleverTapAPI.getDefaultInstance(context.getApplicationContext()).pushEvent("Purchase",hashMap);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Builds the CleverTap profile: identity, currency, store country, language, store id and
     * selected interests. It returns without pushing for a null, empty or "0" user id. It also
     * returns without pushing when the local forex table has no rows for the default store code
     * (defaultStore, or US when unset).
     */
    public static void trackUserProfile(Context context, String userID) {
        if (userID==null || userID.isEmpty() || userID.equals("0")) {
            return;
        }
        try{
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Identity",userID);

            Locale current = Locale.getDefault();
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            String defaultPCode = PrefsManager.getInstance(context).getStringWithDefault("defaultStore", "US");
            // open() is called here without the isOpen check used elsewhere in this class.
            databaseHelper.open();
            ArrayList<Forex> forex = databaseHelper.getForexList(defaultPCode);
            UserDetails userDtls = databaseHelper.getUserDetails();
            String storeIDLogin = "";
            if (userDtls!=null) {
                if(userDtls.getStoreID()!=null)
                storeIDLogin = userDtls.getStoreID();
            }

            if(forex==null || forex.size()==0)
                return;
            // USD remains only if reading the first forex row throws; otherwise that row's
            // currency code is used.
            String currencyCode = "USD";
            try {
                if (forex.size() > 0) {
                    currencyCode = forex.get(0).getCurrencyCode();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            hashMap.put("Currency", currencyCode);
            hashMap.put("Payment Country", defaultPCode);
            hashMap.put("Country", defaultPCode);
            hashMap.put("Language", current.getLanguage());
            hashMap.put("StoreId", storeIDLogin);
            // The store id goes out under both StoreId and storeID; storeID comes from a fresh
            // read of the row and is added only when that row has one.
            if(databaseHelper.getUserDetails()!=null){
                if(databaseHelper.getUserDetails().getStoreID()!=null)
                hashMap.put("storeID", databaseHelper.getUserDetails().getStoreID());
            }

            Log.i("@@@currency code",Currency.getInstance( current).getCurrencyCode()+"@@"+current.getCountry()+"@@"+ current.getLanguage()+"@@"+current.getDisplayLanguage());
            // Interests are the comma-separated ids in mag_orderid, so "3,7" becomes the list [3,
            // 7]. The list is sent only when the text contains a comma, so a single id on its own
            // is not sent.
            String ids = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid");
            if(ids.contains(",")){
                String[] newSplitedValue = ids.split(",");
                ArrayList<String> interestsArrayList = new ArrayList<>();
                for(int i=0;i<newSplitedValue.length;i++){
                    interestsArrayList.add(newSplitedValue[i]+"");
                }
                hashMap.put("Selected Interests", interestsArrayList);
            }


            // The CleverTap id is saved to prefs before the profile push, so it is stored even
            // when pushProfile throws.
            CleverTapAPI cleverTap =  CleverTapAPI.getDefaultInstance(context.getApplicationContext());
            String clevertapID = cleverTap.getCleverTapID();
            PrefsManager.getInstance(context).putString("clevertapID",clevertapID);

            cleverTap.pushProfile(hashMap);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a listener that copies the picked date into the static year, month and dayOfMonth,
     * writes it to dateView as day-month-year, and shows linearLayout. The listener is also kept
     * in dateSetListener, and updateUserDetails later saves the static year.
     */
    public static DatePickerDialog.OnDateSetListener createDatePickerListener(final TextView dateView, final LinearLayout linearLayout) {

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day_Of_Month) {
                CommonUtils.year = year;
                CommonUtils.month = month;
                CommonUtils.dayOfMonth = day_Of_Month;
                // Inside onDateSet, month and year are the parameters and dayOfMonth is the static
                // field just set, so all three show the picked date. month is zero-based, so 1 is
                // added for display.
                dateView.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
                linearLayout.setVisibility(View.VISIBLE);
            }
        };
        return dateSetListener;
    }

    /**
     * Opens a title-less dialog with male and female rows, marks the current choice and writes it
     * into textGenderView; a click on a row sets genderCode, gender and the text, then dismisses
     * the dialog. The dialog is shown before its views are looked up. Each row is given its
     * image's id, which lets the click handlers tell the rows apart.
     */
    public static void showGenderDialog(final Context context, final TextView textGenderView) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_gender);

        dialog.show();

        final LinearLayout mLinearMale = (LinearLayout) dialog.findViewById(R.id.mLinearMale);
        final LinearLayout mLinearFemale = (LinearLayout) dialog.findViewById(R.id.mLinearFemale);
        final ImageView mImageMale = (ImageView) dialog.findViewById(R.id.mImageMale);
        final ImageView mImageFemale = (ImageView) dialog.findViewById(R.id.mImageFemale);

        mLinearMale.setId(mImageMale.getId());
        mLinearFemale.setId(mImageFemale.getId());

        textGenderView.setTextColor(Color.parseColor("#000000"));

        // Code 0 is promoted to 1 here, so reopening the dialog after no explicit choice keeps
        // male marked.
        if(genderCode== 0 || genderCode==1){
            if(genderCode==0){
                gender = "Male";
                genderCode = 1;
            }

            textGenderView.setText(context.getResources().getString(R.string.male));
            mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
            mLinearMale.setId(mImageMale.getId());
        }else{
            textGenderView.setText(context.getResources().getString(R.string.female));
            mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
            mLinearFemale.setId(mImageFemale.getId());
        }

        mLinearMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout) v;
                if (ll.getId() == mImageMale.getId()) {
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
                    mLinearMale.setId(mImageMale.getId());
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearFemale.setId(mImageFemale.getId());
                    // Both the code and the text are set here, so the next showGenderDialog marks
                    // this row and updateUserDetails saves Male.
                    genderCode = 1;
                    gender = "Male";
                    textGenderView.setText("Male");
                    textGenderView.setTextColor(Color.parseColor("#000000"));
                } else {
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearMale.setId(mImageMale.getId());
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearFemale.setId(mImageFemale.getId());
                    genderCode = 0;
                    textGenderView.setText("Gender");
                    textGenderView.setTextColor(Color.parseColor("#7f7f7f"));
                }
                dialog.dismiss();
            }
        });

        mLinearFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout) v;
                if (ll.getId() == mImageFemale.getId()) {
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio_active));
                    mLinearFemale.setId(mImageFemale.getId());
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearMale.setId(mImageMale.getId());
                    // Code 2 sends the next showGenderDialog into its female branch.
                    genderCode = 2;
                    gender = "Female";
                    textGenderView.setText("Female");
                    textGenderView.setTextColor(Color.parseColor("#000000"));
                } else {
                    mImageFemale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearFemale.setId(mImageFemale.getId());
                    mImageMale.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radio));
                    mLinearMale.setId(mImageMale.getId());
                    genderCode = 0;
                    textGenderView.setText("Gender");
                    textGenderView.setTextColor(Color.parseColor("#7f7f7f"));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a success dialog with register and login buttons. The width is a share of the screen
     * width, chosen from the screen_type string resource and the orientation. Example: a 1080 px
     * portrait screen of type 2 gets 1080 × 85 / 100 = 918 px, and any landscape screen gets 60%.
     * getScreenSize requires the context to be an Activity.
     */
    public static void showAlmostDoneDialog(final Context context) {
        Point screenSize = getScreenSize(context);
        String screenType = context.getResources().getString(R.string.screen_type);
        int dialogWidth;
        if (getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            if (screenType.equals("2")) {
                // Multiplying before dividing keeps integer precision; the remainder is truncated.
                dialogWidth = screenSize.x * 85 / 100;
            } else if (screenType.equals("3")) {
                dialogWidth = screenSize.x * 60 / 100;
            } else {
                dialogWidth = screenSize.x * 97 / 100;
            }
        } else {
            dialogWidth = screenSize.x * 60 / 100;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.auto_login);
        dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and taps outside the dialog both dismiss it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The close button has no action of its own.
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout successLayout = (LinearLayout) dialog.findViewById(R.id.successLayout);
        ScrollView scrollContainer = (ScrollView) dialog.findViewById(R.id.scrollContainer);
        ImageView imageLabel = (ImageView) dialog.findViewById(R.id.label1);
        TextView titleLabel = (AppCompatTextView) dialog.findViewById(R.id.label2);
        TextView messageLabel = (AppCompatTextView) dialog.findViewById(R.id.label3);
        Button btnRegister = (Button) dialog.findViewById(R.id.btnRegister);
        Button btnLogin = (Button) dialog.findViewById(R.id.btnLogin);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout registerForm;
        // Type 1 screens get the mobile register form and every other type gets the regular one.
        // The form goes into the scroll container, which is hidden below, so only the success
        // layout is visible.
        if (screenType.equals("1")) {
            registerForm = (LinearLayout) inflater.inflate(R.layout.regiter_form_mobile, null);
        } else {
            registerForm = (LinearLayout) inflater.inflate(R.layout.regiter_form, null);
        }
        registerForm.setGravity(Gravity.CENTER);
        LinearLayout linearRegistration = (LinearLayout) registerForm.findViewById(R.id.linear_Registration);
        scrollContainer.addView(registerForm);
        registerForm.findViewById(R.id.dummyLabel0).setVisibility(View.VISIBLE);
        registerForm.findViewById(R.id.dummylabel1).setVisibility(View.GONE);
        registerForm.findViewById(R.id.dummylabel2).setVisibility(View.GONE);
        registerForm.findViewById(R.id.dummylabel4).setVisibility(View.GONE);
        TextView dateView = (TextView) registerForm.findViewById(R.id.date);
        LinearLayout dateLayout = (LinearLayout) registerForm.findViewById(R.id.datelay);
        LinearLayout dobClearLayout = (LinearLayout) registerForm.findViewById(R.id.mLinearDobClear);
        TextView genderView = (TextView) registerForm.findViewById(R.id.mTxtGender);

        String message = context.getResources().getString(R.string.almost_done_complete);
        // The default completion text changes only for a new user (isNewUser "1") whose referral
        // passes the referral check. Purchase types "1" and "2" each pick their own string, and
        // any other value keeps the default.
        if (isVodafoneReferral(context) && PrefsManager.getInstance(context).getStringOrEmpty("isNewUser").equals("1")) {
            if (PrefsManager.getInstance(context).getStringOrEmpty("vodafone_purchase_type").equals("1")) {
                message = context.getResources().getString(R.string.vodafone_gold_str);
            } else if (PrefsManager.getInstance(context).getStringOrEmpty("vodafone_purchase_type").equals("2")) {
                message = context.getResources().getString(R.string.vodafone_gold_lite_str);
            }
        }

        imageLabel.setImageResource(R.drawable.thumbs_up_2x);
        titleLabel.setText(context.getResources().getString(R.string.almost_done));
        messageLabel.setText(message);
        successLayout.setVisibility(View.VISIBLE);
        scrollContainer.setVisibility(View.GONE);
        linearRegistration.setVisibility(View.GONE);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigation starts.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The magazine page (IssueListHost) runs its own login flow. Elsewhere the login
                // screen is started with extras marking an issue-screen purchase.
                if (context instanceof IssueListHost) {
                    ((IssueListHost) context).openLogin();
                } else {
                    Intent intent = new Intent(context, LoginNewActivity.class);
                    intent.putExtra("fromActivity", "IssueScreen");
                    intent.putExtra("onPurchaseSuccess", "onPurchaseSuccess");
                    context.startActivity(intent);
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Uses the same host check as the register button, but this path starts the login
                // screen without extras.
                if (context instanceof IssueListHost) {
                    ((IssueListHost) context).openLogin();
                } else {
                    Intent intent = new Intent(context, LoginNewActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the profile fields to the server in a blocking call. Unless the status is "-1", it
     * writes part of them into the local user row and returns the re-read row. email is stored
     * locally but not sent. The gender column takes the static CommonUtils.gender rather than the
     * argument, and year takes the static year from the date listener. A null body, status "-1", a
     * null status or any exception returns null.
     */
    public static UserDetails updateUserDetails(
            Context context,
            String email,
            String name,
            String firstName,
            String lastName,
            String gender,
            String dob,
            String phoneNo,
            String userName,
            String avatar,
            String phn,
            String userID) {
        try {
            ApiServices mService = ApiClientFactory.createServicesApi();
            Response<Status> response = mService.updateUserDet(
                    name,
                    firstName,
                    lastName,
                    gender,
                    dob,
                    phoneNo,
                    userName,
                    avatar,
                    phn,
                    userID
            ).execute();
            Status updateStatus = response.body();

            if (updateStatus != null) {
                // An empty status also passes, so only "-1" rejects the update.
                if (updateStatus.getStatus().equals("") || !updateStatus.getStatus().equals("-1")) {
                    ContentValues values = new ContentValues();
                    values.put("usr_f_name", firstName);
                    values.put("user_id", userID);
                    values.put("usr_email", email);
                    values.put("country_code", phoneNo);
                    // This is the row's is_new_user column; it is separate from the isNewUser pref
                    // that clearUserSession reads.
                    values.put("is_new_user", "0");
                    values.put("gender", "" + CommonUtils.gender);
                    values.put("year", "" + year);

                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    if (!databaseHelper.getDatabase().isOpen()) {
                        databaseHelper.open();
                    }
                    databaseHelper.updateUserDetails(values);

                    return databaseHelper.getUserDetails();
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the opened magazine at the front of the recently viewed list, which is kept as JSON in
     * PrefsManager. It removes repeats by name, then stores and returns the new JSON. Example:
     * stored [A, B, C] with B opened gives [B, A, C].
     */
    public static String saveSearchHistory(String magId, String magName, String magImage, Context context) {
        Gson gson = new Gson();
        List<SearchedHistory> searchedMagsList = new ArrayList<>();
        SearchedHistory searchedHistory = new SearchedHistory();
        searchedHistory.setMagId(magId);
        searchedHistory.setMagName(magName);
        searchedHistory.setMagImage(magImage);
        String historyStr = PrefsManager.getInstance(context).getRecentlyViewedHistory();
        // With no stored history, the loaded list stays empty and the result holds only the new
        // entry.
        if (historyStr != null && !historyStr.equalsIgnoreCase("")) {
            searchedMagsList = gson.fromJson(historyStr, new TypeToken<List<SearchedHistory>>() {
            }.getType());
        }
        if(searchedMagsList !=null) {
            // When more than 20 entries were loaded, the one at index 0 is removed before
            // deduplication.
            if (searchedMagsList.size() > 20) {
                searchedMagsList.remove(0);
            }
        }
        List<SearchedHistory> distinctMagList = new ArrayList<>();
        distinctMagList.add(searchedHistory);
        // Keeps the first occurrence of each magazine name, starting with the new entry, so
        // repeats in the stored list also collapse. An entry with a null name throws
        // NullPointerException.
        for (SearchedHistory searchedHistoryItem : searchedMagsList) {
            boolean found = false;
            for (SearchedHistory searchedHistoryItemDistinct : distinctMagList) {
                if (searchedHistoryItemDistinct.getMagName().equals(searchedHistoryItem.getMagName())) {
                    found = true;
                    break;
                }
                if (searchedHistoryItemDistinct.equals(searchedHistoryItem)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                distinctMagList.add(searchedHistoryItem);
            }
        }
        // Removes only the entry at index 15. Each call adds one item, so a list written only by
        // this method stays at no more than 15 entries.
        if (distinctMagList.size() > 15) {
            distinctMagList.remove(15);
        }
        String searchedHistoryStr = gson.toJson(distinctMagList);
        PrefsManager.getInstance(context).setRecentlyViewedHistory(searchedHistoryStr);
        return searchedHistoryStr;


    }


}
