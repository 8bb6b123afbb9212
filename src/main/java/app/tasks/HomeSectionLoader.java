/*
 * Builds the home screen's banner section in the background and passes it to a
 * HomeSectionListener. The constructor opens the local database, reads the user details and starts
 * the task on the thread pool, so creating an instance is enough to run it. In the background,
 * library banners found through the connected Wi-Fi network are converted to BannersNew and placed
 * first, then banners from a cached API call are appended, and the combined list becomes one
 * HomeSection. onPostExecute hands that list to the listener on the main thread.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.BannersNew;
import com.evrorex.mynewstand.models.BannersResponse;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.models.LibUser;
import com.evrorex.mynewstand.models.UserDetails;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class HomeSectionLoader extends BackgroundTask {

    /**
     * The constructor assigns a HomeFragmentNew here, which compiles only because that fragment is
     * a HomeSectionListener.
     */
    private HomeSectionListener listener;
    private DatabaseHelper database;
    private UserDetails userDetails;
    private Context context;
    private ArrayList sections = new ArrayList();

    public HomeSectionLoader(HomeFragmentNew listener, final Context context) {
        this.listener = listener;
        this.context = context;
        database = new DatabaseHelper(context);
        database.open();
        // Read on the calling thread before the task starts; loadLibraryBanners reads it again on
        // the background thread.
        userDetails = database.getUserDetails();
        // The empty parameter array is passed through to loadSections, which ignores it.
        executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // buildHomeSections always returns an ArrayList, which onPostExecute casts back.
        return loadSections((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onSectionsLoaded((ArrayList) o);
    }

    protected ArrayList loadSections(String... params) {
        return buildHomeSections();
    }

    protected void onSectionsLoaded(ArrayList sections) {
        super.onPostExecute(sections);

        // Nothing is delivered when no listener was given.
        if (listener != null && sections != null) {
            listener.onHomeSectionsLoaded(sections);
        }

    }

    private ArrayList buildHomeSections() {
        ApiServices cached_api = ApiClientFactory.createMagServicesCachedApi(context);

        ArrayList home_sections = new ArrayList();

        HashMap<String, String> banners_data = new HashMap<String, String>();

        ArrayList items = new ArrayList();

        ArrayList banners = new ArrayList();

        ArrayList banners_new = new ArrayList();

        SharedPreferences referrals = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
        // The referrer stored under the "referral" preferences, or an empty string when none is
        // saved.
        String referrer = referrals != null ? referrals.getString("referrer", "") : "";

        // The stored language filter, defaulting to "mag_lang='All'", is sent as the "lan" query
        // value.
        String pref_lang = "" + PrefsManager.getInstance(context).getString("store_language", "mag_lang='All'");

        String store_id = "4";

        // A null or empty store id falls back to "4".
        store_id = userDetails.getStoreID() != null &&
                !userDetails.getStoreID().equalsIgnoreCase("") ? userDetails.getStoreID() : "4";

        String cntry_cde = "US";

        // A missing country code falls back to "US", which also drives the currency lookup below.
        cntry_cde = userDetails != null && userDetails.getCountry_Code() != null &&
                !userDetails.getCountry_Code().equalsIgnoreCase("") ? userDetails.getCountry_Code() : "US";

        String currency = "USD";

        ArrayList<Forex> forex_list = database.getForexList(cntry_cde);

        // The first forex row for the country supplies the currency; with no rows the request uses
        // "USD".
        currency = forex_list.size() == 0 ? "USD" : forex_list.get(0).getCurrencyCode();

        // "1" when the user holds a subscription of type "1", otherwise "0".
        String gold = database.hasSubscription(userDetails.getUuID(), "1") ? "1" : "0";

        // Null when there is no Wi-Fi SSID or the library call failed; both cases just skip
        // library banners.
        ArrayList lib_banners = loadLibraryBanners();

        if (lib_banners != null) {
            if (lib_banners.size() > 0) {
                for (int i = 0; i < lib_banners.size(); i++) {

                    Banners lib_banner = (Banners) lib_banners.get(i);

                    // Library banners are copied into BannersNew so they share one type with the
                    // API banners in the same list; the image goes to imagePath3.
                    BannersNew nbanner = new BannersNew();

                    nbanner.setBannerID(lib_banner.getBan_id());
                    nbanner.setType(lib_banner.getType());
                    nbanner.setImagePath3(lib_banner.getImage());
                    nbanner.setAge_rating(lib_banner.getAge_rating());
                    nbanner.setDevice(lib_banner.getDevice());
                    nbanner.setEnd_date(lib_banner.getEnd_date());
                    nbanner.setItem_type(lib_banner.getItem_type());
                    nbanner.setBannerName(lib_banner.getName());
                    nbanner.setStart_date(lib_banner.getStart_date());
                    nbanner.setUnit_id(lib_banner.getUnit_id());

                    banners.add(nbanner);

                }
            }
        }

        banners_data.put("sid", store_id);

        banners_data.put("lan", pref_lang);

        banners_data.put("dev", "android");
        banners_data.put("currency", currency);
        banners_data.put("gold", gold);
        banners_data.put("referrer", referrer);

        // The query carries sid, lan, dev, currency, gold and referrer.
        Call<BannersResponse> bannersResp = cached_api.getBanners(banners_data);

        try {
            BannersResponse banners_resp = bannersResp.execute().body();

            ArrayList api_banners;

            if (banners_resp != null) {
                api_banners = banners_resp.getBanners();

                if (api_banners != null) {
                    if (api_banners.size() > 0) {
                        // API banners are appended after the library banners, so library entries
                        // always come first.
                        banners.addAll(api_banners);
                    }
                }

            }

            // Type 3 when there is at least one banner, type 8 with an empty list otherwise; for
            // example two library banners and a null API body still give type 3.
            if (banners.size() > 0) {
                home_sections.add(new HomeSection("", "", 3, banners, false));
            } else {
                home_sections.add(new HomeSection("", "", 8, banners, false));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return home_sections;
    }

    private ArrayList loadLibraryBanners() {

        // Recreates the helper if the field was cleared.
        if (database == null) {
            database = new DatabaseHelper(context);
            database.open();
        }

        userDetails = database.getUserDetails();

        ArrayList lib_banners = new ArrayList();

        String ssid = CommonUtils.getConnectedWifiSsid(context);

        // No SSID means no Wi-Fi network, and null tells buildHomeSections to skip library
        // banners.
        if (ssid == null || ssid.isEmpty()) {
            return null;
        } else {

            ApiServices cached_api = ApiClientFactory.createServicesCachedApi(context);

            Call<List<LibUser>> lib_info = cached_api.getUserLib(userDetails.getUserID(), ssid,
                    "android", userDetails.getCountry_Code(), userDetails.getStoreID());

            try {
                List<LibUser> resp_lib_info = lib_info.execute().body();

                if (resp_lib_info != null && resp_lib_info.size() > 0) {
                    for (int i = 0; i < resp_lib_info.size(); i++) {
                        // Only libraries of type "2" become banners; the image path is built from
                        // the library id, so id 42 ends in "42_small.jpeg", and the banner type is
                        // "11".
                        if (resp_lib_info.get(i).getLibraryType().equals("2")) {
                            Banners banner = new Banners();
                            banner.setAge_rating("1");
                            banner.setBan_id(resp_lib_info.get(i).getLibId());
                            banner.setDevice("3");
                            banner.setEnd_date("");
                            banner.setImage("http://files.publisher.example/banners/libbanners/" + resp_lib_info.get(i).getLibId() + "_small.jpeg");
                            banner.setItem_type("1");
                            banner.setName(resp_lib_info.get(i).getLibName());
                            banner.setStart_date("");
                            banner.setType("11");
                            banner.setUnit_id(resp_lib_info.get(i).getLibId());
                            banner.setLibId(resp_lib_info.get(i).getLibId());

                            lib_banners.add(banner);

                        }
                    }
                }

                // An empty list when no library qualifies; null is returned only after an
                // exception.
                return lib_banners;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    public interface HomeSectionListener {
        void onHomeSectionsLoaded(ArrayList sections);
    }
}
