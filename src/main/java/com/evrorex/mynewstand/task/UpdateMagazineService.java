/*
 * Runs as a JobIntentService job under a fixed job id, handling work from enqueueUpdate off the
 * main thread. It picks each on-device magazine with a non-empty mid that isMetaStale reports as
 * stale. For each one it makes a blocking metadata request, saves a non-null result and marks the
 * magazine fetched. A null reply leaves the magazine stale for a later run.
 */
package com.evrorex.mynewstand.task;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evrorex.mynewstand.models.MagazineMetaDataNew;
import com.evrorex.mynewstand.models.OnMyDevice;
import com.evrorex.mynewstand.models.UserDetails;
import com.talvarex.evrorex.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

/**
 * Background updater of magazine data, started by the splash screen when online: for every
 * magazine on the device whose stored metadata is stale, it fetches the metadata again and saves
 * it. One magazine failing does not stop the others.
 */
public class UpdateMagazineService extends JobIntentService {

    /**
     * enqueueWork requires the same job id on every call for this service class.
     */
    private static final int JOB_ID = 4101;

    public static void enqueueUpdate(Context context, Intent work) {
        enqueueWork(context, UpdateMagazineService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        DatabaseHelper database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails user = database.getUserDetails();
        // getUserDetails must return a user here, because its age rating filters the magazine
        // list.
        ArrayList<OnMyDevice> magazines = database.getOnMyDeviceList("1", user.getAgeRating());
        for (OnMyDevice magazine : magazines) {
            String mid = magazine.getMid();
            if (mid == null || mid.isEmpty() || !database.isMetaStale(mid)) {
                continue;
            }
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("mid", mid);
                MagazineMetaDataNew meta = ApiClientFactory.createMagServicesApi2().getMagMetaData(params).execute().body();
                if (meta != null) {
                    database.saveMagazineMeta(mid, meta);
                    // The magazine is marked only after the save succeeds, so if saving throws it
                    // stays stale and a later run retries it.
                    database.markMetaFetched(mid);
                }
            } catch (Exception e) {
                // The failure is logged at verbose level and the loop moves on to the next
                // magazine.
                AppLog.verboseLog("UpdateMagazineService", "metadata of " + mid + " not updated: " + e);
            }
        }
    }
}
