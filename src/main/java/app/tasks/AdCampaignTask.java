/*
 * Fetches an ad campaign for one magazine on a background thread and caches the campaign's
 * interactive items in the local database. fetchAdCampaign opens the database helper and reads the
 * stored user and the magazine's first metadata row. Only when that row marks the magazine as
 * ad-supported does it build a Retrofit call, to either the dev or the regular ad endpoint. It
 * runs that call and replaces the magazine's stored interactives with the response's, and the
 * campaign or null reaches onPostExecute.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.AppConfig;
import com.evrorex.mynewstand.models.AdvertisementCampign;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.UserDetails;
import storage.DatabaseHelper;

import java.util.ArrayList;

import retrofit2.Call;

public class AdCampaignTask extends AsyncTask {


    private Context context;
    private DatabaseHelper dbHelper;

    public AdCampaignTask(Context context) {
        this.context = context;
    }

    protected AdvertisementCampign fetchAdCampaign(String... params) {
        Call<AdvertisementCampign> mainadCall = null;
        // A new helper is built on every call, and open() is only invoked when its database is not
        // already open.
        dbHelper = new DatabaseHelper(context);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }

        UserDetails userDetails = dbHelper.getUserDetails();
        String userId = userDetails.getUserID();
        // An absent or empty user id is sent as "0", so the request always carries a user value.
        if (userId == null || userId.isEmpty()) {
            userId = "0";
        }

        // params[0] is the magazine id: it selects the metadata rows, is sent as a request
        // argument and keys the cached interactives.
        ArrayList<GetMagazineData> getMagazineDatas = dbHelper.getMagazineData(params[0]);

        if (getMagazineDatas != null && getMagazineDatas.size() > 0) {
            // Only the first metadata row is consulted; a null, empty or non-"1" flag (compared
            // case-insensitively) skips the request and the method returns null.
            if (getMagazineDatas.get(0).getIsAdsupported() != null
                    && !getMagazineDatas.get(0).getIsAdsupported().isEmpty()
                    && getMagazineDatas.get(0).getIsAdsupported().equalsIgnoreCase("1")) {

                GetMagazineData getMagazineData = getMagazineDatas.get(0);

                if (AppConfig.isDev) // true selects the dev ad endpoint
                {
                    // Both branches pass the same nineteen arguments in the same order: params[1]
                    // goes fourth, params[2] ninth and params[0] tenth, the rest coming from the
                    // magazine row, the user row and fixed strings.
                    mainadCall = ApiClientFactory.createServicesApi().getAdCampaignDev(
                            "0",
                            getMagazineData.getPcat(),
                            getMagazineData.getOriginCode(),
                            params[1],
                            "1",
                            "0",
                            "",
                            getMagazineData.getMagLanguage(),
                            params[2],
                            params[0],
                            getMagazineData.getMag_gold(),
                            "android",
                            "",
                            getMagazineData.getScat(),
                            userDetails.getStoreID(),
                            userDetails.getCountry_Code(),
                            userId,
                            "en",
                            getMagazineData.getPubId()
                    );
                } else {
                    mainadCall = ApiClientFactory.createGetAdsApi().getAdCampaign(
                            "0",
                            getMagazineData.getPcat(),
                            getMagazineData.getOriginCode(),
                            params[1],
                            "1",
                            "0",
                            "",
                            getMagazineData.getMagLanguage(),
                            params[2],
                            params[0],
                            getMagazineData.getMag_gold(),
                            "android",
                            "",
                            getMagazineData.getScat(),
                            userDetails.getStoreID(),
                            userDetails.getCountry_Code(),
                            userId,
                            "en",
                            getMagazineData.getPubId()
                    );
                }

                try {
                    // execute() runs the request synchronously on this worker thread; a network or
                    // conversion failure lands in the catch, returns null and leaves the stored
                    // interactives untouched.
                    AdvertisementCampign advertisementCampign = mainadCall.execute().body();

                    // Stored interactives are deleted before the body is checked, so a null body
                    // or an empty list leaves the magazine with none cached.
                    dbHelper.deleteInteractives(params[0]);
                    if (advertisementCampign != null && advertisementCampign.getInteractives() != null) {
                        if (advertisementCampign.getInteractives().size() > 0) {
                            dbHelper.insertInteractives(params[0], advertisementCampign.getInteractives());
                        }
                    }

                    return advertisementCampign;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    protected void deliverAdCampaign(AdvertisementCampign campaign) {
        // Hands the campaign to AsyncTask's own onPostExecute; this class passes the result
        // nowhere else.
        super.onPostExecute(campaign);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchAdCampaign((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverAdCampaign((AdvertisementCampign) o);
    }
}
