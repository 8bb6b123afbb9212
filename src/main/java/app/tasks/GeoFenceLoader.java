/*
 * Reports the device's location to a geofence endpoint and passes the returned GeoModel to the
 * subclass. The constructor stores the context, location and token and starts the task at once
 * with no parameters. fetchGeoModel gathers the device id, a stored referral string, the user id
 * and whether the app is in the foreground, then picks one of two endpoints by the referral. It
 * closes the database whatever happens. Any exception or a null body results in no callback.
 */
package app.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.geofencing.mylocation.GeoModel;
import com.evrorex.mynewstand.models.UserDetails;

import java.util.List;

import app.api.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Response;
import storage.DatabaseHelper;

public abstract class GeoFenceLoader extends AsyncTask {

    private Context context;
    private Location location;
    private String token;
    private DatabaseHelper database;

    public abstract void onGeoResult(GeoModel geoModel);

    public GeoFenceLoader(Context context, Location location, String token) {
        this.context = context;
        this.location = location;
        this.token = token;

        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * True only if a running process named after this app's package has foreground importance. A
     * null process list counts as background.
     */
    private boolean isAppInForeground(Context context) {
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName)) {
                    result = true;
                    break;
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    protected GeoModel fetchGeoModel(String... params) {
        GeoModel model = null;

        try {
            // 1 when the app is not in the foreground, otherwise 0
            int isBackground = !isAppInForeground(context) ? 1 : 0;

            database = new DatabaseHelper(context);
            // Opens the database only when its underlying connection is not already open.
            if (!database.getDatabase().isOpen()) database.open();

            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences pprefs = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            String referral = pprefs.getString("referrer", "");
            UserDetails details =  database.getUserDetails();
            // Stays empty when no user details or no user id are stored, and is still sent that
            // way.
            String userId="";
            if(details!=null&&details.getUserID()!=null){
                userId=details.getUserID();
            }
            ApiServices api = ApiClientFactory.createNewsstandApi();
            Call<GeoModel> geoCall;

            // A referral containing both markers selects the other endpoint. That endpoint sends
            // the referral and a second token from the same preferences, instead of accuracy,
            // altitude, speed, the background flag and the stored token.
            if (referral.contains("splogin") && referral.contains("tcs")) {
                String accentureToken = pprefs.getString("accentureToken", "");
                geoCall = api.getTcsGeoFence(userId, deviceId, String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()), "android",
                        Build.MANUFACTURER + " " + Build.MODEL, referral, accentureToken);

            } else {
                 // Location accuracy fills two fields. Altitude and speed follow as text, then a
                 // fixed "0", the background flag and the token.
                 geoCall = api.getGeoFence(userId, deviceId,
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        "android", location.getAccuracy() + "",
                        location.getAccuracy() + "", location.getAltitude() + "", location.getSpeed() + "",
                        Build.MANUFACTURER + " " + Build.MODEL, "0", String.valueOf(isBackground), token);

            }

            Response<GeoModel> response = geoCall.execute();
            model = response.body();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing here covers both the success path and the failure path.
            if (database != null) database.close();
        }

        return model;
    }

    protected void deliverGeoModel(GeoModel result) {
        super.onPostExecute(result);

        // A null model, from a failed call or an empty body, is dropped without calling
        // onGeoResult.
        if (result != null) {
            onGeoResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchGeoModel((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverGeoModel((GeoModel) o);
    }
}
