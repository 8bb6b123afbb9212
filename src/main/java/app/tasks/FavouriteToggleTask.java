/*
 * Toggles one magazine's favourite state for the stored, logged-in user and reports the new state
 * back to a fragment. start() binds the fragment as listener, creates a DatabaseHelper and runs
 * the task on the thread pool with mid, publisher code, pub URL and tag. On the worker thread,
 * toggleFavourite reads the current local flag, calls either the delete or the add endpoint, and
 * on a "Success" reply updates local tables and logs the action. The boolean goes back on the main
 * thread through onPostExecute and deliverResult, and the database opened in toggleFavourite is
 * closed in doInBackground's finally.
 */
package app.tasks;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.AddMyFavourite;
import com.evrorex.mynewstand.models.PurchasedMagazine;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserId;

import java.util.ArrayList;

import app.api.ApiClientFactory;
import retrofit2.Call;
import storage.DatabaseHelper;

public class FavouriteToggleTask extends AsyncTask<String, Void, Boolean> {


    /**
     * The fragment passed to start() must implement this, or the cast there throws
     * ClassCastException.
     */
    public interface FavouriteListener {
        void onFavouriteToggled(boolean isFavourite);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The order of params must match the order of arguments passed to executeOnExecutor in
        // start().
        String mid = params[0];
        String publisherCode = params[1];
        String pubUrl = params[2];
        String tag = params[3];
        try {
            return toggleFavourite(mid, publisherCode, pubUrl, tag);
        } finally {
            database.close();
        }
    }


    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    private FavouriteListener callback;
    private DatabaseHelper database;



    public void start(Fragment fragment, String mid, String publisherCode,
                      String pubUrl, String tag) {
        this.callback = (FavouriteListener) fragment;
        this.database = new DatabaseHelper(fragment.getActivity());
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mid, publisherCode, pubUrl, tag);
    }

    /**
     * Returns the new favourite state. It also returns false when no user is logged in, the call
     * fails or throws, or the status is not "Success", so false alone does not tell a removal from
     * a failure.
     */
    protected Boolean toggleFavourite(String mid, String publisherCode, String pubUrl, String tag) {
        database.open();
        UserDetails userDetails = database.getUserDetails();

        // A user counts as logged in only when the user ID is non-null, non-empty and not "0".
        if (userDetails != null && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equalsIgnoreCase("0")) {

            // The local flag is read before the network call because it picks which endpoint to
            // call and which branch runs below.
            boolean isFavourite = database.isFavourite(mid);

            ApiServices api = ApiClientFactory.createUsrMetaDevApi();
            UserId user_id = new UserId();
            // The request carries the UuID, not the UserID, and the tag is sent as the udid.
            user_id.setUid(userDetails.getUuID());
            user_id.setMid(mid);
            user_id.setOs("android");
            user_id.setUdid(tag);

            Call<AddMyFavourite> addOrDeleteCall;
            if (isFavourite) {
                addOrDeleteCall = api.deleteMyFavourite(publisherCode, user_id);
            } else {
                addOrDeleteCall = api.addMyFavourite(publisherCode, user_id);
            }

            try {
                // execute() blocks, which is allowed here on the worker thread. Retrofit's body()
                // is null for a non-2xx reply, which leads to the false at the end.
                AddMyFavourite response = addOrDeleteCall.execute().body();
                if (response != null && response.getStatus().equals("Success")) {
                    if (isFavourite) {
                        database.updateFavourite(mid, "1");
                        database.deleteMagazine(mid);
                        // This differs from the add branch's log call only in the fourth argument,
                        // "2" here and "1" there.
                        database.logFavouriteAction(userDetails.getUuID(), mid, "1", "2", pubUrl);
                        return false; // Now not a favourite
                    } else {
                        PurchasedMagazine pm = new PurchasedMagazine();
                        pm.setMid(mid);
                        pm.setLud(String.valueOf(System.currentTimeMillis() / 1000));

                        ArrayList<String> purchased = new ArrayList<>();
                        purchased.add(mid);

                        database.updateFavourite(mid, "1");
                        database.logFavouriteAction(userDetails.getUuID(), mid, "1", "1", pubUrl);
                        // The timestamp is whole seconds since the epoch, passed as a string.
                        database.insertFavourites(purchased,
                                String.valueOf(System.currentTimeMillis() / 1000));
                        return true; // Now a favourite
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
            // callback is set only in start(), so it stays null if the task is run any other way.
            if (callback != null) {
                callback.onFavouriteToggled(result);
            }

    }
}
