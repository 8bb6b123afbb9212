/*
 * Drives DownloadService with intents shaped like the app's own, waits for its broadcasts, and
 * then inspects the first row of the CollectionFragment grid. One test checks the row of a
 * finished download. The other two pause a download, tap its row, and expect a purchase prompt
 * with no service restarted; one of them has a local purchase row and one has none. The backend is
 * started and the application fetched before each test. Every test uses the same issue URL and
 * file path, so the start and stop intents name the same download.
 */
package app.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.DownloadService;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.EvrorexApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import storage.DatabaseHelper;

/** The "on my device" tab after downloads from the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTabTest {
    /**
     * Both the start intent and the later stop intent carry this URL.
     */
    private static final String URL = "https://files.publisher.example/pdf/1001/100101/100101";
    private Application app;

    /** The activity hosting the tab, as the home screen does. */
    public static class Host extends AppCompatActivity implements CollectionFragment.CollectionListener {
    }

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the issue's page-by-page download as the magazine page does. */
    private ServiceController<DownloadService> startDownload() {
        // The extras mirror the magazine page's start intent: type 6, bulk download, a page count
        // of 4 and the file root under the app's storage path; the other values are passed as
        // given.
        Intent intent = new Intent(app, DownloadService.class).setAction("com.talvarex.evrorex.IDownloadService")
                .putExtra("type", 6).putExtra("url", URL).putExtra("zero_pdf_position", "100101,1001,1,1")
                .putExtra("bulk_download", true).putExtra("pageCount", "4")
                .putExtra("fileRoot", EvrorexApp.storagePath + "/1001/1001/100101")
                .putExtra("bucket_name", "").putExtra("edition_title", "Travel Weekly_June 2025");
        // The intent is delivered with start id 1; assertRedownloadRefused later sends its stop
        // intent through the same controller with start id 2.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until a broadcast of the type comes. */
    private boolean awaitBroadcast(int type) throws InterruptedException {
        // Up to 400 rounds of 50 ms give the download about 20 seconds. The shadow's broadcast
        // list holds every broadcast sent so far, so one sent before this check is still found.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // The default of -1 keeps intents without a type extra from matching any requested
                // type.
                if (intent.getIntExtra("type", -1) == type) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Hosts the magazines tab and returns its first row once the list is loaded. */
    private View firstRow(Host host) throws InterruptedException {
        CollectionFragment tab = new CollectionFragment();
        Bundle args = new Bundle();
        args.putInt("position", 1);
        tab.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView grid = host.findViewById(R.id.mGridFavourite);
        // Under Robolectric the grid gets no size on its own, so it is measured and laid out at
        // 1080×1920 each round to make it create rows. The loop ends once a row exists or after
        // 200 rounds.
        for (int i = 0; i < 200 && grid.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            grid.measure(1080, 1920);
            grid.layout(0, 0, 1080, 1920);
        }
        return grid.getChildAt(0);
    }

    @Test
    public void downloadedIssueShowsComplete() throws Exception {
        startDownload();
        // Broadcast type 1 is awaited before the tab is shown, so the row reflects the finished
        // download.
        assertTrue(awaitBroadcast(1));
        View row = firstRow(Robolectric.buildActivity(Host.class).setup().get());
        // A finished issue shows the complete mark and hides the download button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.mDownComplete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.mDownloadImg).getVisibility());
    }

    /** A stopped issue the user holds no purchase, subscription or gold for is not fetched again. */
    @Test
    public void redownloadWithoutEntitlementIsRefused() throws Exception {
        assertRedownloadRefused(new DatabaseHelper(app));
    }

    /** Nor is one with only a purchase row on the device: the backend holds no payment for it. */
    @Test
    public void redownloadOfADevicePurchaseTheBackendHasNoPaymentForIsRefused() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // The row uses the same magazine and edition ids as the download intent and the same uuid
        // u-9 that assertRedownloadRefused stores as the current user.
        db.insertPurchase("1001", "100101", "1", "1750000000", "", "", "1", "1750000000", "u-9", "1", "");
        assertRedownloadRefused(db);
    }

    /** Stops the issue's download, taps its row to fetch it again and checks the refusal. */
    private void assertRedownloadRefused(DatabaseHelper db) throws Exception {
        db.open();
        ContentValues user = new ContentValues();
        user.put("uuid", "u-9");
        user.put("user_id", "9");
        // The current user is set to uuid u-9 before anything is shown, so the tap is handled for
        // that user.
        db.updateUserDetails(user);
        Issues issue = new Issues();
        issue.setEditionId("100101");
        issue.setEditionPublished("1750000000");
        // Stores edition 100101 under magazine 1001, the same ids the download intent names.
        db.saveIssues("1001", "0", Collections.singletonList(issue));
        // A type-4 intent for the same URL, sent with start id 2, is the stop; the test waits for
        // broadcast type 4 before showing the tab.
        startDownload().withIntent(new Intent(app, DownloadService.class).putExtra("type", 4).putExtra("url", URL))
                .startCommand(0, 2);
        assertTrue(awaitBroadcast(4));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View row = firstRow(host);
        // Drains the started-service records left by startDownload, so the final assertNull sees
        // only services started by the tap.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        row.findViewById(R.id.lay1).performClick();
        TextView message = null;
        // The snackbar's text view exists only once the snackbar is shown, so it is looked up
        // again each round.
        for (int i = 0; i < 200 && message == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            message = host.findViewById(com.google.android.material.R.id.snackbar_text);
        }
        assertEquals(app.getString(R.string.buy_to_read_full_page), message.getText().toString());
        // No service start after the tap shows that the download was not started again.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
