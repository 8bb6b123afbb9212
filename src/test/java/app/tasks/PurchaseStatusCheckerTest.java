/*
 * Checks PurchaseStatusChecker.getPurchaseStatus, which turns a magazine id and a user uuid into a
 * status string. It does this from gold plans, each magazine's mag_gold flag and on-device rows in
 * DatabaseHelper. setUp marks m1 and m2 as gold and m3 as not. The single test then adds plans
 * under a separate uuid for each case, so each check sees only its own plan.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.evrorex.mynewstand.models.GetMagGold;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.DatabaseHelper;

/** The gold-status rule of the issue lists: 1 gold, 2 in the gold-lite list, 3 room left, 4 on device, 0 none. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStatusCheckerTest {

    private DatabaseHelper db;
    /**
     * Epoch seconds; every plan runs from now - 100 to now + 100, so it counts as current whenever
     * the test runs.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The helper is opened only when its database is not already open.
        if (!db.getDatabase().isOpen()) db.open();
        for (String mid : Arrays.asList("m1", "m2", "m3")) {
            db.saveMagazineMeta(mid, Collections.singletonMap("mag_gold", mid.equals("m3") ? "0" : "1"));
        }
    }

    private void plan(String uuid, String type, String mids) {
        // Builds a GetMagGold from a single-quoted JSON literal that Gson's reader accepts. mids
        // is a comma-separated magazine list, and sd and ed are the start and end in seconds.
        db.insertGoldMagazines(uuid, Collections.singletonList(new Gson().fromJson(
                "{type:'" + type + "',mids:'" + mids + "',sd:'" + (now - 100) + "',ed:'" + (now + 100) + "'}", GetMagGold.class)));
    }

    @Test
    public void goldStatusFollowsPlansListsAndDownloads() {
        PurchaseStatusChecker checker = new PurchaseStatusChecker();
        plan("gold", "1", "");
        assertEquals("1", checker.getPurchaseStatus(db, "m1", "gold"));
        assertEquals("not a gold magazine", "0", checker.getPurchaseStatus(db, "m3", "gold"));

        plan("lite", "2", "m1,x");
        assertEquals("2", checker.getPurchaseStatus(db, "m1", "lite"));
        // m2 is gold but not in the two-entry list "m1,x", so the lite plan still has room and the
        // status is 3.
        assertEquals("3", checker.getPurchaseStatus(db, "m2", "lite"));
        plan("full", "2", "a,b,c,d,e");
        assertEquals("list of five is full", "0", checker.getPurchaseStatus(db, "m2", "full"));

        assertEquals("0", checker.getPurchaseStatus(db, "m2", "nobody"));
        ContentValues row = new ContentValues();
        row.put("mid", "m2");
        row.put("eid", "e1");
        row.put("content_type", "1");
        row.put("status", "1");
        db.getDatabase().insert("onmydevice_table", null, row);
        // The "nobody" uuid has no plan, so only the on-device row for m2 lifts the status from 0
        // to 4; the empty uuid on the next line gets the same result.
        assertEquals("4", checker.getPurchaseStatus(db, "m2", "nobody"));
        assertEquals("4", checker.getPurchaseStatus(db, "m2", ""));
    }
}
