package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.Issues;
import com.evrorex.yctbooks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClientFactory;
import backend.Backend;
import storage.DatabaseHelper;

/** The magazine page, as the home screen opens it, on the backend replacement's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest {

    /** Every text shown under the view. */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void listsTheBackendsIssuesOfTheMagazine() throws Exception {
        Backend.start();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        // The home screen has cached the magazine's metadata before its page opens.
        HashMap<String, String> mid = new HashMap<>();
        mid.put("mid", "1001");
        db.saveMagazineMeta("1001", ApiClientFactory.createMagServicesApi2().getMagMetaData(mid).execute().body());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueActivity.class)
                .putExtra("magazine_id", "1001").putExtra("libraryId", "");
        IssueActivity page = Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 300 && shown.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = page.findViewById(R.id.issue_list_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                list.measure(1080, 20000);
                list.layout(0, 0, 1080, 20000);
                texts(list, shown);
            }
        }
        List<Issues> issues = db.getIssues("1001", "0", "");
        assertEquals(6, issues.size());
        assertEquals("100101", issues.get(0).getEditionId());
        assertTrue(shown.toString(), shown.contains(issues.get(1).getEditionName()));
    }
}
