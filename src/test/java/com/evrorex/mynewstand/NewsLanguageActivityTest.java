/*
 * Checks the news language screen against the Backend replacement, which is started once for the
 * class. The test waits for the language grid, picks French by name and saves. It then opens the
 * live news through NewsFlowTest to see French stories come back. The choice is kept in
 * PrefsManager under lang_selected.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.NewsLanguageModel;
import com.evrorex.yctbooks.R;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.issues.NewsFlowTest;
import backend.Backend;

/** Job 9: the news language screen lists the replacement's languages; the chosen one is kept and the news follow it. */
@RunWith(RobolectricTestRunner.class)
public class NewsLanguageActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    public void choosingALanguageStoresItAndAnswers117() throws Exception {
        NewsLanguageActivity activity = Robolectric.buildActivity(NewsLanguageActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.language_list);
        // The adapter appears only after the languages are loaded, so the test polls until it has
        // items. The replacement serves five languages.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(5, grid.getAdapter().getCount());

        // French is looked up by name rather than position, and the index stays -1 if no item
        // matches.
        int french = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((NewsLanguageModel) grid.getAdapter().getItem(i)).getName().equals("French")) {
                french = i;
            }
        }
        // Clicking a view built by the adapter stands in for tapping its grid cell. Save then
        // stores the choice and finishes the screen.
        grid.getAdapter().getView(french, null, grid).performClick();
        activity.findViewById(R.id.mLinearSave).performClick();

        // Because of the en default, a choice that was never stored fails this check instead of
        // reading as empty.
        assertEquals("fr", PrefsManager.getInstance(activity).getStringWithDefault("lang_selected", "en"));
        assertEquals(117, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The live news that opens next lists the French sources' stories.
        AppCompatActivity host = NewsFlowTest.showNews();
        RecyclerView list = host.findViewById(R.id.news_list_recycle);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        NewsFlowTest.layout(list);
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.subTitle);
        assertTrue(title.getText().toString().contains("French"));
    }
}
