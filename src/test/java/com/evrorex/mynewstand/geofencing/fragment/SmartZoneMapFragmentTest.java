/*
 * Drives SmartZoneMapFragment with device locations and reads the outcome from PrefsManager, and
 * checks that HomeActivity shows that fragment when launched for the smart reading zone. The
 * fragment is attached to a bare FragmentActivity and given a map before any location arrives.
 * Each location then starts loads on AsyncTask's pool whose results come back on the main looper,
 * and settle waits for both to drain before the preferences are read.
 */
package com.evrorex.mynewstand.geofencing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;
import playservices.MapSurface;

/** The smart reading zone: the device location checked against the backend replacement's zones. */
@RunWith(RobolectricTestRunner.class)
public class SmartZoneMapFragmentTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void aLocationInsideAZoneGrantsItsLibraryForTheZonesTimeAndOutsideNothing() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SmartZoneMapFragment fragment = SmartZoneMapFragment.newInstance(activity);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Called by hand with a MapSurface so the fragment has its map before handleLocation runs.
        fragment.onMapReady(MapSurface.create());
        PrefsManager prefs = PrefsManager.getInstance(activity);

        fragment.handleLocation(at(41.90, -87.6298));
        settle();
        // A point outside every zone leaves libraryId empty and the validity at 0.
        assertEquals("", prefs.getStringOrEmpty("libraryId"));
        assertEquals(0, prefs.getLong("smartzone_valdity"));

        // Read before the location is handled, so the expiry set later can only be at or after it;
        // the window of 12 to 14 seconds past now absorbs the time spent settling.
        long now = System.currentTimeMillis() / 1000;
        fragment.handleLocation(at(41.8781, -87.6298));
        settle();
        assertEquals("303", prefs.getStringOrEmpty("libraryId"));
        long validity = prefs.getLong("smartzone_valdity");
        assertTrue(validity >= now + 12 && validity <= now + 14);
    }

    /** A launch for the smart reading zone opens its map on the home screen. */
    @Test
    public void theSmartReadingZoneLaunchOpensTheMap() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("fragment", "smartreadingzone")).setup().get();
        // Idling the main looper runs the fragment transaction posted during launch before the
        // container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) instanceof SmartZoneMapFragment);
    }

    private static Location at(double latitude, double longitude) {
        // Only latitude and longitude are set on the returned Location.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** Runs the background loads and their results on the main thread until nothing is left. */
    private static void settle() throws InterruptedException {
        // The cast exposes the pool's active count and queue, which the Executor interface hides.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after four quiet checks in a row or 400 rounds. At 25 ms a round, that is about 100
        // ms of quiet or a cap near 10 s of sleep. Reaching the cap returns without failing and
        // leaves the verdict to the assertions.
        for (int quiet = 0, i = 0; quiet < 4 && i < 400; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy check resets the count, so work queued by a result delivered on the main
            // looper restarts the wait.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }
}
