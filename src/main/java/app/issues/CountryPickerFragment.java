/*
 * Lets the user pick a store (country) from a list and, on confirmation, saves it and refreshes
 * the data that depends on it. The list comes from the `stores` field, fetched in `loadStores`
 * only when nothing was supplied through `addStores`, and the user's current store is preselected.
 * `confirmSelection` compares the chosen id with the saved one. On a change, `saveStoreSelection`
 * writes the new store and starts the banner-then-magazine reload, while `loadCountries` sets the
 * "news" flag. Every path through `loadCountries` ends in `finishStoreChange`, which notifies the
 * registered `OnStoreChangeListener`.
 */
package app.issues;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.SettingsActivity;
import com.evrorex.mynewstand.UserChoiceActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.CategoryMagazines;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.LoadingDialog;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class CountryPickerFragment extends Fragment {
    private ListView countryList;
    private StoreAdapter adapter;
    /**
     * Raw list of `Stores`, indexed directly by list position. If `addStores` filled it before
     * `loadStores` runs, no network fetch is made.
     */
    private ArrayList stores = new ArrayList();
    private LoadingDialog progressDialog;
    private LayoutInflater inflater;
    private DatabaseHelper userPrefs;
    /**
     * `storeName`, `countryCode` and `storeId` hold the current choice. They are set by a row tap
     * or by the preselection in `loadStores`, and `saveStoreSelection` and `confirmSelection` read
     * them.
     */
    private String storeName = "";
    private String countryCode = "";
    private String storeId = "";
    private LinearLayout coordinateLayout;
    private Stores selectedStore;
    private OnStoreChangeListener listener;
    private Context context;
    private LinearLayout storeContainer;
    private AppCompatButton submitButton;

    public static class ViewHolder {
        private CheckedTextView countryName;
    }

    /**
     * Needs `coordinateLayout`, so it only works after `onCreateView`. The "OK" action has an
     * empty handler and serves only as the snackbar's dismiss button.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinateLayout, "" + message, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void setupListeners() {
        // A tap only records the chosen store, except in `UserChoiceActivity`, where there is no
        // submit button and the tap confirms at once.
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                if(getActivity() instanceof SettingsActivity){
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("OS", "Android");
                    extras.put("Type", "Country Page");
                    extras.put("Action", "SP - Country Change");
                    extras.put("Page", "Settings Page");
                    CommonUtils.trackAppClick(context, extras);
                }
                // `stores` is indexed by position because the adapter's `getItem` returns the
                // position, not the `Stores` object.
                countryCode = ((Stores) stores.get(position)).getCountry_code();
                storeId = ((Stores) stores.get(position)).getStore_id();
                storeName = ((Stores) stores.get(position)).getStore_name();
                if (getActivity() instanceof UserChoiceActivity)
                    confirmSelection();
            }

        });

        // Outside `UserChoiceActivity`, confirmation happens here, using whatever the last tap or
        // the preselection left in the selection fields.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Fetches magazines for each comma-separated category id in "mag_temp_selected", one request
     * per id. A failing id is logged and skipped so the rest still load. An empty preference sends
     * no request.
     */
    private class MagazineLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String selected_sc = PrefsManager.getInstance(getActivity()).getStringOrEmpty("mag_temp_selected");
            String[] array = selected_sc.isEmpty() ? new String[0] : selected_sc.split(",");
            // User details are read once before the loop, so every request uses the same country
            // code and store id, which `saveStoreSelection` has already updated.
            UserDetails userDetails = userPrefs.getUserDetails();
            for (int n = 0; n < array.length; n++) {
                CategoryMagazines item = null;
                try {
                    ApiServices apiServices = ApiClientFactory.createDevClApi();
                    // Each `execute()` runs synchronously on this background thread, so the ids
                    // are fetched one after another, not in parallel.
                    retrofit2.Call<CategoryMagazines> call = apiServices.getMagazineForCategories(userDetails.getCountry_Code(), userDetails.getStoreID(), array[n], "android");
                    Response<CategoryMagazines> response = call.execute();
                    item = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.logException(e);
                }
                if (item != null)
                    userPrefs.insertCategoryMagazines(item.getMid(), item.getCid(), item.getCat_desc(), userPrefs.getUserDetails().getStoreID());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void items) {
            super.onPostExecute(items);
        }
    }

    /**
     * Clears the cached store data, reloads the banners for the newly saved store, then chains
     * `MagazineLoadTask`, so both loads run in that order off the UI thread.
     */
    private class BannerLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs before and outside the try, so the clearing happens whatever the request below
            // returns.
            userPrefs.clearStoreData();
            try {
                UserDetails userDetails = userPrefs.getUserDetails();
                List<Banners> banners = null;
                ApiServices apiServices = ApiClientFactory.createDevClApi();
                retrofit2.Call<List<Banners>> call = null;
                // The referral check chooses between two banner endpoints. Otherwise the
                // "referrer_banner" value from the "referral" preferences is sent, or "" when it
                // is unset.
                if(CommonUtils.isVodafoneReferral(getActivity())){
                    call = apiServices.getVodafoneBanners("1");
                }
                else {
                    SharedPreferences sharedPref = context.getSharedPreferences("referral", Context.MODE_PRIVATE);
                    String ref = sharedPref.getString("referrer_banner", "");
                    call = apiServices.getStoreBanners(userDetails.getCountry_Code(), userDetails.getStoreID(), "1", "android", ref);
                }
                Response<List<Banners>> response = call.execute();
                banners = response.body();
                // A null or empty body inserts nothing.
                if (banners != null && banners.size() > 0) {
                    userPrefs.insertBanners(banners, "1", userPrefs.getUserDetails().getStoreID());
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logException( e );
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Started from `onPostExecute` so the magazine load always begins after the banner
            // step has finished, whether or not it succeeded.
            new MagazineLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sets the "news" preference from the country list JSON. The cached copy under
     * "getnewscountries" is used when present; otherwise the list is downloaded, cached and parsed
     * on a background thread.
     */
    private void loadCountries(final String storecode) {
        try {
            String response = PrefsManager.getInstance(getActivity()).getStringOrEmpty("getnewscountries");
            if (!response.isEmpty()) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("stores");
                // Only the first element of the "stores" array is checked, and only its keys are
                // compared with the store code.
                JSONObject jo = ((JSONObject) jsonArray.get(0));
                Iterator<String> it = jo.keys();
                // Example: keys "AE","IN" with store code "IN" give "AE" → news 0, then "IN" →
                // news 1 and a break. With code "US", news is set to 0 twice. If the object has no
                // keys, "news" keeps its earlier value.
                while (it.hasNext()) {
                    String temp = it.next();
                    if (storecode.equals(temp.toString())) {
                        PrefsManager.getInstance(getActivity()).putInt("news", 1);
                        break;
                    } else {
                        PrefsManager.getInstance(getActivity()).putInt("news", 0);
                    }
                }
                // The cached branch finishes synchronously. The download branch finishes in its
                // `onPostExecute`.
                finishStoreChange();
            } else {
                // The store code is passed as `params[0]`, not captured, and is compared the same
                // way as in the cached branch.
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        HttpURLConnection httpURLConnection = null;
                        InputStreamReader in = null;
                        try {
                            URL url = new URL("http://api.example/webservices/getCountries.php");
                            httpURLConnection = (HttpURLConnection) url.openConnection();
                            httpURLConnection.setReadTimeout(10000); //Timeout for reading InputStream
                            httpURLConnection.setConnectTimeout(15000); //Timeout for connecting
                            httpURLConnection.setRequestMethod("GET");
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.connect();
                            in = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                            StringBuilder result = new StringBuilder();
                            char[] buffer = new char[500];
                            // Reads 500-char chunks until `read` returns -1.
                            for (int count; (count = in.read(buffer)) != -1; ) {
                                result.append(buffer, 0, count);
                            }
                            String resultValue = result.toString().trim();
                            // The raw response is stored before it is parsed, so a later call
                            // takes the cached branch even if parsing below throws.
                            PrefsManager.getInstance(getActivity()).putString("getnewscountries", resultValue);
                            JSONObject jsonObject = new JSONObject(resultValue);
                            JSONArray jsonArray = jsonObject.getJSONArray("stores");
                            JSONObject jo = ((JSONObject) jsonArray.get(0));
                            Iterator<String> it = jo.keys();
                            while (it.hasNext()) {
                                String temp = it.next();
                                if (params[0].equals(temp.toString())) {
                                    PrefsManager.getInstance(getActivity()).putInt("news", 1);
                                    break;
                                } else {
                                    PrefsManager.getInstance(getActivity()).putInt("news", 0);
                                }
                            }
                        } catch (Exception e) {
                            // Failures are only printed. `onPostExecute` still runs, so the dialog
                            // is dismissed and the listener is notified anyway.
                            e.printStackTrace();
                        } finally {
                            // The reader is closed before the connection is disconnected. A close
                            // failure is ignored so that `disconnect` still runs.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (httpURLConnection != null)
                                httpURLConnection.disconnect();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Ends like the cached branch, so both paths leave the same preferences and
                        // callbacks behind.
                        finishStoreChange();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storecode);
            }
        } catch (Exception e) {
            // Covers malformed cached JSON (for example a missing "stores" key or an empty array),
            // so the store change still completes.
            e.printStackTrace();
            finishStoreChange();
        }
    }

    /** Sets "store" to 1, resets home_banner_update_time, dismisses the dialog and notifies the listener. */
    private void finishStoreChange() {
        PrefsManager.getInstance(getActivity()).putInt("store", 1);
        PrefsManager.getInstance(getActivity()).putLong("home_banner_update_time", 0L);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (listener != null)
            listener.onStoreChanged(storeId);
    }

    /**
     * Shows the blocking dialog, fetches and sorts the stores only if the list is empty, then
     * builds the adapter and checks the row whose store id matches the saved one.
     */
    private void loadStores() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (stores == null || stores.size() == 0) {
                    try {
                        ApiServices apiServices = ApiClientFactory.createMagServicesApi2();
                        retrofit2.Call<List<Stores>> call = apiServices.getStores();
                        Response<List<Stores>> response = call.execute();
                        List<Stores> newstores = response.body();
                        if (newstores != null && newstores.size() > 0) {
                            // The sort relies on the natural ordering that `Stores` defines. A
                            // null or empty response leaves `stores` unchanged.
                            Collections.sort(newstores);
                            stores = (ArrayList) newstores;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReporter.logException( e );
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The adapter is created only here, after `stores` has its final contents for this
                // load.
                adapter = new StoreAdapter();
                countryList.setAdapter(adapter);
                if (stores != null && stores.size() > 0) {
                    // The first store whose id equals the saved store id, ignoring case, is
                    // checked and scrolled to, and its values are copied into the selection
                    // fields. Pressing submit without a tap therefore resubmits the current store.
                    // With no match, the fields stay as they were.
                    for (int n = 0; n < stores.size(); n++) {
                        selectedStore = (Stores) stores.get(n);
                        if (selectedStore.getStore_id().equalsIgnoreCase(userPrefs.getUserDetails().getStoreID())) {
                            countryList.setSelected(true);
                            countryList.setSelection(n);
                            countryList.setItemChecked(n, true);
                            adapter.notifyDataSetChanged();
                            countryCode = selectedStore.getCountry_code();
                            storeId = selectedStore.getStore_id();
                            storeName = selectedStore.getStore_name();
                            break;
                        }
                    }
                }
                // The dismiss is skipped when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // The list container stays hidden when no stores were loaded.
                if (stores != null && stores.size() > 0)
                    storeContainer.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the outer `stores` field live, so `notifyDataSetChanged` reflects any change to it.
     * `getItem` and `getItemId` both return the position.
     */
    public class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stores.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row is inflated only when none can be reused, and its
            // `ViewHolder` is stored as the tag for later reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.store_content, null);
                holder = new ViewHolder();
                holder.countryName = (CheckedTextView) convertView.findViewById(R.id.countryName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.countryName.setText("" + ((Stores) stores.get(position)).getStore_name());
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        inflater = LayoutInflater.from(context);
        userPrefs = new DatabaseHelper(context);
        userPrefs.open();
        progressDialog = new LoadingDialog(context, false);
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store, null);
        coordinateLayout = rootView.findViewById(R.id.coordinateLayout);
        storeContainer = rootView.findViewById(R.id.storeContainer);
        countryList = rootView.findViewById(R.id.country_list);
        submitButton = rootView.findViewById(R.id.btnLocSubmit);
        // Connectivity decides the layout. Offline, only the no-internet text shows, there is no
        // submit button and no load is started.
        if (CommonUtils.isMobileOrWifiConnected(context)) {
            // Here a row tap confirms directly, so the submit button and the standard title are
            // hidden.
            if(getActivity() instanceof UserChoiceActivity) {
                submitButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.line).setVisibility(View.GONE);
                rootView.findViewById(R.id.txt_title_user_choice).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.titleDivider).setVisibility(View.VISIBLE);
            }
            else {
                submitButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.txt_title_user_choice).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.txt_no_internet).setVisibility(View.GONE);
            loadStores();
        } else {
            rootView.findViewById(R.id.txt_no_internet).setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        // Listeners are attached in both branches, so taps are recorded even when offline.
        // `confirmSelection` then reports the missing connection.
        setupListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Branches in order: a null `storeId` shows an error; no saved store id saves and loads; a
     * non-empty id that differs from the saved one, ignoring case, saves and loads; anything else
     * counts as "already selected".
     */
    public void confirmSelection() {
        if (CommonUtils.isMobileOrWifiConnected(context)) {
            if (storeId == null) {
                showSnackbar(getResources().getString(R.string.something_went_worng));
            } else if (userPrefs.getUserDetails().getStoreID() == null) {
                saveStoreSelection();
                loadCountries(storeId);
            } else if (!storeId.equalsIgnoreCase("") && !userPrefs.getUserDetails().getStoreID().equalsIgnoreCase(storeId)) {
                saveStoreSelection();
                loadCountries(storeId);
            } else {
                // In `UserChoiceActivity`, reselecting the current store still notifies the
                // listener so the flow can continue. Elsewhere a snackbar is shown.
                if (getActivity() instanceof UserChoiceActivity) {
                    if (listener != null)
                        listener.onStoreChanged(storeId);
                } else
                    showSnackbar(getResources().getString(R.string.you_have_already_selected));
            }

        } else {
            showSnackbar(getResources().getString(R.string.please_check_your_internet));

        }
    }

    /**
     * Shows the dialog, which `finishStoreChange` later dismisses, and writes `store_id` and
     * `country_code` to the user details. This write must precede `BannerLoadTask`, which reads
     * those details to choose the store. The banner task then runs alongside `loadCountries`.
     */
    protected void saveStoreSelection() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        progressDialog.setCancelable(false);
        ContentValues cv = new ContentValues();
        cv.put("store_id", storeId);
        cv.put("country_code", countryCode);
        userPrefs.updateUserDetails(cv);
        HashMap<String, String> extras = new HashMap<>();
        extras.put("New Store Name", storeName);
        extras.put("New Store ID", storeId);
        extras.put("OS", "Android");
        CommonUtils.trackStoreChanged(getContext(), extras);
        if (!(getActivity() instanceof UserChoiceActivity))
            showSnackbar(getResources().getString(R.string.loaction_changed));
        new BannerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one. A null listener is skipped
     * by every caller.
     */
    public void setListener(OnStoreChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStoreChangeListener {
        void onStoreChanged(String store);
    }

    /**
     * Appends without removing duplicates. Called before `loadStores` runs, it makes that method
     * skip the network fetch.
     */
    public void addStores(ArrayList allStores) {
        if (stores == null)
            stores = new ArrayList<>();
        stores.addAll(allStores);
    }
}
