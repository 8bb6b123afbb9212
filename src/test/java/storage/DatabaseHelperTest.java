/*
 * Exercises DatabaseHelper's tables through Robolectric's SQLite: the login row, Gold and
 * subscription windows, issue lists and purchases per magazine, download status moving an edition
 * between lists, and notification clean-up. Each test takes a helper on the application context,
 * opening it only when its database is not already open. Model objects are built from JSON with
 * Gson.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.UserDetails;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database's rules, through Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;
    /**
     * Epoch seconds, the unit of the start, end and time strings stored in these tables.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        if (!db.getDatabase().isOpen()) db.open();
    }

    @Test
    public void loginRowReadsBackAsUserDetails() {
        ContentValues values = new ContentValues();
        values.put("uuid", "u-1");
        values.put("user_id", "42");
        values.put("usr_email", "a@b.example");
        values.put("age_rating", "12");
        // A key that is no column goes along too; the write must still store the known columns.
        values.put("not_a_column", "x");
        db.updateUserDetails(values);
        // Read through a second helper, so the values come back from the database itself.
        UserDetails user = new DatabaseHelper(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("u-1", user.getUuID());
        assertEquals("42", user.getUserID());
        assertEquals("a@b.example", user.getUsrEmail());
        assertEquals("12", user.getAgeRating());
        // A column never written reads back as "" rather than null.
        assertEquals("", user.getStoreID());
    }

    private GetMagGold plan(String type, String mids, long sd, long ed) {
        // Gson's fromJson parses leniently, so unquoted names and single quotes are accepted:
        // plan("1", "", 100, 200) parses {type:'1',mids:'',sd:'100',ed:'200'}.
        return new Gson().fromJson("{type:'" + type + "',mids:'" + mids + "',sd:'" + sd + "',ed:'" + ed + "'}", GetMagGold.class);
    }

    @Test
    public void entitlementsHoldOnlyWithinTheirWindow() {
        // The type "1" plan runs from now − 100 to now + 100, so it covers now; the type "2" plan
        // ended 100 seconds ago.
        db.insertGoldMagazines("u-1", Arrays.asList(plan("1", "", now - 100, now + 100),
                plan("2", "m1,m2", now - 200, now - 100)));
        assertTrue(db.hasSubscription("u-1", "1"));
        assertFalse("expired gold lite", db.hasSubscription("u-1", "2"));
        assertFalse("another user", db.hasSubscription("u-2", "1"));
        // The expired plan is still stored and readable; only hasSubscription applies the window.
        assertEquals("m1,m2", db.getMagGold("u-1", "2").get(0).getMids());

        // Parsing to Object.class makes Gson return a map, which is the kind of item
        // insertSubscribedMagazines is given here.
        db.insertSubscribedMagazines(Arrays.asList(new Gson().fromJson(
                "{mid:'m9',sd:'" + (now + 50) + "',ed:'" + (now + 500) + "'}", Object.class)));
        // The window opens 50 seconds from now, so the subscription is not yet active.
        assertFalse("not started yet", db.hasMagazineSubscription("", "m9"));
        assertEquals(String.valueOf(now + 500), db.getSubscribedIssues("m9").get(0).getEndDate());
    }

    @Test
    public void issuesAndPurchasesAreListedPerMagazine() {
        Issues a = new Gson().fromJson("{editionId:'e1',editionName:'One'}", Issues.class);
        Issues b = new Gson().fromJson("{editionId:'e2',editionName:'Two'}", Issues.class);
        db.saveIssues("m1", "0", new ArrayList<>(Arrays.asList(a, b)));
        // A second save for the same magazine and type replaces the list: [e1, e2] then [e2]
        // leaves only e2.
        db.saveIssues("m1", "0", new ArrayList<>(Arrays.asList(b)));
        // Magazine m2's list does not add to m1's count.
        db.saveIssues("m2", "1", new ArrayList<>(Arrays.asList(a)));
        assertEquals(1, db.getIssues("m1", "0", "").size());
        assertEquals("e2", db.getIssues("m1", "0", "").get(0).getEditionId());
        // Asking for e1 as the third argument finds nothing, since the second save dropped it.
        assertEquals(0, db.getIssues("m1", "0", "e1").size());

        db.insertPurchase("m1", "e2", "1", "2024-01-01", "Two", "Mag", "1", "1", "", "4", "img");
        // An edition with a purchase row gives "1"; e1, with none, gives "0".
        assertEquals("1", db.getIssuePurchaseStatus("e2", "m1"));
        assertEquals("0", db.getIssuePurchaseStatus("e1", "m1"));
        assertEquals("Mag", db.getSingleIssuePurchases("u-1").get(0).getMagName());
    }

    @Test
    public void downloadStatusMovesIssuesBetweenLists() {
        ContentValues row = new ContentValues();
        row.put("mid", "m1");
        row.put("eid", "e1");
        row.put("content_type", "1");
        // Status "2" puts the edition in the downloading list; updateDownloadStatus with "1" later
        // moves it to the downloaded list.
        row.put("status", "2");
        row.put("url", "https://cdn.example/e1.pdf");
        db.getDatabase().insert("onmydevice_table", null, row);
        assertEquals(Arrays.asList("e1"), db.getDownloadingIssueIds("", "1"));
        assertEquals("https://cdn.example/e1.pdf", db.getEditionUrl("m1", "1", "e1"));

        db.updateDownloadStatus("m1", "e1", "1", "1", "100");
        assertTrue(db.getDownloadingIssueIds("", "1").isEmpty());
        assertEquals(Arrays.asList("e1"), db.getDownloadedIssueIds("m1", "1"));
        assertEquals(1, db.getOnMyDeviceList("1", "").size());
        // true means a row was deleted; afterwards m1 counts as not downloaded.
        assertTrue(db.deleteOnMyDevice("e1"));
        assertFalse(db.isMagazineDownloaded("m1"));
    }

    @Test
    public void expiredAndClearedNotificationsGo() {
        db.insertPushMessage("2", "", "hello", "Title", "kw", "n1", "" + now, "" + (now - 1), "0");
        db.insertPushMessage("2", "", "later", "Title", "kw", "n2", "" + now, "" + (now + 999), "0");
        // n1 is removed by its id, leaving n2.
        db.deleteExpiredNotifications(Arrays.asList("n1"));
        db.markNotificationRead("n2");
        assertEquals(1, db.getNotifications().size());
        assertEquals("1", db.getNotifications().get(0).getReadStatus());
        assertEquals("Title", db.getNotifications().get(0).getTitle());
        // An empty id removes every remaining notification, as the empty list afterwards shows.
        db.deleteNotification("");
        assertTrue(db.getNotifications().isEmpty());
    }
}
