/*
 * Chooses a status code for the user and loads matching banner items from the local database, then
 * delivers them to the abstract onItemsReady. The constructor starts the task at once, and
 * doInBackground does no work, so everything runs in onPostExecute on the main thread. With Wi-Fi
 * connected, the status first depends on the result handed to a LibraryBannerLoader callback;
 * without Wi-Fi, only on the user's stored subscriptions. loadItems then queries the database with
 * that status.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class LibraryTask extends AsyncTask<String, Void, List> {

    private Context context;
    /**
     * Set to 11, 3, 2 or 5 in onPostExecute just before loadItems reads it.
     */
    private int status;
    private DatabaseHelper database;
    private UserDetails userDetails;

    public LibraryTask(Context context) {
        this.context = context;

        database = new DatabaseHelper(context);

        // The database is opened only if it is not already open.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }

        executeOnExecutor(THREAD_POOL_EXECUTOR, new String[]{});
    }

    /**
     * Reads userDetails and status, so it must run after onPostExecute assigns both.
     */
    private ArrayList loadItems() {

        if (context != null) {
            if (context.getResources().getString(R.string.screen_type)
                    .equalsIgnoreCase("1")) {

                // The current Unix time in whole seconds as a string; for example 5500 ms gives
                // "5". The query is the same for either screen type.
                String euid = "" + System.currentTimeMillis() / 1000;
                return database.getBanners("8", euid, userDetails.getStoreID(), status, "2");

            }

            String euid = "" + System.currentTimeMillis() / 1000;
            return database.getBanners("8", euid, userDetails.getStoreID(), status, "2");
        } else {
            // With no context an empty list is returned.
            return new ArrayList();
        }

    }

    @Override
    protected List doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPostExecute(List items) {
        super.onPostExecute(items);
        // Refreshed here because every status decision below depends on the user's uuid.
        userDetails = database.getUserDetails();


        if (CommonUtils.isWifiConnected(context)) {
            new LibraryBannerLoader(context) {
                @Override
                public void onBannersLoaded(List banners) {
                    // Any returned banners give status 11; only an empty list falls back to the
                    // subscription checks.
                    if (banners.size() == 0) {
                        if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {


                            // Type "1" is checked before type "2", so a user holding both gets 3;
                            // a user with neither gets 5.
                            if (database.hasSubscription(userDetails.getUuID(), "1")) {
                                status = 3;
                            } else if (database.hasSubscription(userDetails.getUuID(), "2")) {
                                status = 2;
                            } else {
                                status = 5;
                            }

                            onItemsReady(loadItems());
                        } else {
                            status = 5;
                            onItemsReady(loadItems());
                        }

                    } else {
                        status = 11;
                        onItemsReady(loadItems());
                    }
                }
            };
        } else {
            // Without Wi-Fi the same subscription rule applies, and status 11 is never chosen.
            if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {

                if (database.hasSubscription(userDetails.getUuID(), "1")) {
                    status = 3;
                } else if (database.hasSubscription(userDetails.getUuID(), "2")) {
                    status = 2;
                } else {
                    status = 5;
                }

                onItemsReady(loadItems());
            } else {
                status = 5;
                onItemsReady(loadItems());
            }

        }

    }

    public abstract void onItemsReady(List items);


}
