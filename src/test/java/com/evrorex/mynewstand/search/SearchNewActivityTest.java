/*
 * Tests the search screens against the Backend. SearchNewActivity is opened through open, which
 * first stores a US user with store 4 and age rating 18. magazinesFor asks the magazine search API
 * directly with the same store and age, and the UI counts are compared with its answers. Other
 * tests cover the older SearchActivity and FoundinMagazines, whose page hits come from the
 * services API. They also check the history that SearchNewActivity keeps in PrefsManager when a
 * magazine is tapped.
 */
package com.evrorex.mynewstand.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.FoundinMagazines;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.SearchActivity;
import com.evrorex.mynewstand.models.SearchMagazinesModel;
import com.evrorex.mynewstand.models.SearchedHistory;
import com.evrorex.mynewstand.search.model.MagHit;
import com.evrorex.mynewstand.search.model.MagResponse;
import com.evrorex.yctbooks.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClientFactory;
import backend.Backend;
import results.ArticleResultsAdapter;
import results.MagazineResultsAdapter;
import storage.DatabaseHelper;

/** The search page (job 10) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchNewActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private static SearchNewActivity open() {
        // The user details must be written before the activity is built, since the search reads
        // store, age rating and country from them.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues user = new ContentValues();
        user.put("store_id", "4");
        user.put("age_rating", "18");
        user.put("country_code", "US");
        db.updateUserDetails(user);
        return Robolectric.buildActivity(SearchNewActivity.class).setup().get();
    }

    /**
     * Queries page 0 only, with gold set to "0", so the count it yields is page 0's hit count.
     */
    private static List<MagHit> magazinesFor(String word) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("storeID", "4");
        map.put("query", word);
        map.put("page", "0");
        map.put("age_rating", "18");
        map.put("gold", "0");
        MagResponse answer = ApiClientFactory.createMagSearchApi().getMagazinesForSearch(map).execute().body();
        // Throws if the reply has no body.
        return answer.getHits();
    }

    @Test
    public void aWordListsItsMagazinesThenItsArticlesInTheirTabs() throws Exception {
        SearchNewActivity activity = open();
        // The word comes from the first magazine of an empty query, so it is sure to match at
        // least that magazine. For example, a name "Daily Markets" gives "daily".
        String word = magazinesFor("").get(0).getMagName().split(" ")[0].toLowerCase();
        int expected = magazinesFor(word).size();
        SearchView searchView = activity.findViewById(R.id.magazine_searchView);
        RecyclerView results = activity.findViewById(R.id.magHitGridRecyclerView);

        // Passing false submits nothing, so the activity has to search as the text changes.
        searchView.setQuery(word, false);
        await(() -> results.getAdapter().getItemCount() > 0);
        assertTrue(results.getAdapter() instanceof MagazineResultsAdapter);
        // The adapter must hold exactly the hits the API returns for the same word.
        assertEquals(expected, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.magazines_linear_layout).getVisibility());

        activity.findViewById(R.id.btn_show_articles).performClick();
        // The articles button replaces the adapter, so the wait checks its type as well as its
        // contents.
        await(() -> results.getAdapter() instanceof ArticleResultsAdapter && results.getAdapter().getItemCount() > 0);
    }

    @Test
    public void anEmptyQueryShowsTheStartPage() throws Exception {
        SearchNewActivity activity = open();
        SearchView searchView = activity.findViewById(R.id.magazine_searchView);
        searchView.setQuery("a", false);
        // Going from "a" back to empty makes a real text change, which returns the page to its
        // start view.
        searchView.setQuery("", false);
        await(() -> activity.findViewById(R.id.popular_magazines_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keywords_linear_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.magazines_linear_layout).getVisibility());
    }

    /** The older search page opens on the store's trending sections. */
    @Test
    public void theOlderSearchPageOpensOnTheTrendingSections() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        LinearLayout sections = activity.findViewById(R.id.mSearchLinear);
        // Passes once the trending sections add any child; await asserts that they do.
        await(() -> sections.getChildCount() > 0);
    }

    /** A page hit found for a keyword, tapped by a reader who hasn't bought its issue, offers the issue. */
    @Test
    public void aPageHitWithoutTheIssueOffersIt() throws Exception {
        List<SearchMagazinesModel.Magazines> hits = ApiClientFactory.createServicesApi()
                .getMagazines("4", "en", "markets", "1").execute().body().getMagazines();
        // The hits are copied into an ArrayList so they can travel as an intent extra.
        FoundinMagazines activity = Robolectric.buildActivity(FoundinMagazines.class, new Intent(RuntimeEnvironment.getApplication(),
                FoundinMagazines.class).putExtra("keyword", "markets").putExtra("categorymodel", new ArrayList<>(hits))).setup().get();
        ((LinearLayout) activity.findViewById(R.id.parentFrame)).getChildAt(1).performClick();
        // Waits for a dialog that is actually showing, not merely created.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtBuyIssue));
    }

    @Test
    public void aMagazineHitOpensItsPageAndIsRememberedNewestLast() throws Exception {
        SearchNewActivity activity = open();
        activity.onMagazineClick("m1", "First", false);
        activity.onMagazineClick("m2", "Second", false);
        // Tapping m1 a second time must not add a second entry for it.
        activity.onMagazineClick("m1", "First", false);

        // The first and last taps are both m1, so the started intent carries that id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m1", started.getStringExtra("magazine_id"));
        List<SearchedHistory> history = new Gson().fromJson(new PrefsManager(activity).getSearchedHistory(),
                new TypeToken<List<SearchedHistory>>() { }.getType());
        // The repeated m1 keeps its first place: the list reads First, then Second.
        assertEquals("First", history.get(0).getMagName());
        assertEquals("Second", history.get(1).getMagName());
        assertEquals(2, history.size());
    }
}
