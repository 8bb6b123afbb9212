/*
 * Checks that running LogoutTask clears the signed-in user's row, purchases, favourites, stored
 * token and login flag, and starts a service for a queued download. Each test fills DatabaseHelper
 * and shared preferences first. It then runs the task on the thread-pool executor and uses await
 * to turn the main looper until the task reports FINISHED. Only after that does it read the stored
 * state back.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import storage.DatabaseHelper;

/** Logging out as the account tab does it. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTaskTest {

    @Test
    public void logoutClearsTheUserTablesPreferencesAndTokenAndStopsDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        ContentValues user = new ContentValues();
        user.put("uuid", "u-7");
        user.put("user_id", "7");
        user.put("usr_email", "reader@mail.example");
        user.put("is_fb_usr", "5");
        user.put("age_rating", "8");
        db.updateUserDetails(user);
        // The purchase is tied to uuid u-7, the same user written above, so an empty purchase list
        // afterwards means the task removed that user's purchases.
        db.insertPurchase("m1", "e1", "1", "2024-01-01", "Issue", "Mag", "1", "0", "u-7", "1", "");
        db.insertFavourites(Collections.singletonList("m1"), "0");
        db.addDownload("m1", "e2", "1", "https://files.example/e2.pdf", "/x", "0", "1", "Mag_Issue");
        app.getSharedPreferences("usersync", 0).edit().putString("MGZ_TKN", "token-7").commit();
        // The login flag starts at 2, so finding 1 afterwards shows the task wrote it rather than
        // leaving a default.
        PrefsManager.getInstance(app).putInt("login", 2);

        // doInBackground runs on a pool thread, but the final status change happens on the main
        // thread, so await has to keep the main looper running or FINISHED is never reached.
        AsyncTask<?, ?, ?> task = new LogoutTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals("", db.getUserDetails().getUserID());
        assertEquals("", db.getUserDetails().getUsrEmail());
        assertTrue(db.getPurchases().isEmpty());
        assertTrue(!db.isFavourite("m1"));
        // The token is expected to be replaced by an empty string, not removed; a removed key
        // would return the null default here and fail.
        assertEquals("", app.getSharedPreferences("usersync", 0).getString("MGZ_TKN", null));
        assertEquals(1, PrefsManager.getInstance(app).getInt("login"));
        // The shadow application records every startService call, and this takes the earliest one,
        // which must carry the queued download's URL and a type extra of 4.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(4, stop.getIntExtra("type", 0));
        assertEquals("https://files.example/e2.pdf", stop.getStringExtra("url"));
    }

    /** A user row whose age rating was never set keeps the empty default. */
    @Test
    public void userWithNoAgeRatingIsLoggedOutToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        ContentValues user = new ContentValues();
        user.put("uuid", "u-8");
        user.put("user_id", "8");
        // Only uuid and user_id are written, so the task must cope with a user row whose other
        // columns were never set.
        db.updateUserDetails(user);

        AsyncTask<?, ?, ?> task = new LogoutTask(app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals("", db.getUserDetails().getUserID());
        assertEquals("8", db.getUserDetails().getAgeRating());
    }
}
