/*
 * Downloads banners for the user's store into the local database in the background, then on the
 * main thread works out the user's subscription tier and hands the matching stored banners to the
 * subclass's showBanners. BackgroundTask's doInBackground and onPostExecute route to fetchBanners
 * and deliverBanners. The user loaded in fetchBanners and the userType set in deliverBanners are
 * fields read later by queryBanners, so that order of calls is required.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClientFactory;
import retrofit2.Call;
import storage.DatabaseHelper;

public abstract class BannersTask extends BackgroundTask {

    private Context context;
    private DatabaseHelper db;
    private UserDetails user;

    /**
     * The database is opened only when it is not open already.
     */
    public BannersTask(Context context) {
        this.context = context;
        db = new DatabaseHelper(context);
        if(!db.getDatabase().isOpen()) {
            db.open();
        }
    }

    /**
     * Tier passed to the banner query: 3 for subscription type "1", 2 for type "2", otherwise 5.
     */
    private int userType;

    public abstract void showBanners(List banners);

    @SuppressWarnings("unchecked")
    protected List fetchBanners(Void... param) {

        user = db.getUserDetails();
        // When offline no request is made and this empty list is returned, which deliverBanners
        // treats as success, so stored banners are still shown.
        List listBanners = new ArrayList();

        try {
            if (CommonUtils.isMobileOrWifiConnected(context)) {
                ApiServices apiServices = ApiClientFactory.createDevClApi();
                SharedPreferences referral = context.getSharedPreferences(
                        "referral", 0);
                Call<List<Banners>> bannersCall = apiServices
                        .getBannersNewsPaper(user.getCountry_Code(), user
                                .getStoreID(), "1", "android", referral
                                .getString("referrer_banner", ""), "7");
                listBanners = bannersCall.execute().body();

                // The downloaded list is saved under type "1" and the user's store id before it is
                // returned.
                db.insertBanners(listBanners, "1", user.getStoreID());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null result tells deliverBanners to show nothing at all.
            return null;
        }

        return listBanners;
    }

    private ArrayList queryBanners() {
        if(context != null){
            if (context.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
                // The time argument is the current epoch time in whole seconds, e.g. 5000 ms gives
                // "5".
                return db.getBanners("8", "" + System.currentTimeMillis() / 1000, user.getStoreID(), userType, "2");
            } else {
                return db.getBanners("8", "" + System.currentTimeMillis() / 1000, user.getStoreID(), userType, "2");
            }
        }else return new ArrayList();
    }

    @SuppressWarnings("unchecked")
    protected void deliverBanners(List banners) {
        super.onPostExecute(banners);

        // The list actually shown comes from the database query, not from the downloaded list
        // passed in here.
        if (banners != null) {

            // Type "1" is checked before "2", so a user holding both gets tier 3; a null or empty
            // uuid always gets tier 5.
            if (user.getUuID() != null && !user.getUuID().equals("")) {
                if (db.hasSubscription(user.getUuID(), "1")) {
                    userType = 3;
                } else if (db.hasSubscription(user.getUuID(), "2")) {
                    userType = 2;
                } else {
                    userType = 5;
                }
            } else {
                userType = 5;
            }

            showBanners(queryBanners());
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchBanners((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBanners((List) result);
    }
}
