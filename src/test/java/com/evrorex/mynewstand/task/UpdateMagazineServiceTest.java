/*
 * Checks that UpdateMagazineService's work, run on a downloaded magazine whose metadata is over a
 * day old, still leaves that magazine's page showing its special-issues label. The test opens the
 * page once, records a download for the magazine and moves its magazine_meta "fetched" time back
 * with a raw SQL update. It then runs the service's work, reopens the page and collects the texts
 * the page shows.
 */
package com.evrorex.mynewstand.task;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.IssueActivityTest;
import com.evrorex.yctbooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import storage.DatabaseHelper;

/** The splash screen's refresh of stale metadata of the magazines on the device. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMagazineServiceTest {

    /** Day-old metadata of a downloaded magazine is refreshed whole: its page still opens with its special issues. */
    @Test
    public void refreshedMetadataKeepsThePagesSpecialIssues() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        IssueActivityTest.openPage(IssueActivityTest.page("1007"));
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        // Puts magazine 1007 on the device, since the refresh covers magazines on the device.
        db.addDownload("1007", "100701", "1", "https://files.publisher.example/pdf/1007/100701", "/x", "0", "1", "Mag_Issue");
        ContentValues dayOld = new ContentValues();
        // 25 hours back is now − 90000 seconds, an hour past a full day.
        dayOld.put("fetched", String.valueOf(System.currentTimeMillis() / 1000 - 25 * 3600));
        db.getDatabase().update("magazine_meta", dayOld, "mid = ?", new String[]{"1007"});

        // onHandleWork is called directly rather than enqueued, so the work has finished before
        // the page is reopened.
        Robolectric.buildService(UpdateMagazineService.class).create().get().onHandleWork(new Intent());

        IssueActivity page = IssueActivityTest.page("1007");
        IssueActivityTest.openPage(page);
        List<String> shown = new ArrayList<>();
        IssueActivityTest.texts(page.getWindow().getDecorView(), shown);
        // The collected texts are the failure message, so a miss shows what the page held instead.
        assertTrue(shown.toString(), shown.contains(page.getString(R.string.special_issues)));
    }
}
