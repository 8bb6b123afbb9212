/*
 * Checks that a ForexTask built when the stored "forex_time" is 23 hours old leaves the "IN" rate
 * list empty, and that HomeActivity, opened once that time is 24 hours old, fetches rates into the
 * database and moves the time forward. Both steps share one PrefsManager and one DatabaseHelper,
 * so the second step sees what the first left.
 */
package com.evrorex.mynewstand.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.MainLooper.await;

import android.content.Context;
import android.content.ContextWrapper;

import com.evrorex.mynewstand.HomeActivity;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import storage.DatabaseHelper;

/** Currency rates come from the backend replacement at most once a day. */
@RunWith(RobolectricTestRunner.class)
public class ForexTaskTest {

    /** The caller ForexTask reports to. */
    static class Host extends ContextWrapper implements ForexTask.ForexCallback {
        /**
         * Counts onForexUpdated calls; the first step expects exactly one even though it fetches
         * no rates.
         */
        int updates;

        Host(Context base) {
            super(base);
        }

        @Override
        public void onForexUpdated() {
            updates++;
        }
    }

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before any test.
        Backend.start();
    }

    @Test
    public void ratesRefreshOnlyAfter24Hours() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication());
        PrefsManager prefs = PrefsManager.getInstance(host);
        DatabaseHelper database = new DatabaseHelper(host);
        database.open();
        // Epoch seconds, the unit "forex_time" is written in: 23 * 3600 = 82800 seconds back is
        // under a day, 86400 is a full day.
        long now = System.currentTimeMillis() / 1000;

        prefs.putString("forex_time", "" + (now - 23 * 3600));
        // The constructor alone does the check; the count is asserted with no looper run in
        // between.
        new ForexTask(host, database);
        assertEquals(1, host.updates);
        assertTrue(database.getForexList("IN").isEmpty());

        // The home screen starts the refresh once the day is over.
        prefs.putString("forex_time", "" + (now - 24 * 3600));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The rates arrive from background work, so this idles the main looper until rows appear
        // (ten seconds at most).
        await(() -> !database.getForexList("IN").isEmpty());
        assertFalse(database.getForexList("IN").isEmpty());
        // The new stamp is no earlier than the test's own "now", so the refresh wrote the current
        // time.
        assertTrue(Long.parseLong(prefs.getStringOrEmpty("forex_time")) >= now);
    }
}
