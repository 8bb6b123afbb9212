/*
 * The listener comes from casting the context, so the context must implement GoldLiteListener or
 * the constructor throws ClassCastException. The database is opened on the background thread, and
 * the callback always runs on the main thread, with null standing for no result.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GoldLiteResult;
import com.evrorex.mynewstand.models.UserDetails;

import java.util.ArrayList;

import app.api.ApiClientFactory;
import retrofit2.Call;
import storage.DatabaseHelper;

/**
 * Async task:
 * - Read the user's gold entry from the DB
 * - Check it with the API
 * - Deliver result to callback (caller updates UI)
 */
public class GoldLiteTask extends AsyncTask<String, Void, GoldLiteResult> {

    public interface GoldLiteListener {
        void onGoldLiteLoaded(GoldLiteResult result);
    }

    private GoldLiteListener listener;
    private DatabaseHelper db;

    public GoldLiteTask(Context context) {
        this.listener = (GoldLiteListener) context;
        this.db = new DatabaseHelper(context);
    }

    @Override
    protected GoldLiteResult doInBackground(final String... params) {

        db.open();
        UserDetails ud = db.getUserDetails();

        // Only the user's first stored record of type "2" is checked.
        ArrayList<GetMagGold> goldlist = db.getMagGold(db.getUserDetails().getUuID(), "2");

        if (goldlist.size() > 0) {
            try {

                // The request sends that record's sd, its ed turned into a string, the user's uuid
                // and the caller's first argument, so execute must be given at least one string.
                Call<GoldLiteResult> call = ApiClientFactory.createServicesApi().isMagLite(
                        goldlist.get(0).getSd(),
                        "" + goldlist.get(0).getEd(),
                        ud.getUuID(),
                        params[0]
                );

                return call.execute().body();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the user has no such record or the call throws; the listener then receives
        // null.
        return null;
    }

    @Override
    protected void onPostExecute(GoldLiteResult result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onGoldLiteLoaded(result);
        }
    }
}
