/*
 * Drives DownloadService through Robolectric against the Backend replacement, which is started
 * before each test. It then checks three things: the files written under the storage path, the
 * records DatabaseHelper keeps, and the magazine page and PDF reader that read them. Each test
 * builds a service with start, which packs the extras an issue download carries. It then polls
 * with awaitBroadcast, because the download runs off the main thread and reports back through
 * broadcasts carrying a type extra. Tests cover page-by-page and single-file downloads, a network
 * cut resumed through ConnectivityReceiver, a stop request sent to the same service, and the
 * reader's portrait and landscape paging.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.download.ConnectivityReceiver;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.pdf.PDFPageView;
import com.evrorex.mynewstand.pdf.ReaderView;
import com.evrorex.yctbooks.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import storage.DatabaseHelper;

/**
 * Issue downloads through DownloadService, as the magazine page starts them, from the backend
 * replacement, and the reader on the downloaded pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Download address of issue 100101. String.replace changes every occurrence, so when start
     * swaps in another issue id, both path segments follow it. The stop request sends this URL
     * unchanged to name the download it ends.
     */
    private static final String URL = "https://files.publisher.example/pdf/1001/100101/100101";
    private Application app;
    /**
     * Expected location of the issue's files. It must match the fileRoot extra that start sends,
     * since the assertions read the files where the service wrote them.
     */
    private String folder;

    @Before
    public void setUp() {
        // Restarted before every test so the service's requests reach the replacement backend.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        folder = EvrorexApp.storagePath + "/1001/1001/100101";
    }

    private ServiceController<DownloadService> start() {
        return start(true);
    }

    /**
     * Defaults to issue 100101 with four pages.
     */
    private ServiceController<DownloadService> start(boolean bulk) {
        return start("100101", 4, bulk);
    }

    /** Starts the issue's download as IssueActivity does: page by page (bulk) or as one file. */
    private ServiceController<DownloadService> start(String issue, int pages, boolean bulk) {
        // pageCount travels as a string, not an int. For issue 100102 with 5 pages, the url ends
        // in /100102/100102, fileRoot ends in /1001/1001/100102, and zero_pdf_position reads
        // 100102,1001,1,1.
        Intent intent = new Intent(app, DownloadService.class).setAction("com.talvarex.evrorex.IDownloadService")
                .putExtra("type", 6).putExtra("url", URL.replace("100101", issue))
                .putExtra("zero_pdf_position", issue + ",1001,1,1").putExtra("bulk_download", bulk)
                .putExtra("pageCount", String.valueOf(pages)).putExtra("fileRoot", folder.replace("100101", issue))
                .putExtra("bucket_name", "").putExtra("edition_title", "Travel Weekly_June 2025");
        // create then startCommand hands the intent over as the first start, with start id 1.
        // Later commands in a test reuse the returned controller with start id 2.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until a broadcast of the type comes (the task works on its own thread). */
    private boolean awaitBroadcast(int type) throws InterruptedException {
        // At most 400 rounds with a 50 ms sleep each, so about 20 seconds before returning false,
        // which makes the callers' assertTrue fail.
        for (int i = 0; i < 400; i++) {
            // Runs whatever is queued on the main looper before each look, so steps the service
            // posts there get their turn.
            shadowOf(Looper.getMainLooper()).idle();
            // Every broadcast sent so far is scanned, not only new ones. A test that starts a
            // second download must therefore clear the list first.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                // An intent without a type extra reads as -1 and never matches.
                if (intent.getIntExtra("type", -1) == type) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void issueLandsAsPageFilesAndIsRecordedComplete() throws Exception {
        start();
        assertTrue(awaitBroadcast(1));
        // A bulk download writes one file per page, named by a zero-based index. Four pages give
        // 0.pdf to 3.pdf and no 4.pdf.
        for (int page = 0; page < 4; page++) {
            assertTrue(new File(folder, page + ".pdf").length() > 0);
        }
        assertFalse(new File(folder, "4.pdf").exists());
        DatabaseHelper database = new DatabaseHelper(app);
        // The issue is recorded both among the downloaded ids and in the on-my-device list at 100
        // percent.
        assertTrue(database.getDownloadedIssueIds("1001", "1").contains("100101"));
        assertEquals("100", database.getOnMyDeviceList("1", "").get(0).getDownloadPercentage());
    }

    @Test
    public void singleFileAlreadyOnTheDeviceCompletesWithoutBeingFetchedAgain() throws Exception {
        // Gives the external storage directory 100000 blocks, all free and available, for the
        // single-file download to find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        start(false);
        assertTrue(awaitBroadcast(1));
        // Without bulk, the issue lands as a single file named by the issue id, with no .pdf
        // suffix.
        File issue = new File(folder, "100101");
        assertTrue(issue.length() > 0);
        // The timestamp is pinned to a known value. If the second start wrote the file again, the
        // value would change and the last assertion would fail.
        assertTrue(issue.setLastModified(1000000L));
        // Keeps the first download's broadcast from satisfying the second wait.
        shadowOf(app).clearBroadcastIntents();
        start(false);
        assertTrue(awaitBroadcast(1));
        assertEquals(1000000L, issue.lastModified());
    }

    @Test
    public void downloadCutOffByTheNetworkResumesWhenTheNetworkComesBack() throws Exception {
        // Every network is marked disconnected before the start, so the download cannot fetch
        // anything.
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ServiceController<DownloadService> service = start();
        // The type 4 broadcast arrives with no page written.
        assertTrue(awaitBroadcast(4));
        assertFalse(new File(folder, "0.pdf").exists());
        // The network comes back, under the type names a device gives.
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Reflection is used because NetworkInfo has no public setter for its type name. Wi-Fi
            // networks get WIFI and every other type gets MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        // The receiver is called directly. Service starts it requests are only recorded by the
        // shadow application, so the loop below hands each one to the existing controller.
        new ConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            // Start id 2 delivers these as later commands to the same service instance.
            service.withIntent(sent).startCommand(0, 2);
        }
        assertTrue(awaitBroadcast(1));
        // The last of the four pages shows the resumed download ran to the end.
        assertTrue(new File(folder, "3.pdf").exists());
    }

    @Test
    public void stopRequestEndsTheDownload() throws Exception {
        ServiceController<DownloadService> service = start();
        // A type 4 intent carrying the same URL names the running download to stop. No other
        // extras go with it.
        service.withIntent(new Intent(app, DownloadService.class).putExtra("type", 4).putExtra("url", URL))
                .startCommand(0, 2);
        assertTrue(awaitBroadcast(4));
        DatabaseHelper database = new DatabaseHelper(app);
        // After the stop, the issue is gone from the downloading list but keeps its row in the
        // on-my-device list.
        assertFalse(database.getDownloadingIssueIds("1001", "1").contains("100101"));
        assertEquals("100101", database.getOnMyDeviceList("1", "").get(0).getEid());
        // Waits and idles once more, so a page write still in flight would appear before the check
        // that the last page is absent.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "3.pdf").exists());
    }

    @Test
    public void readerOpensTheDownloadedIssueAtTheAskedPageAndTurnsPages() throws Exception {
        start();
        assertTrue(awaitBroadcast(1));
        // pNo is one-based: asking for page 3 selects the view with page index 2, and the label
        // reads 3 / 4.
        Intent intent = new Intent(app, PDFActivity.class).putExtra("magazineId", "1001")
                .putExtra("editionId", "100101").putExtra("magazineName", "Travel Weekly").putExtra("pNo", "3");
        ActivityController<PDFActivity> controller = Robolectric.buildActivity(PDFActivity.class, intent).setup();
        PDFActivity reader = controller.get();
        ReaderView pages = (ReaderView) ((ViewGroup) reader.findViewById(R.id.pdf_reader)).getChildAt(0);
        TextView info = reader.findViewById(R.id.pdf_page_info);
        assertEquals(2, ((PDFPageView) pages.getSelectedView()).getPage());
        assertTrue(((PDFPageView) pages.getSelectedView()).getDrawable() != null);
        assertEquals("3 / 4", info.getText().toString());
        // Opening the reader puts the issue first in the reading history.
        assertEquals("100101", new DatabaseHelper(app).getReadingHistory("1", "").get(0).getEid());
        pages.moveToNext();
        assertEquals("4 / 4", info.getText().toString());
        // Moving past the last page keeps the reader on index 3.
        pages.moveToNext();
        assertEquals(3, ((PDFPageView) pages.getSelectedView()).getPage());
        // recreate rebuilds the activity, and the page shown before survives it.
        reader = controller.recreate().get();
        assertEquals("4 / 4", ((TextView) reader.findViewById(R.id.pdf_page_info)).getText().toString());
        reader.findViewById(R.id.pdf_contents).performClick();
        Intent contents = shadowOf(reader).getNextStartedActivity();
        // The contents screen's answer is simulated with result code 220 and a one-based pageNo of
        // 2, which moves the label to 2 / 4.
        shadowOf(reader).receiveResult(contents, 220, new Intent().putExtra("pageNo", "2"));
        assertEquals("2 / 4", ((TextView) reader.findViewById(R.id.pdf_page_info)).getText().toString());
        reader.onBackPressed();
        // Leaving by back sets result code 150 for the caller.
        assertEquals(150, shadowOf(reader).getResultCode());
    }

    /** A bought issue's download that ends while its magazine page is open shows there as downloaded. */
    @Test
    public void magazinePageShowsAFinishedDownloadAsDownloaded() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        ContentValues user = new ContentValues();
        user.put("user_id", "9");
        user.put("uuid", "u-9");
        // Writes a signed-in user who is not new, the same way IssueActivityTest sets one up.
        db.updateUserDetails(user);
        PrefsManager.getInstance(app).putString("isNewUser", "0");
        // The purchase is recorded and the page opened before the download starts. The row
        // therefore has to change while the page is already showing.
        IssueActivityTest.bought(db, "100101");
        RecyclerView list = IssueActivityTest.openPage(IssueActivityTest.page());
        start();
        assertTrue(awaitBroadcast(1));
        // Scrolled to the end and back, the issue's row is drawn again.
        list.measure(1080, 700);
        list.layout(0, 0, 1080, 700);
        list.scrollBy(0, 20000);
        list.scrollBy(0, -20000);
        List<String> shown = new ArrayList<>();
        // The row is found by the first issue's edition name. One of the texts under it must read
        // 100% followed by the downloaded string.
        IssueActivityTest.texts(IssueActivityTest.row(list, db.getIssues("1001", "0", "").get(0).getEditionName()), shown);
        assertTrue(shown.toString(), shown.contains("100% " + app.getString(R.string.downloaded)));
    }

    /** In landscape a five-page issue shows as its cover and two spreads, the last one of pages 4 and 5. */
    @Test
    public void landscapeReaderShowsAnOddIssueAsCoverAndSpreads() throws Exception {
        // Turns the configuration to landscape before the reader is built.
        RuntimeEnvironment.setQualifiers("+land");
        // Issue 100102 has five pages here, downloaded page by page into its own folder.
        start("100102", 5, true);
        assertTrue(awaitBroadcast(1));
        Intent intent = new Intent(app, PDFActivity.class).putExtra("magazineId", "1001")
                .putExtra("editionId", "100102").putExtra("magazineName", "Travel Weekly");
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        ReaderView pages = (ReaderView) ((ViewGroup) reader.findViewById(R.id.pdf_reader)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        // Walks the adapter's items, one per cover or spread, and records the label and drawable
        // width after each move.
        for (int i = 0; i < pages.getAdapter().getCount(); i++, pages.moveToNext()) {
            labels.add(((TextView) reader.findViewById(R.id.pdf_page_info)).getText().toString());
            widths.add(((PDFPageView) pages.getSelectedView()).getDrawable().getIntrinsicWidth());
        }
        // Each label names the item's first page, so the spread of pages 2 and 3 reads 2 / 5 and
        // that of pages 4 and 5 reads 4 / 5.
        assertEquals(Arrays.asList("1 / 5", "2 / 5", "4 / 5"), labels);
        // Both spreads are drawn at the same intrinsic width, although the second one closes an
        // odd page count.
        assertEquals(widths.get(1), widths.get(2));
    }
}
