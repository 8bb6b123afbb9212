/*
 * Determines the user's store and country in the background from the services API and saves them
 * to the user details table and to preferences. It then checks whether that store appears in a
 * countries list and sets the "news" preference to 1 or 0. setDependencies must be called before
 * execution, because it supplies the listener, database and preferences that every step uses. The
 * listener's onStoreResolved runs on the main thread when the task ends, whether the store was
 * resolved or the default was used.
 */
package app.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.StoreID;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import storage.DatabaseHelper;

public class StoreIdLoader extends AsyncTask<Void, Void, Void> {
    private StoreListener listener;
    private DatabaseHelper database;
    private PrefsManager preferences;
    /**
     * Becomes true once user details have been written, so the fallback in doInBackground does not
     * overwrite a store saved before a later countries check failed.
     */
    private boolean storeSaved;

    public void setDependencies(Context context, DatabaseHelper dbHelper) {
        listener = (StoreListener) context;
        database = dbHelper;
        preferences = PrefsManager.getInstance(context);
    }

    private void resolveStore() throws IOException, JSONException {
        ApiServices servicesApi = ApiClientFactory.createServicesApi();
        Call<List<StoreID>> storeCall = servicesApi.getStoreId();
        List<StoreID> storeList = storeCall.execute().body();
        ContentValues values = new ContentValues();
        // A null or empty response saves the default store "4" with country "US" and leaves
        // GET_STORE_ID untouched; only a real store clears that flag.
        if (storeList == null || storeList.size() <= 0) {
            values.put("store_id", "4");
            values.put("country_code", "US");
            preferences.putString("defaultStore", "US");
        } else {
            values.put("store_id", storeList.get(0).getStore_id());
            values.put("country_code", storeList.get(0).getCountry_code());
            preferences.putString("defaultStore", storeList.get(0).getCountry_code());
            preferences.setFlag("GET_STORE_ID", false);
        }
        database.updateUserDetails(values);
        storeSaved = true;
        // The store id just written, whether real or the default, decides the news flag.
        checkNewsCountry(values.getAsString("store_id"));
    }

    private void checkNewsCountry(String storeId) throws IOException, JSONException {
        // News is reset to 0 first, so a failure in the request or in the JSON parsing leaves it
        // at 0.
        preferences.putInt("news", 0);
        URL countryUrl = new URL("http://cdn.example/webservices/getCountries.php");
        HttpURLConnection connection = (HttpURLConnection) countryUrl.openConnection();
        // Read timeout is 10 s and connect timeout is 15 s.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        String countriesJson;
        try {
            connection.connect();
            Reader responseReader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                StringBuilder response = new StringBuilder();
                char[] buffer = new char[500];
                // Reads up to 500 chars at a time until the end of the stream, then trims.
                int count;
                while ((count = responseReader.read(buffer)) != -1) {
                    response.append(buffer, 0, count);
                }
                countriesJson = response.toString().trim();
            } finally {
                responseReader.close();
            }
        } finally {
            connection.disconnect();
        }
        // The raw response is stored before parsing, so it is kept even when the parsing below
        // throws.
        preferences.putString("getnewscountries", countriesJson);
        JSONObject root = new JSONObject(countriesJson);
        JSONArray storesArray = root.getJSONArray("stores");
        // Only the first object in "stores" is inspected, and its keys are compared with the store
        // id. For store "4", news becomes 1 only if that object has a key "4".
        JSONObject storeObj = (JSONObject) storesArray.get(0);
        Iterator keys = storeObj.keys();
        while (keys.hasNext()) {
            Object key = keys.next();
            if (storeId.equals(key.toString())) {
                preferences.putInt("news", 1);
                break;
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A failure in either the store call or the country check reruns the whole resolution
        // once. If the retry also fails and no store was saved, the default "4"/"US" store is saved.
        try {
            resolveStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                resolveStore();
            } catch (Exception retryError) {
                retryError.printStackTrace();
                if (!storeSaved) {
                    ContentValues values = new ContentValues();
                    values.put("store_id", "4");
                    values.put("country_code", "US");
                    preferences.putString("defaultStore", "US");
                    database.updateUserDetails(values);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onStoreResolved();
        }
    }

    public interface StoreListener {
        void onStoreResolved();
    }
}
