package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLooper.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.mynewstand.models.GetLanguages;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.search.SearchNewActivity;
import com.evrorex.yctbooks.R;
import com.google.android.material.tabs.TabLayout;
import com.talvarex.evrorex.utils.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClientFactory;
import backend.Backend;
import storage.DatabaseHelper;

/**
 * The store home's magazine grid, a category page under the language filter and the parental age
 * filter, against the backend replacement's catalogue in the US store (4). Its Sports titles:
 * Sports Today (English, level 4), Sports Monthly (English, level 3), Sports Digest (German, level 2).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    /** The user row, categories and languages as the first launch's sync leaves them. */
    @Before
    public void syncedUser() throws Exception {
        Backend.start();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues user = new ContentValues();
        user.put("store_id", "4");
        user.put("country_code", "US");
        user.put("age_rating", "8");
        db.updateUserDetails(user);
        db.insertCategories("1", ApiClientFactory.createMagServicesApi().getCategories().execute().body());
        db.insertLanguages(ApiClientFactory.createMagServicesApi2().getLanguage().execute().body());
        // PrefsManager keeps one instance for the JVM: an earlier test's language filter stays saved.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putString("store_language", "");
    }

    /** The texts of the list's rows once it shows some (answers arrive on the main looper). */
    private static List<String> shown(RecyclerView list) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 200 && texts.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                texts = laidOut(list);
            }
        }
        return texts;
    }

    /** The Sports category page as the home screen's category row opens it. */
    private static List<String> sportsPage() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryDetailActivity.class)
                .putExtra("categoryname", "Sports").putExtra("position", 3);
        MagazineCategoryDetailActivity page = Robolectric.buildActivity(MagazineCategoryDetailActivity.class, intent)
                .setup().get();
        return shown(page.findViewById(R.id.recyclerview_category_magazines));
    }

    /** Checks just the named languages in the filter's list (tapping "All" first clears the others). */
    private static void chooseLanguages(FilterActivity filter, String... names) {
        ListView languages = filter.findViewById(R.id.language_list);
        languages.performItemClick(null, 0, 0);
        for (int i = 1; i < languages.getCount(); i++) {
            if (List.of(names).contains(((GetLanguages) languages.getItemAtPosition(i)).getLang())) {
                languages.performItemClick(null, i, i);
            }
        }
    }

    private static void saveFilter(FilterActivity filter) throws InterruptedException {
        filter.findViewById(R.id.mBtnOk).performClick();
        await(filter::isFinishing);
        assertTrue(filter.isFinishing());
    }

    @Test
    public void homeGridListsTheStoresMagazines() throws Exception {
        HashMap<String, String> query = new HashMap<>();
        query.put("storeID", "4");
        List<String> expected = new ArrayList<>();
        for (MagData magazine : ApiClientFactory.createMagListsApi2().getMagazineDetails(query).execute().body().getHits()) {
            expected.add(magazine.getMagName());
        }
        LibraryMagazineActivity library = Robolectric.buildActivity(LibraryMagazineActivity.class).setup().get();
        List<String> shown = shown(library.findViewById(R.id.library_magazine_list_view));
        assertEquals(expected, shown);
        assertTrue(shown.contains("Sports Today"));
    }

    @Test
    public void categoryPageFilteredByLanguageListsOnlyThoseMagazines() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        chooseLanguages(filter, "german");
        saveFilter(filter);
        assertEquals(List.of("Sports Digest"), sportsPage());
    }

    /** More than three languages are refused, and Cancel then leaves the saved choice in force. */
    @Test
    public void refusedLanguageChoiceLeavesTheSavedOne() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        chooseLanguages(filter, "german");
        saveFilter(filter);
        FilterActivity refused = Robolectric.buildActivity(FilterActivity.class).setup().get();
        chooseLanguages(refused, "english", "hindi", "french", "spanish");
        refused.findViewById(R.id.mBtnOk).performClick();
        await(() -> "You Should Not Select More Than 3 Languages".equals(ShadowToast.getTextOfLatestToast()));
        refused.findViewById(R.id.mBtnCancel).performClick();
        assertEquals(List.of("Sports Digest"), sportsPage());
    }

    @Test
    public void parentalAgeHidesAMagazineAboveTheAge() throws Exception {
        assertTrue(sportsPage().contains("Sports Today"));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        filter.findViewById(R.id.mFilterParentalControl).performClick();
        ListView ages = filter.findViewById(R.id.parentalControl_option_list);
        ages.performItemClick(null, 2, 2);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.new_password)).setText("1234");
        ((EditText) password.findViewById(R.id.reType_password)).setText("1234");
        password.findViewById(R.id.save_password).performClick();
        saveFilter(filter);
        assertEquals(List.of("Sports Monthly", "Sports Digest"), sportsPage());
    }

    /** The texts of a list once it is laid out tall enough to show every row. */
    private static List<String> laidOut(RecyclerView list) {
        list.measure(1080, 60000);
        list.layout(0, 0, 1080, 60000);
        List<String> texts = new ArrayList<>();
        IssueActivityTest.texts(list, texts);
        return texts;
    }

    /** The views under root whose text ends with the given one. */
    private static List<View> withText(View root, String end, List<View> out) {
        if (root instanceof TextView && ((TextView) root).getText().toString().endsWith(end)) {
            out.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                withText(((ViewGroup) root).getChildAt(i), end, out);
            }
        }
        return out;
    }

    /** The magazine list page that the activity started, opened as the app opens it. */
    private static List<String> startedPage(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        MagazineCategoryDetailActivity page = Robolectric.buildActivity(MagazineCategoryDetailActivity.class, intent)
                .setup().get();
        return shown(page.findViewById(R.id.recyclerview_category_magazines));
    }

    /**
     * The home rows after popular load once; Popular Categories, the most popular first, opens a
     * category's page; the COLLECTIONS row's tag opens its collection's page.
     */
    @Test
    public void homeShowsTheRowsThatFollowPopular() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.homepage_recyclerview);
        await(() -> laidOut(rows).containsAll(List.of("Add more interests", "Popular Categories", "\u2022 Editors' Picks")));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View viewAll = rows.getChildAt(i).findViewById(R.id.viewall);
            if (viewAll != null && viewAll.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        assertTrue(titles.toString(), titles.contains("ARTICLES FOR YOU"));

        List<String> popular = new ArrayList<>();
        List<View> categories = new ArrayList<>();
        for (View title : withText(rows, "", new ArrayList<>())) {
            if (title.getId() == R.id.popular_cat_title) {
                popular.add(((TextView) title).getText().toString());
                categories.add(title);
            }
        }
        assertEquals(List.of("Business", "Travel", "Kids", "Sports", "Science", "Technology"), popular);
        View editorsPicks = withText(rows, "Editors' Picks", new ArrayList<>()).get(0);
        ((View) categories.get(0).getParent().getParent()).performClick();
        assertEquals(List.of("Business Weekly", "Business Review"), startedPage(home));

        editorsPicks.performClick();
        assertEquals(List.of("Business Weekly", "Travel Weekly", "Kids Weekly", "Sports Monthly", "Science Monthly",
                "Technology Journal", "Fashion Journal", "News Today"), startedPage(home));
    }

    /** The search page's language entry (India's store) opens the page of the store's magazines in that language. */
    @Test
    public void searchLanguageListsThatLanguagesMagazines() throws Exception {
        ContentValues india = new ContentValues();
        india.put("store_id", "1");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.updateUserDetails(india);
        SearchNewActivity search = Robolectric.buildActivity(SearchNewActivity.class).setup().get();
        RecyclerView languages = search.findViewById(R.id.popular_languages_recyclerview);
        await(() -> laidOut(languages).contains("spanish"));
        ((View) withText(languages, "spanish", new ArrayList<>()).get(0).getParent()).performClick();
        assertEquals(List.of("Kids Weekly", "Business Journal"), startedPage(search));
    }

    /** The category screen opened for Fashion, as a category banner opens it, highlights Fashion's tab. */
    @Test
    public void categoryScreenHighlightsTheOpenedCategory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineCategoryActivity.class)
                .putExtra("categoryname", "Fashion").putExtra("categoryid", "7").putExtra("flag", 4);
        MagazineCategoryActivity page = Robolectric.buildActivity(MagazineCategoryActivity.class, intent).setup().get();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        assertEquals("Fashion", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(tabs.getSelectedTabPosition(), ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
