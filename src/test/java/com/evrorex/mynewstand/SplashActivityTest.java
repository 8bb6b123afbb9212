/*
 * Robolectric tests of the splash screen's first launch. Online, it resolves store 4 in the US and
 * opens the home screen. With mobile data disconnected, it shows the retry layout and starts
 * nothing until the connection is restored and retry is tapped. Each test starts the backend
 * itself. The started helper polls the main looper until the splash starts an activity or gives
 * up.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.PrefsManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;
import storage.DatabaseHelper;

/**
 * Unlike the other test classes, the backend is started inside each test rather than once for the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The activity the splash starts within fifteen seconds of the main looper's time, or null. */
    private static Intent started(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        // Up to 300 rounds of 50 ms looper time give 300 × 50 = 15000 ms. The 50 ms real sleep in
        // each round lets background threads post their answers to the main looper.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        return next;
    }

    @Test
    public void firstLaunchResolvesTheStoreAndOpensHome() throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());
        UserDetails user = new DatabaseHelper(splash).getUserDetails();
        // With no store saved before, the first launch settles on store 4 and country US.
        assertEquals("4", user.getStoreID());
        assertEquals("US", user.getCountry_Code());
    }

    @Test
    public void offlineFirstLaunchStaysOnRetryUntilAConnection() throws Exception {
        Backend.start();
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("APP_FIRST_TIME", true);
        // Both first-launch flags are set true before the splash starts.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("APP_FIRST_TIME_V6", true);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real mobile network info so it can be put back before the retry.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Reports mobile data as disconnected, so the splash has no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs 100 × 50 ms = 5 s of looper time, with short real sleeps, giving the splash time to
        // try and fail.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_try_internet_connection).getVisibility());
        // Restores the connection before tapping retry; the retry then proceeds to the home
        // screen.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        splash.findViewById(R.id.try_internet_connection).performClick();
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());
    }
}
