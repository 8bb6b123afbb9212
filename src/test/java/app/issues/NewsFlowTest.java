/*
 * Walks the news screens against the local backend. It covers NewsFragment's category tabs and
 * first story list, and a tap that opens DetailedNewsActivity at the tapped story. It then saves
 * that story and finds it in saved news, and shows a source page whose tabs must not double when
 * its view is rebuilt. waitFor drives the main looper with simulated time, so network answers and
 * delayed posts both get delivered. showNews and layout are public and static, so other tests can
 * reuse them. The expected counts, 5 tabs and 10 list items, are what the backend's data gives.
 */
package app.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.mynewstand.DetailedNewsActivity;
import com.evrorex.mynewstand.NewsSideMenuActivity;
import com.evrorex.mynewstand.NewsSourceActivity;
import com.evrorex.yctbooks.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import storage.DatabaseHelper;

/** Job 9: the live news tabs, a category page, the article pager and saved news, from the replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsFlowTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds or 10 s pass. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time for background threads and then advances the looper
        // clock by 500 ms, so delayed posts also run. After 200 rounds the closing assert fails
        // the test instead of returning quietly.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The news screen in a shown host, once its categories came from the replacement. */
    public static AppCompatActivity showNews() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        View tabs = host.findViewById(R.id.live_fragment_sliding_tabs);
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        return host;
    }

    public static void layout(View view) {
        // Exact specs give the view a real size. Without a layout pass a RecyclerView makes no
        // view holders, and findViewHolderForAdapterPosition would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void tabsComeFromTheReplacementAndATapOpensThePagerThere() throws Exception {
        AppCompatActivity host = showNews();
        TabLayout tabs = host.findViewById(R.id.live_fragment_sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Top Stories", tabs.getTabAt(0).getText().toString());

        // Top stories in English: twelve stories, the first page of ten listed.
        RecyclerView list = host.findViewById(R.id.news_list_recycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());

        layout(list);
        // The third holder, at position 2, is tapped; the intent extra and the pager's current
        // item must both carry the same index.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailedNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("tappedPosition", -1));

        // Building the activity from the captured intent runs exactly what the tap requested,
        // extras included.
        DetailedNewsActivity pager = Robolectric.buildActivity(DetailedNewsActivity.class, opened).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.newsDetailedViewPager);
        waitFor(() -> viewPager.getAdapter() != null);
        assertEquals(2, viewPager.getCurrentItem());

        // Saved on its page, the article is listed under saved news.
        ContentValues user = new ContentValues();
        user.put("uuid", "u-news");
        user.put("user_id", "77");
        // The user row is written before the save tap, so a current user exists when the save is
        // handled.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).updateUserDetails(user);
        // instantiateItem at index 2 yields the fragment of the open page, whose save button is
        // then clicked.
        Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
        page.getView().findViewById(R.id.news_detail_save).performClick();

        // Here fragmentid 1 is the value that shows the saved-news list.
        NewsSideMenuActivity saved = Robolectric.buildActivity(NewsSideMenuActivity.class,
                new Intent().putExtra("fragmentid", 1)).setup().get();
        RecyclerView savedList = saved.findViewById(R.id.mFollowingGrid);
        waitFor(() -> savedList.getAdapter() != null);
        // Exactly one entry is expected: the story saved above.
        assertEquals(1, savedList.getAdapter().getItemCount());
    }

    /**
     * A source's page builds a tab for each of its categories, once, and lists the first one's
     * stories.
     */
    @Test
    public void aSourcePageShowsItsCategoryTabsAndStories() throws Exception {
        // Source 705 is the feed that the backend's data gives five category tabs.
        NewsSourceActivity source = Robolectric.buildActivity(NewsSourceActivity.class,
                new Intent().putExtra("feedId", "705")).setup().get();
        View fragment = source.getSupportFragmentManager().getFragments().get(0).getView();
        TabLayout tabs = fragment.findViewById(R.id.sourceTabLyout);
        waitFor(() -> tabs.getTabCount() > 0);
        assertEquals(5, tabs.getTabCount());
        ViewPager pager = fragment.findViewById(R.id.viewpager_source);
        // This pager's instantiateItem returns the page view itself, which holds the story list.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView stories = page.findViewById(R.id.mSourceRecycleView);
        waitFor(() -> stories.getAdapter() != null && stories.getAdapter().getItemCount() > 0);

        // Its view made again, as a pager or the back stack does, it shows the same tabs once.
        Fragment sourceFragment = source.getSupportFragmentManager().getFragments().get(0);
        // Detaching and reattaching with commitNow rebuilds the fragment's view but keeps the same
        // fragment instance. The count staying at 5 shows the tabs are not added a second time.
        source.getSupportFragmentManager().beginTransaction().detach(sourceFragment).commitNow();
        source.getSupportFragmentManager().beginTransaction().attach(sourceFragment).commitNow();
        TabLayout tabsAgain = sourceFragment.getView().findViewById(R.id.sourceTabLyout);
        waitFor(() -> tabsAgain.getTabCount() > 0);
        assertEquals(5, tabsAgain.getTabCount());
    }
}
