/*
 * Seeds a signed-in user, a referrer string with utm_source=tcs, and a smart zone validity one
 * minute in the past, then starts the splash and waits until the stored user id is cleared.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static testing.MainLooper.await;

import android.app.Application;
import android.content.ContentValues;

import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import storage.DatabaseHelper;

/** The smart reading zone of a TCS referral runs out: the next start logs its user out. */
@RunWith(RobolectricTestRunner.class)
public class SplashZoneExpiryTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void anExpiredZoneLogsATcsReferralUserOutAtStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        ContentValues user = new ContentValues();
        user.put("uuid", "u-9");
        user.put("user_id", "9");
        db.updateUserDetails(user);
        // commit writes the referrer synchronously, so it is saved before the splash reads it.
        app.getSharedPreferences("referral", 0).edit().putString("referrer", "utm_source=tcs&splogin=1").commit();
        // The validity is in seconds: current milliseconds divided by 1000, minus 60, is one
        // minute before now.
        PrefsManager.getInstance(app).putLong("smartzone_valdity", System.currentTimeMillis() / 1000 - 60);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Logging out happens asynchronously, so the test waits until the user id reads as empty.
        await(() -> "".equals(db.getUserDetails().getUserID()));

        assertEquals("", db.getUserDetails().getUserID());
    }
}
