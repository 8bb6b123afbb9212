/*
 * Runs one background sync pass on an AsyncTask thread, pulling a user's subscriptions,
 * favourites, bookmarks or clippings from the API into the local database. A caller first runs
 * setup or setupWithSync, which store the context, services and user data and call loadSyncState
 * to fill the magazine ID list and the stored version stamps. One start method then queues the
 * task with a type code. runSync picks the sync methods for that code, and each keeps only items
 * whose magazine ID is in the loaded list. onPostExecute tells the listener on the main thread.
 */
package com.evrorex.mynewstand.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.Values;
import com.evrorex.mynewstand.models.Bookmarks;
import com.evrorex.mynewstand.models.CheckSync;
import com.evrorex.mynewstand.models.Clippings;
import com.evrorex.mynewstand.models.GetClippings;
import com.evrorex.mynewstand.models.Mid;
import com.evrorex.mynewstand.models.MyFavourite;
import com.evrorex.mynewstand.models.SubscribedMagazines;
import com.evrorex.mynewstand.models.UserId;
import com.evrorex.yctbooks.R;
import callbacks.ActivityCallback;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BackgroundSyncTask - syncs subscriptions, favourites, bookmarks and clippings
 * into the local database, depending on the task type.
 */
public class BackgroundSyncTask extends AsyncTask<String, Void, Void> {

    // Sync type constants
    private final String taskSubscriptions = "2";
    /**
     * Each run receives one of these type codes in params[0].
     */
    private final String taskFull = "1";
    /**
     * Only runSync reads these codes. Type 4 is the only one that syncs clippings, and types 5, 6
     * and 7 all run the same subscription-only pass as type 2.
     */
    private final String taskFullLicensed = "3";
    private final String taskClipsLicensed = "4";
    private final String taskIdle = "5";
    private final String taskSubscriptionsForced = "6";
    private final String taskRefresh = "7";

    /**
     * The start methods pass (type, sessionKey, sessionSecret); runSync hands sessionKey, the
     * user ID, to the sync methods.
     */
    private String sessionKey, sessionSecret;
    /**
     * Null until a setup method runs; every start method checks it and does nothing while it is
     * null, so setup must come first.
     */
    private Context context;
    /**
     * Either the instance handed to a setup method or, when that was null, one that runSync builds
     * from the context.
     */
    private ActivityCallback apiService;
    /**
     * Same lazy rule as apiService: runSync builds and opens its own helper only when setup was
     * given null.
     */
    private DatabaseHelper database;
    /**
     * Device ID sent with the favourite and bookmark requests; syncClippings reads its own copy
     * instead.
     */
    private String androidId;
    /**
     * Filled by loadSyncState, which both setup methods call. The favourite, bookmark and
     * subscription filters read it.
     */
    List magazineIds;
    /**
     * Server version stamps for this run. When it is null, or a type's stamp is null or "0", that
     * type is fetched without comparing against the stored version.
     */
    private CheckSync syncState;
    /**
     * Set by startForcedSync and startSubscriptionSync before the task is queued; read only in
     * syncSubscriptions.
     */
    private boolean forceSync = false;
    /**
     * Called on the main thread after runSync. setupWithSync takes it from the context, so that
     * context must implement TaskCallback or the cast throws.
     */
    private TaskCallback listener;
    /**
     * Extra filter argument passed to each fetch. Setup sets it, and startBookmarkSync and
     * startClippingsSync overwrite it just before queueing.
     */
    private String filterValue;
    /**
     * Filled from preferences by loadSyncState before it saves the new server stamps, so for this
     * run they hold the previous sync's values. Only favouriteVersion, adVersion and clipsVersion
     * are ever compared.
     */
    private String favouriteVersion, adVersion, clipsVersion, reservedVersion,
            settingsVersion, interestVersion, subscriptionVersion, liveFollowVersion, hashVersion;

    /**
     * Interface for sync completion callback
     */
    public interface TaskCallback {
        /**
         * Called once per run, after all sync steps, from onPostExecute.
         */
        void onSyncFinished();
    }

    /**
     * Does nothing; setup or setupWithSync must be called before any start method.
     */
    public BackgroundSyncTask() {
    }

    /**
     * Sync clippings, keeping only those that have a cid
     */
    private void syncClippings(String userId) {
        try {
            ArrayList<GetClippings.Msg> clipList = new ArrayList<>();
            UserId userRequest = new UserId();
            userRequest.setUid(userId);
            userRequest.setOs("android");
            // Builds the request from the user ID, platform and device ID. Unlike the other sync
            // methods, this one calls the API through a fresh ActivityCallback rather than
            // apiService.
            userRequest.setUdid(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));

            ActivityCallback activityCallback = new ActivityCallback(context);

            // Fetch or use existing clips based on version comparison
            if (syncState == null || (syncState != null && syncState.getMy_clips() == null)
                    || (syncState != null && syncState.getMy_clips() != null
                    && syncState.getMy_clips().equalsIgnoreCase("0"))) {
                clipList = activityCallback.getClippings(userRequest, filterValue);
            } else {
                // Example: a my_clips of "1700" against a stored clipsVersion of "1700" skips the
                // call and leaves the list empty. A stored "" or "1650" fetches.
                if (!clipsVersion.equalsIgnoreCase(syncState.getMy_clips())) {
                    clipList = activityCallback.getClippings(userRequest, filterValue);
                } else {
                    clipList = new ArrayList<>();
                }
            }

            ArrayList<Clippings> clippingsToSave = new ArrayList<>();

            // A null or empty result leaves the database untouched.
            if (clipList != null && clipList.size() > 0) {
                // Set whenever at least one clip comes back, even if none is kept afterwards.
                PrefsManager.getInstance(context).setFlag("showcase_shown_forclips", true);

                // Process each clip from API
                for (int s = 0; s < clipList.size(); s++) {
                    // Copies each API item into the database model field by field; the cid check
                    // below decides whether it is kept.
                    Clippings sa = new Clippings();
                    sa.setMid(clipList.get(s).getMid());
                    sa.setStatus(clipList.get(s).getStatus());
                    sa.setNotes(clipList.get(s).getNotes());
                    sa.setPage(clipList.get(s).getPage());
                    sa.setIid(clipList.get(s).getIid());
                    sa.setAd(clipList.get(s).getAd());
                    sa.setCid(clipList.get(s).getCid());
                    sa.setUid(clipList.get(s).getUid());

                    // Only add clips with a non-empty cid
                    if (clipList.get(s).getCid() != null && !clipList.get(s).getCid().equalsIgnoreCase("")) {
                        clippingsToSave.add(sa);
                    }
                }

                // Save clips
                if (clippingsToSave.size() > 0) {
                    // Written only when at least one clip had a cid. No clear step runs first,
                    // unlike favourites and bookmarks.
                    database.insertClippings(true, clippingsToSave);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and reported, never rethrown, so runSync goes on to its next
            // sync method.
            CrashReporter.logException(e);
        }
    }

    /**
     * Sync favorites while filtering by available magazine IDs
     */
    private void syncFavourites(String userId) {
        try {
            List<MyFavourite.Msg> favouritesList = new ArrayList<>();
            List<String> filteredMagazineIds = new ArrayList<>();

            // Fetch or use existing favorites based on version comparison
            if (syncState == null || (syncState != null && syncState.getMy_favourite() == null)
                    || (syncState != null && syncState.getMy_favourite() != null
                    && syncState.getMy_favourite().equalsIgnoreCase("0"))) {
                // Same version rule as clippings, compared with favouriteVersion. When the
                // versions match, the list stays empty and the saved favourites are kept.
                favouritesList = apiService.getFavourites(userId, filterValue, androidId);
            } else {
                if (!favouriteVersion.equalsIgnoreCase(syncState.getMy_favourite())) {
                    favouritesList = apiService.getFavourites(userId, filterValue, androidId);
                }
            }

            // Filter favorites to only include magazines we have
            if (favouritesList != null && favouritesList.size() > 0) {
                for (int u = 0; u < favouritesList.size(); u++) {
                    // Each favourite holds a list of magazine IDs, and every ID found in
                    // magazineIds is collected across all favourites. Example: values ["12","99"]
                    // with magazineIds ["12","34"] keep only "12".
                    Mid magazineData = favouritesList.get(u).getMid();

                    if (magazineData != null && magazineData.getValues() != null
                            && magazineData.getValues().size() > 0) {
                        List<String> availableMagazines = magazineData.getValues();

                        for (int v = 0; v < availableMagazines.size(); v++) {
                            if (magazineIds.contains(availableMagazines.get(v))) {
                                filteredMagazineIds.add(availableMagazines.get(v));
                            }
                        }
                    }
                }
            }

            // Save filtered favorites
            if (filteredMagazineIds.size() > 0) {
                // Old favourites are cleared only once at least one ID passed the filter, so an
                // empty or fully filtered response keeps the previous set.
                database.clearFavourites();
                // Every kept ID is stored with the lud of the first favourite, the only one read.
                database.insertFavourites(filteredMagazineIds, favouritesList.get(0).getLud());

                ContentValues values = new ContentValues();
                // Save time in epoch seconds, stored as a long here; syncSubscriptions stores its
                // own stamp as a string.
                values.put("fav_lst_ad_dt", (System.currentTimeMillis() / 1000));
                database.updateUserDetails(values);
            }

        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    /**
     * Sync bookmarks while filtering by available magazine IDs
     */
    private void syncBookmarks(String userId) {

        try {
            ArrayList<Bookmarks> bookmarkList = new ArrayList<>();
            ArrayList<Bookmarks> filteredBookmarks = new ArrayList<>();

            // Fetch or use existing bookmarks based on version comparison
            if (syncState == null || (syncState != null && syncState.getAd() == null)
                    || (syncState != null && syncState.getAd() != null
                    && syncState.getAd().equalsIgnoreCase("0"))) {
                // Compared with adVersion, which loadSyncState fills from the bookmark stamp. A
                // match leaves the list empty, so nothing is replaced.
                bookmarkList = apiService.getBookmarks(userId, filterValue, androidId);
            } else {
                if (!adVersion.equalsIgnoreCase(syncState.getAd())) {
                    bookmarkList = apiService.getBookmarks(userId, filterValue, androidId);
                } else {
                    bookmarkList = new ArrayList<>();
                }
            }

            // Filter bookmarks to only include magazines we have
            for (int c = 0; c < bookmarkList.size(); c++) {
                // A bookmark is kept only when its magazine ID is in magazineIds.
                if (magazineIds.contains(bookmarkList.get(c).getMid())) {
                    filteredBookmarks.add(bookmarkList.get(c));
                }
            }


            // Save filtered bookmarks
            if (filteredBookmarks.size() > 0) {
                // The stored bookmarks are replaced only when something passed the filter.
                database.clearBookmarks();
                database.clearBookmarks();
                database.insertBookmarks(filteredBookmarks);
            }

        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }

    }

    /**
     * Refresh Values on the Google build when Play Services are available
     */
    private void syncGoogleValues() {
        // The platform string must match "Google" exactly, case included.
        if (AppConfig.getPlatform().equals("Google")) {
            boolean isServiceAvailable = CommonUtils.isPlayServicesAvailable(context);
            if (isServiceAvailable) {
                Values.getInstance().refresh();
            }
        }
    }

    /**
     * Fetches the user's subscribed magazines, keeps those in magazineIds and inserts them,
     * stamping sub_lst_ad_dt with the save time. Unlike the other sync methods, it has no version
     * check and fetches on every call.
     */
    private void syncSubscriptions(String userId) {
        try {
            ArrayList<SubscribedMagazines> subscriptionList = new ArrayList<>();

            // Same request whether forced or not
            if (forceSync) {
                subscriptionList = apiService.getSubscribedMagazines(userId, "0", filterValue, androidId, "0");
            } else {
                subscriptionList = apiService.getSubscribedMagazines(userId, "0", filterValue, androidId, "0");
            }

            ArrayList<SubscribedMagazines> filteredSubscriptions = new ArrayList<>();
            for (int i = 0; i < subscriptionList.size(); i++) {
                String magazineId = subscriptionList.get(i).getMid();
                // Only subscriptions of magazines we have are kept.
                if (magazineIds.contains(magazineId)) {
                    filteredSubscriptions.add(subscriptionList.get(i));
                }
            }

            if (filteredSubscriptions.size() > 0) {
                // No clear step runs before inserting, unlike favourites and bookmarks.
                database.insertSubscribedMagazines(filteredSubscriptions);

                ContentValues values = new ContentValues();
                // Seconds since the epoch as text, e.g. "1700000000".
                values.put("sub_lst_ad_dt", (System.currentTimeMillis() / 1000) + "");
                database.updateUserDetails(values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
    }

    /**
     * Save timestamps for each data type for future sync comparisons
     */
    private void saveSyncTimestamps(CheckSync response) {
        // Save favorite version
        if (response != null && response.getMy_favourite() != null
                && !response.getMy_favourite().equalsIgnoreCase("")
                && !response.getMy_favourite().equalsIgnoreCase("0")) {
            // Each of the nine stamps is written only when the response exists and the stamp is
            // neither empty nor "0", so a missing or zero stamp keeps the stored one.
            PrefsManager.getInstance(context).setFavLud(response.getMy_favourite());
        }

        // Save bookmark version
        if (response != null && response.getAd() != null
                && !response.getAd().equalsIgnoreCase("")
                && !response.getAd().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setBookmarkLud(response.getAd());
        }

        // Save clips version
        if (response != null && response.getMy_clips() != null
                && !response.getMy_clips().equalsIgnoreCase("")
                && !response.getMy_clips().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setClipsLud(response.getMy_clips());
        }

        // Save article version
        if (response != null && response.getTbl_article() != null
                && !response.getTbl_article().equalsIgnoreCase("")
                && !response.getTbl_article().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setArticleLud(response.getTbl_article());
        }

        // Save issue version
        if (response != null && response.getUser_issue() != null
                && !response.getUser_issue().equalsIgnoreCase("")
                && !response.getUser_issue().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setSingleIssueLud(response.getUser_issue());
        }

        // Save magazine subscription version
        if (response != null && response.getMag_subs() != null
                && !response.getMag_subs().equalsIgnoreCase("")
                && !response.getMag_subs().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setMagSubscriptionLud(response.getMag_subs());
        }

        // Save gold subscription version
        if (response != null && response.getMag_gold() != null
                && !response.getMag_gold().equalsIgnoreCase("")
                && !response.getMag_gold().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setGoldLud(response.getMag_gold());
        }

        // Save interest version
        if (response != null && response.getMy_interest() != null
                && !response.getMy_interest().equalsIgnoreCase("")
                && !response.getMy_interest().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setMyInterestLud(response.getMy_interest());
        }

        // Save live follow version
        if (response != null && response.getTbl_live_follow() != null
                && !response.getTbl_live_follow().equalsIgnoreCase("")
                && !response.getTbl_live_follow().equalsIgnoreCase("0")) {
            PrefsManager.getInstance(context).setFollowingLud(response.getTbl_live_follow());
        }
    }

    /**
     * Initialize sync data from preferences and response
     */
    private void loadSyncState(Context context) {
        // Reads the device ID, the magazine list and the stored stamps, then saves syncState's
        // stamps. Because of that order, the version fields keep the old values for this run while
        // preferences already hold the new ones.
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String storedMagazineIds = PrefsManager.getInstance(context).getStringOrEmpty("mids");
        // "mids" is a comma-separated list, e.g. "12,34" gives ["12","34"], and spaces are not
        // trimmed. When it is empty, the bundled magzines_id resource array is used.
        if (!storedMagazineIds.equals("")) {
            magazineIds = Arrays.asList(storedMagazineIds.split(","));
        } else {
            magazineIds = Arrays.asList(context.getResources().getStringArray(R.array.magzines_id));
        }

        // Load stored version timestamps
        favouriteVersion = PrefsManager.getInstance(context).getFavLud();
        adVersion = PrefsManager.getInstance(context).getBookmarkLud();
        clipsVersion = PrefsManager.getInstance(context).getClipsLud();
        reservedVersion = PrefsManager.getInstance(context).getArticleLud();
        settingsVersion = PrefsManager.getInstance(context).getSingleIssueLud();
        interestVersion = PrefsManager.getInstance(context).getMagSubscriptionLud();
        subscriptionVersion = PrefsManager.getInstance(context).getGoldLud();
        liveFollowVersion = PrefsManager.getInstance(context).getMyInterestLud();
        hashVersion = PrefsManager.getInstance(context).getFollowingLud();

        // With syncState null, as setup leaves it, nothing is saved.
        saveSyncTimestamps(syncState);
    }

    /**
     * Run background sync based on type
     */
    protected Void runSync(String... params) {
        // Relies on the context set by a setup method, and fills in the API service and database
        // only when setup was given null.
        if (apiService == null) {
            apiService = new ActivityCallback(context);
        }

        if (database == null) {
            database = new DatabaseHelper(context);
            if (!database.getDatabase().isOpen()) {
                database.open();
            }
        }

        // params[0] is the type code and params[1] the user ID; an unknown code runs nothing.
        // Within a branch the methods run in order and each catches its own errors, so one failing
        // does not stop the rest.
        if (params[0].equals(taskFull)) {
            syncSubscriptions(params[1]);
            syncFavourites(params[1]);
            syncBookmarks(params[1]);
        } else if (params[0].equals(taskSubscriptions)) {

            syncSubscriptions(params[1]);
        } else if (params[0].equals(taskFullLicensed)) {
            syncSubscriptions(params[1]);
            syncFavourites(params[1]);
            syncBookmarks(params[1]);
            syncGoogleValues();
        } else if (params[0].equals(taskClipsLicensed)) {
            syncClippings(params[1]);
            syncFavourites(params[1]);
            syncBookmarks(params[1]);
            syncGoogleValues();
        } else if (params[0].equalsIgnoreCase(taskIdle) || params[0].equalsIgnoreCase(taskRefresh)
                || params[0].equalsIgnoreCase(taskSubscriptionsForced)) {
            syncSubscriptions(params[1]);
        }

        // Results go only to the database; onPostExecute just signals completion.
        return null;
    }


    @Override
    protected Void doInBackground(String[] objects) {
        // Runs on the AsyncTask worker thread, where all network and database work happens.
        return runSync(objects);
    }

    /**
     * Start subscription, favorites and bookmarks sync
     */
    public void startBookmarkSync(String subtitle) {
        if (context != null) {
            filterValue = subtitle;
            // An AsyncTask instance runs only once, so only one start call can be made per
            // instance; a second throws IllegalStateException.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskFull, sessionKey, sessionSecret);
        }
    }

    /**
     * Start subscription, favorites and bookmarks sync
     */
    public void startClippingsSync(String subtitle) {
        if (context != null) {
            filterValue = subtitle;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskFull, sessionKey, sessionSecret);
        }
    }

    /**
     * Start subscription, favorites and bookmarks sync, then refresh Values
     */
    public void startFullSync() {
        if (context != null) {
            // Leaves filterValue as setup stored it.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskFullLicensed, sessionKey, sessionSecret);
        }
    }

    /**
     * Run the task with the refresh type, a subscription sync (after a purchase)
     */
    public void startLightSync() {
        if (context != null) {
            // Type 7 reaches the same subscription branch in runSync as types 5 and 6.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskRefresh, sessionKey, sessionSecret);
        }
    }

    /**
     * Set the force flag and run the task with the idle type, a subscription sync
     */
    public void startForcedSync(boolean shouldForce) {
        if (context != null) {
            forceSync = shouldForce;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskIdle, sessionKey, sessionSecret);
        }
    }

    /**
     * Start subscription-only sync
     */
    public void startSubscriptionSync(boolean shouldForce) {
        if (context != null) {
            forceSync = shouldForce;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskSubscriptionsForced, sessionKey, sessionSecret);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Reached even when every sync step failed, since the steps catch their own errors.
        if (listener != null) {
            listener.onSyncFinished();
        }
    }

    /**
     * Setup task without syncState
     */
    public void setup(Context mContext, TaskCallback taskCallback,
                      ActivityCallback activityCallback, DatabaseHelper databaseHelper,
                      String userId, String hash, String subtitle) {
        // Leaves syncState null, so every version check fetches.
        this.context = mContext;
        // Here the listener comes from the argument, unlike setupWithSync, which casts the
        // context.
        this.listener = taskCallback;
        this.apiService = activityCallback;
        this.database = databaseHelper;
        this.sessionKey = userId;
        this.sessionSecret = hash;
        this.filterValue = subtitle;
        this.syncState = null;
        // Loads the magazine IDs and the stored stamps; with syncState null, no new stamps are
        // saved.
        loadSyncState(mContext);
    }

    /**
     * Setup task with syncState and load version timestamps
     */
    public void setupWithSync(Context mContext, ActivityCallback activityCallback,
                              DatabaseHelper databaseHelper, String userId, String hash,
                              String subtitle, CheckSync syncStateData) {
        this.context = mContext;
        this.apiService = activityCallback;
        this.database = databaseHelper;
        this.sessionKey = userId;
        this.sessionSecret = hash;
        // Throws ClassCastException when the context does not implement TaskCallback.
        this.listener = (TaskCallback) mContext;
        this.filterValue = subtitle;
        this.syncState = syncStateData;

        // Runs after syncState is set, so the old stamps are read into the version fields before
        // syncState's stamps are saved.
        loadSyncState(mContext);
    }
}
