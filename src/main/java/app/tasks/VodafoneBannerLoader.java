/*
 * Loads banners on a background thread, writes them to the local database and hands them to the
 * subclass through onBannersLoaded. The constructor only opens the database, so the caller must
 * execute the task for anything to load. When the referral check in CommonUtils passes, a
 * dedicated banners call with "1" is used. Otherwise it uses the generic banners call with the
 * user's country, store and current Wi-Fi SSID.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.UserDetails;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import storage.DatabaseHelper;

public abstract class VodafoneBannerLoader extends AsyncTask<String, Void, List> {

    private Context context;
    private DatabaseHelper database;
    private UserDetails userDetails;

    public VodafoneBannerLoader(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
    }

    protected List loadVodafoneBanners(String... params) {
        userDetails = database.getUserDetails();

        List allBanners = new ArrayList();
        ApiServices sphService = ApiClientFactory.createPlainSphApi();

        Call<List<Banners>> sphBannerCall;
        if (CommonUtils.isVodafoneReferral(context)) {
            sphBannerCall = sphService.getVodafoneBanners("1");
        } else {
            context.getSharedPreferences("referral", Context.MODE_PRIVATE);
            sphBannerCall = sphService.getBanners(
                    userDetails.getCountry_Code(),
                    userDetails.getStoreID(),
                    "1",
                    "android",
                    CommonUtils.getConnectedWifiSsid(context)
            );
        }

        try {
            allBanners = sphBannerCall.execute().body();
            // The response is inserted without clearing existing rows first. If the call itself
            // throws, allBanners is still the empty list created above and that is what the
            // subclass receives.
            database.insertBanners(allBanners, "1", userDetails.getStoreID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allBanners;
    }

    @Override
    protected List doInBackground(String... params) {
        return loadVodafoneBanners(params);
    }

    /**
     * Runs on the main thread and forwards the result to the subclass unchanged.
     */
    protected void deliverBanners(List result) {
        super.onPostExecute(result);
        onBannersLoaded(result);
    }

    @Override
    protected void onPostExecute(List result) {
        deliverBanners(result);
    }

    public abstract void onBannersLoaded(List banners);
}
