/*
 * Loads metadata for one magazine and refreshes it from the network only when the database reports
 * it stale. attach(context) must run before execution, because it creates the DatabaseHelper and
 * binds the context as listener. doInBackground(mid) calls loadMagazineMeta on the worker thread,
 * and onPostExecute hands the first row, or null, to the listener.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.MagazineMetaDataNew;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

public class MagazineMetaLoader extends AsyncTask<String, Void, ArrayList<GetMagazineData>> {


    public interface MagazineMetaListener {
        void onMagazineMetaLoaded(GetMagazineData metaData);
    }

    private MagazineMetaListener callback;
    private DatabaseHelper database;

    public void attach(Context context) {
        this.database = new DatabaseHelper(context);
        this.callback = (MagazineMetaListener) context;
    }

    protected ArrayList<GetMagazineData> loadMagazineMeta(String mid) {
        database.open();
        try {
            // The stale check decides between a network refresh and the cached rows. Both paths
            // return the result of reading the database.
            if (database.isMetaStale(mid)) {
                ApiServices apiServices = ApiClientFactory.createMagServicesApi2();
                HashMap<String, String> paramValues = new HashMap<>();
                paramValues.put("mid", mid);

                MagazineMetaDataNew magMetaDataNew = apiServices.getMagMetaData(paramValues).execute().body();
                // The fetch is marked before the save. Any exception from the call, the marking or
                // the save is caught, and the method then returns null.
                database.markMetaFetched(mid);
                database.saveMagazineMeta(mid, magMetaDataNew);

                return database.getMagazineData(mid);
            } else {
                return database.getMagazineData(mid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void deliverMagazineMeta(ArrayList<GetMagazineData> result) {
        super.onPostExecute(result);
         // A null or empty result is delivered to the listener as null.
         if (result != null && result.size() > 0) {
                if (callback != null) {
                    callback.onMagazineMetaLoaded(result.get(0));
                }
            } else {
                if (callback != null) {
                    callback.onMagazineMetaLoaded(null);
                }
            }


    }


    @Override
    protected ArrayList<GetMagazineData> doInBackground(String... params) {
        return loadMagazineMeta(params[0]);
    }


    @Override
    protected void onPostExecute(ArrayList<GetMagazineData> result) {
        deliverMagazineMeta(result);
    }
}
