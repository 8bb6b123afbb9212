package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrorex.mynewstand.models.UserDetails;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import storage.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchResolvesTheStoreAndOpensHome() throws Exception {
        Backend.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        UserDetails user = new DatabaseHelper(splash).getUserDetails();
        assertEquals("4", user.getStoreID());
        assertEquals("US", user.getCountry_Code());
    }
}
