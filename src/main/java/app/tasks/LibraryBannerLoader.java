/*
 * Loads home banners for the current Wi-Fi network on the thread pool, stores them in the local
 * database and hands them to the subclass through onBannersLoaded. The constructor opens the
 * database if needed and starts the task. loadBanners first asks the library API for libraries
 * matching the user's country, store, user id and SSID. When the first library has type "2", it
 * builds a generated library banner followed by a copy of each of that library's banners.
 * Otherwise it falls back to the generic banners call. The library id, or an empty string on the
 * fallback paths, is saved as "libraryId" in preferences.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.SphLibrary;
import com.evrorex.mynewstand.models.UserDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import storage.DatabaseHelper;

public abstract class LibraryBannerLoader extends AsyncTask<String, Void, List> {

    private Context context;
    private DatabaseHelper database;
    private UserDetails userDetails;

    public LibraryBannerLoader(Context context) {
        this.context = context;
        database = new DatabaseHelper(context);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        // Runs with no params; loadBanners never reads them.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    protected List loadBanners(String... params) {
        ArrayList banners = new ArrayList();
        userDetails = database.getUserDetails();

        // An empty SSID returns an empty list before any request is made, leaving the stored
        // banners and "libraryId" unchanged.
        String ssid = CommonUtils.getConnectedWifiSsid(context);

        if (ssid.isEmpty()) {
            return banners;
        }

        try {
            ApiServices sphService = ApiClientFactory.createSphApi();
            Call<List<SphLibrary>> sphLibCall = sphService.getSphLib(
                    userDetails.getCountry_Code(),
                    userDetails.getStoreID(),
                    "android",
                    userDetails.getUserID(),
                    ssid
            );

            List<SphLibrary> sphLibraries = sphLibCall.execute().body();

            // Only the first library in the response is used; any further entries are ignored.
            banners.clear();
            if (sphLibraries.size() > 0) {
                String libType = sphLibraries.get(0).getLibraryType();
                PrefsManager.getInstance(context).putString("libraryId", sphLibraries.get(0).getLibId());
                // Only libraries of type "2" get generated banners. Any other type takes the same
                // generic path as an empty library list.
                if (libType.equals("2")) {
                    if (sphLibraries.get(0).getBanners().size() > 0) {
                        // The generated banner uses the library id as its banner, library and unit
                        // id, with type "11", device "0", age rating "1" and an image path built
                        // from the library id. Its start date comes from the current time and its
                        // end date from a Calendar moved five days ahead.
                        Banners mainBanner = new Banners();
                        mainBanner.setAge_rating("1");
                        mainBanner.setLibId(sphLibraries.get(0).getLibId());
                        mainBanner.setBan_id(sphLibraries.get(0).getLibId());
                        mainBanner.setStart_date(String.valueOf(System.currentTimeMillis() / 1000L));
                        mainBanner.setDevice("0");
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_YEAR, 5);
                        long end = cal.getTimeInMillis();
                        mainBanner.setEnd_date(String.valueOf(end));
                        mainBanner.setImage("http://files.example/banners/libbanners/" + sphLibraries.get(0).getLibId() + ".jpeg");
                        mainBanner.setItem_type("1");
                        mainBanner.setName(sphLibraries.get(0).getLibName());
                        mainBanner.setType("11");
                        mainBanner.setUnit_id(sphLibraries.get(0).getLibId());
                        banners.add(mainBanner);

                        // Each library banner is copied field by field, except that the library
                        // id, library name, age rating "1" and item type "1" come from the
                        // library. For N library banners, the list therefore holds the generated
                        // banner followed by N copies.
                        for (int i = 0; i < sphLibraries.get(0).getBanners().size(); i++) {
                            Banners banner = new Banners();
                            banner.setLibId(sphLibraries.get(0).getLibId());
                            banner.setAge_rating("1");
                            banner.setBan_id(sphLibraries.get(0).getBanners().get(i).getBan_id());
                            banner.setDevice(sphLibraries.get(0).getBanners().get(i).getDevice());
                            banner.setStart_date(sphLibraries.get(0).getBanners().get(i).getStart_date());
                            banner.setEnd_date(sphLibraries.get(0).getBanners().get(i).getEnd_date());
                            banner.setImage(sphLibraries.get(0).getBanners().get(i).getImage());
                            banner.setItem_type("1");
                            banner.setName(sphLibraries.get(0).getLibName());
                            banner.setType(sphLibraries.get(0).getBanners().get(i).getType());
                            banner.setUnit_id(sphLibraries.get(0).getBanners().get(i).getUnit_id());

                            banners.add(banner);
                        }
                    } else {
                        // A type "2" library with no banners of its own still yields the single
                        // generated banner.
                        Banners mainBanner = new Banners();
                        mainBanner.setAge_rating("1");
                        mainBanner.setLibId(sphLibraries.get(0).getLibId());
                        mainBanner.setBan_id(sphLibraries.get(0).getLibId());
                        mainBanner.setStart_date(String.valueOf(System.currentTimeMillis() / 1000L));
                        mainBanner.setDevice("0");
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DAY_OF_YEAR, 5);
                        long end = cal.getTimeInMillis();
                        mainBanner.setEnd_date(String.valueOf(end));
                        mainBanner.setImage("http://files.example/banners/libbanners/" + sphLibraries.get(0).getLibId() + ".jpeg");
                        mainBanner.setItem_type("1");
                        mainBanner.setName(sphLibraries.get(0).getLibName());
                        mainBanner.setType("11");
                        mainBanner.setUnit_id(sphLibraries.get(0).getLibId());
                        banners.add(mainBanner);
                    }
                } else {
                    ApiServices noSphService = ApiClientFactory.createPlainSphApi();
                    Call<List<Banners>> sphBannerCall = noSphService.getBanners(
                            userDetails.getCountry_Code(),
                            userDetails.getStoreID(),
                            "1",
                            "android",
                            ssid
                    );

                    // If this call throws an IOException, the exception is logged and sphBanners
                    // stays null before addAll.
                    List<Banners> sphBanners = null;
                    try {
                        sphBanners = sphBannerCall.execute().body();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An empty library id is stored so that later reads see no active library.
                    PrefsManager.getInstance(context).putString("libraryId", "");
                    banners.addAll(sphBanners);
                }
            } else {
                // An empty library list is handled exactly like a library whose type is not "2".
                ApiServices noSphService = ApiClientFactory.createPlainSphApi();
                Call<List<Banners>> sphBannerCall = noSphService.getBanners(
                        userDetails.getCountry_Code(),
                        userDetails.getStoreID(),
                        "1",
                        "android",
                        ssid
                );

                List<Banners> sphBanners = null;
                try {
                    sphBanners = sphBannerCall.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PrefsManager.getInstance(context).putString("libraryId", "");
                banners.addAll(sphBanners);
            }

            // Stored banners are replaced only when at least one banner was produced. Any
            // exception inside the outer try is logged, and the banners collected up to that point
            // are returned.
            if (banners.size() > 0) {
                database.clearBanners();
                database.insertBanners(banners, "1", userDetails.getStoreID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return banners;
    }

    @Override
    protected List doInBackground(String... params) {
        return loadBanners(params);
    }

    /**
     * Runs on the main thread and forwards the list, possibly empty, to the subclass.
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
