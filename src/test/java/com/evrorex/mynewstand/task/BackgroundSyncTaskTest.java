/*
 * Checks that the background sync and the home screen's account check update local data from the
 * Backend. The first test creates a guest, adds a favourite through the user-meta API and a
 * bookmark by a direct JSON POST, and lists both magazine ids in the "mids" preference. It then
 * runs sync, which builds a BackgroundSyncTask, sets it up and starts it, and waits for its
 * completion callback. The second test stores a user and token the Backend has never issued, then
 * launches HomeActivity and waits for the token to be cleared.
 */
package com.evrorex.mynewstand.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.MainLooper.await;

import android.content.ContentValues;
import android.content.Context;

import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserId;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.api.ApiClientFactory;
import backend.Backend;
import storage.DatabaseHelper;

/** The background sync after login, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTaskTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void syncAfterLoginFillsTheUsersFavouritesAndBookmarks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The guest login makes a real user and token for the remote calls below.
        UserDetails user = CommonUtils.guestLogin(context, "device" + System.nanoTime(), "US");
        String token = PrefsManager.getInstance(context).getUserToken(context);
        UserId favourite = new UserId();
        favourite.setUid(user.getUserID());
        favourite.setMid("1003");
        favourite.setOs("android");
        ApiClientFactory.createUsrMetaApi().addMyFavourite(token, favourite).execute();
        // Adds a bookmark, page "4" of an issue of magazine 1003, by raw JSON POST; the test later
        // expects the bookmarks for 1003 to be exactly ["4"].
        post("https://sls.magazines.example/usrmeta/prod/add_bks",
                "{\"uid\":\"" + user.getUserID() + "\",\"iss_id\":\"100301\",\"pi\":\"4\"}");
        // Lists the magazines whose data the sync fetches, including 1003.
        PrefsManager.getInstance(context).putString("mids", "1001,1003");

        DatabaseHelper database = sync(context, user, token);

        assertTrue(database.isFavourite("1003"));
        assertEquals(List.of("4"), database.getBookmarks("1003"));
    }

    /** Runs the user's sync after login until it has finished (await asserts that it did); its database. */
    public static DatabaseHelper sync(Context context, UserDetails user, String token) throws InterruptedException {
        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        // Atomic because the completion callback may run off the test thread.
        AtomicBoolean finished = new AtomicBoolean();
        BackgroundSyncTask task = new BackgroundSyncTask();
        // setup must run before startClippingsSync; the Runnable is the only signal that the sync
        // finished.
        task.setup(context, () -> finished.set(true), null, database, user.getUserID(), user.getUuID(), token);
        task.startClippingsSync(token);
        // Fails the test if the sync never reports completion.
        await(finished::get);
        return database;
    }

    /** The account check the home screen starts clears a sign-in the backend no longer knows. */
    @Test
    public void homeStartLogsOutAUserTheBackendDoesNotKnow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        ContentValues user = new ContentValues();
        user.put("uuid", "u-gone");
        user.put("user_id", "gone");
        database.updateUserDetails(user);
        // commit writes synchronously, so the token is in place before HomeActivity reads it.
        context.getSharedPreferences("usersync", Context.MODE_PRIVATE).edit().putString("MGZ_TKN", "old").commit();

        Robolectric.buildActivity(HomeActivity.class).setup();
        // The account check is asynchronous, so the test waits for the token to empty.
        await(() -> PrefsManager.getInstance(context).getUserToken(context).isEmpty());

        assertEquals("", PrefsManager.getInstance(context).getUserToken(context));
    }

    private static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the stream finishes the body before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test at setup, before the sync is run.
        assertEquals(200, connection.getResponseCode());
    }
}
