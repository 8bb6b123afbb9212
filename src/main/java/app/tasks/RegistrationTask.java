/*
 * Collects registration values from preferences, the stored user row, the device and saved
 * notification settings, and starts the task with them. sendRegistration must be called explicitly
 * after construction. It does nothing without a mobile or Wi-Fi connection; otherwise it passes
 * thirteen strings to execute in a fixed order, and they arrive as params in runInBackground.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.GetLiveNotification;
import com.evrorex.mynewstand.models.UserDetails;

import storage.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RegistrationTask extends AsyncTask<String, Void, Void> {

    private final String langSelectedKey = "lang_selected";
    private Context context;
    private DatabaseHelper dbHelper;
    private PrefsManager appPrefs;
    private ArrayList<GetLiveNotification> liveNotifications;
    private boolean forceRefresh;
    private UserDetails userDetails;


    /**
     * Opens the database only if it is not already open; the helper stays open for
     * sendRegistration to read from.
     */
    public RegistrationTask(Context context, boolean forceRefresh) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);

        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }

        appPrefs           = PrefsManager.getInstance(context);
        liveNotifications = new ArrayList();
        this.forceRefresh = forceRefresh;

    }

    protected Void runInBackground(String... params) {


        return null;
    }

    /**
     * An AsyncTask runs only once, so a second call on the same instance that reaches execute
     * throws IllegalStateException; use a new task for each registration.
     */
    public void sendRegistration() {

        if (CommonUtils.isMobileOrWifiConnected(context)) {



            String regId = appPrefs.getStringWithDefault("reg_id", "0");
            String timezone = TimeZone.getDefault().getID();

            // User details are read from the database once and reused by later calls on the same
            // instance.
            if (userDetails == null) {
                userDetails = dbHelper.getUserDetails();
            }

            // uuid and uid fall back to the string 0 when the stored value is null, empty or
            // already 0, so neither id is ever sent empty.
            String uuid = "0", uid = "0";

            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("") && !userDetails.getUuID().equals("0"))
                uuid = userDetails.getUuID();

            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0"))
                uid = userDetails.getUserID();


            String country = userDetails.getCountry_Code();
            String lang = Locale.getDefault().getLanguage();
            if (lang == null || lang.equals(""))
                lang = "en";
            // The time is in whole seconds; for example, 12345678 milliseconds gives 12345.
            String date = (System.currentTimeMillis() / 1000) + "";


            // Concatenating with an empty string turns a null ANDROID_ID into the text null
            // instead of passing null.
            String deviceId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long utcUnixTime = calendar.getTimeInMillis() / 1000;

            liveNotifications = dbHelper.getLiveNotifications();

            String consent = "1";
            String limit = "1";
            String days = "1,1,1,1";
            String time = "";

            // Each of the four settings is taken separately from the first stored row. The default
            // stays when there is no row or that field is null or empty.
            if (liveNotifications.size() > 0 && liveNotifications.get(0).getBn() != null && !liveNotifications.get(0).getBn().equals(""))
                consent = liveNotifications.get(0).getBn();

            if (liveNotifications.size() > 0 && liveNotifications.get(0).getLimit() != null && !liveNotifications.get(0).getLimit().equals(""))
                limit = liveNotifications.get(0).getLimit();

            if (liveNotifications.size() > 0 && liveNotifications.get(0).getSel() != null && !liveNotifications.get(0).getSel().equals(""))
                days = liveNotifications.get(0).getSel();

            if (liveNotifications.size() > 0 && liveNotifications.get(0).getTime() != null && !liveNotifications.get(0).getTime().equals(""))
                time = liveNotifications.get(0).getTime();
            else {
                // Every local hour of the day, expressed as the matching GMT hour
                String tmp = "01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,00";
                String[] hrs = tmp.split(",");

                // Each hour is set on a Date for today in the local zone, then formatted as a
                // two-digit GMT hour and quoted. At GMT+2, for example, local hour 01 becomes 23,
                // so the 24-entry list starts with the quoted 23.
                StringBuilder sb = new StringBuilder();
                for (int r = 0; r < hrs.length; r++) {
                    Date d = new Date();

                    d.setHours(Integer.parseInt(hrs[r]));
                    SimpleDateFormat format = new SimpleDateFormat("HH");

                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    sb.append(("\"" + format.format(d) + "\""));
                    sb.append(",");
                }
                // Cuts the trailing comma added after the last hour.
                String strDate = sb.toString().substring(0, sb.length() - 1);
                time = strDate;

            }


            // The order here fixes the position at which each value arrives in params.
            execute(regId, timezone, deviceId, country, lang, date, "" + utcUnixTime, days, time, limit, consent, uuid, uid);
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        return runInBackground(params);
    }
}
