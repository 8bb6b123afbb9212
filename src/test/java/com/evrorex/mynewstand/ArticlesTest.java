/*
 * Drives the article screens under Robolectric against the locally started Backend. It covers the
 * category feed fragment, the MainActivity1 reader, saving and unsaving, the saved-articles
 * screen, the side menu, the free-article gate and the Gold offer. Expected values are fetched
 * through the same ApiClientFactory APIs the app uses, so each check compares a screen with what
 * the backend returns. Loading happens on background threads, so waitUntil keeps advancing the
 * main looper until a condition holds. openFeed leaves the category and its host activity in
 * static fields, which openReader and the feed test read afterwards.
 */
package com.evrorex.mynewstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.mynewstand.fragment.ArticleWebPageFragment;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetArticlesCategory;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import com.google.android.material.navigation.NavigationView;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiClientFactory;
import app.issues.ArticleListFragment;
import app.issues.SavedArticlesFragment;
import backend.Backend;
import storage.DatabaseHelper;

/**
 * Articles (job 8) against the backend replacement: feed, reader, save/unsave, free-article gate.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @BeforeClass
    public static void startBackend() {
        // The backend must be running before any API call the screens or the tests make.
        Backend.start();
        // As on a device, URL.getContent() hands the reader's share code the image's stream (a
        // desktop JVM would decode it into an AWT image source).
        try {
            // A JVM accepts only one content handler factory; a second call throws an Error, which
            // is caught below.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // another test class set it
        }
    }

    /** Runs the main looper (and its clock) until done, as a device would while tasks finish. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives each wait 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper's fake clock 100 ms forward, so delayed posts fire. The
            // short real sleep lets pool threads make progress between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up as soon as
        // this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static GetArticlesCategory category;
    private static FragmentActivity feedHost;

    /** The article feed of the store's first article category, as ArticlesFragment's tabs open it. */
    private static RecyclerView openFeed() throws Exception {
        // Takes the first category of store 4. An empty list or a null body fails here, before any
        // screen is built.
        category = ApiClientFactory.createDevApi().getArticleCategories("4", "1").execute().body().get(0);
        Bundle args = new Bundle();
        args.putInt("position", 1);
        args.putString("storeid", "4");
        args.putString("catid", category.getCatId());
        args.putString("catName", category.getCatName());
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(args);
        feedHost = host(fragment);
        RecyclerView list = feedHost.findViewById(R.id.mArticleListView);
        // Waits until the adapter exists and row 0 is bound, so callers can read or click that row
        // at once.
        waitUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // only ask for rows already waited for.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mTxtArticleTitle))
                .getText().toString();
    }

    /** The reader opened from the feed's first article. */
    private static MainActivity1 openReader() throws Exception {
        RecyclerView list = openFeed();
        // Clicking row 0 makes the feed host start the reader for a result, and that recorded
        // intent is then used to build the reader.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mFrameParent).performClick();
        return openReader(shadowOf(feedHost).getNextStartedActivityForResult().intent);
    }

    /** The reader with its first page's content loaded. */
    private static MainActivity1 openReader(Intent intent) throws Exception {
        MainActivity1 reader = Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
        // The reader counts as ready once its WebView has received HTML through
        // loadDataWithBaseURL.
        waitUntil(() -> shadowOf((android.webkit.WebView) reader.findViewById(R.id.article_web)).getLastLoadDataWithBaseURL() != null);
        return reader;
    }

    /**
     * Finds a reader page by matching a pager child's view id to the page position. It fails with
     * an AssertionError when no such child has been created yet.
     */
    private static ArticleWebPageFragment page(MainActivity1 reader, int position) {
        ViewGroup pager = reader.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getId() == position) return (ArticleWebPageFragment) pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void theFeedListsTheCategorysArticles() throws Exception {
        RecyclerView list = openFeed();
        GetDetailedArticles expected = ApiClientFactory.createDevApi()
                .getArticles("4", "en", category.getCatId(), "0", "").execute().body();
        // The feed must show exactly as many rows as the API lists for the stored category, with
        // the same first title.
        assertEquals(expected.getmArticlesList().size(), list.getAdapter().getItemCount());
        assertEquals(expected.getmArticlesList().get(0).getTitle(), title(list, 0));
    }

    @Test
    public void theReaderShowsTheArticlesTitleAndBody() throws Exception {
        MainActivity1 reader = openReader();
        // The reader receives the whole article list as a serializable extra; entry 0 is the one
        // opened from the feed.
        GetDetailedArticles.Articles shown = ((ArrayList<GetDetailedArticles.Articles>) reader.getIntent()
                .getSerializableExtra("articlemodel")).get(0);
        // The detailed article is fetched by its URL, and the page's HTML must contain both its
        // title and its body text.
        GetArticle article = ApiClientFactory.createArticlesBaseApi().getDetailedArticle(shown.getUrl()).execute().body();
        String html = shadowOf((android.webkit.WebView) page(reader, 0).findViewById(R.id.article_web))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(article.getTitle()));
        assertTrue(html.contains(article.getArticleContent()));
    }

    @Test
    public void aSavedArticleIsListedUntilItIsUnsaved() throws Exception {
        // Each test signs in its own named guest, whose uuid keys the saved-article rows read
        // below.
        UserDetails guest = CommonUtils.guestLogin(RuntimeEnvironment.getApplication(), "dev-articles", "US");
        ArrayList<GetDetailedArticles.Articles> feed = ApiClientFactory.createDevApi()
                .getArticlesForYou("4", "en", "all", "0", "", "0").execute().body().getmArticlesList();
        String articleId = feed.get(0).getArtid();
        MainActivity1 reader = openReader(new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class)
                .putExtra("articlemodel", feed).putExtra("position", 0).putExtra("from", "articles"));
        DatabaseHelper db = new DatabaseHelper(reader);
        // The save menu item toggles: this first click saves the article, and the second click
        // further down unsaves it.
        shadowOf(reader).clickMenuItem(R.id.action_save);
        waitUntil(() -> db.getSavedArticleIds(guest.getUuID()).contains(articleId));

        // The saved list must show the one saved article.
        RecyclerView saved = host(new SavedArticlesFragment()).findViewById(R.id.mFollowingGrid);
        waitUntil(() -> saved.getAdapter().getItemCount() == 1);

        shadowOf(reader).clickMenuItem(R.id.action_save);
        waitUntil(() -> db.getSavedArticleIds(guest.getUuID()).isEmpty());
        // A new fragment is hosted to read the list after unsaving, and it must show the empty
        // note with no rows.
        FragmentActivity savedList = host(new SavedArticlesFragment());
        waitUntil(() -> savedList.findViewById(R.id.mLinearNoFollowing).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) savedList.findViewById(R.id.mFollowingGrid)).getAdapter().getItemCount());
    }

    /** The saved-articles screen, as the side menu opens it, shows a saved article's row, not the empty note. */
    @Test
    public void theSavedArticlesScreenShowsASavedArticle() throws Exception {
        UserDetails guest = CommonUtils.guestLogin(RuntimeEnvironment.getApplication(), "dev-saved-screen", "US");
        ArrayList<GetDetailedArticles.Articles> feed = ApiClientFactory.createDevApi()
                .getArticlesForYou("4", "en", "all", "0", "", "0").execute().body().getmArticlesList();
        MainActivity1 reader = openReader(new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class)
                .putExtra("articlemodel", feed).putExtra("position", 0).putExtra("from", "articles"));
        shadowOf(reader).clickMenuItem(R.id.action_save);
        waitUntil(() -> !new DatabaseHelper(reader).getSavedArticleIds(guest.getUuID()).isEmpty());

        // fragmentid 4 picks the saved-articles screen, the same id the side-menu test selects.
        NewsSideMenuActivity screen = Robolectric.buildActivity(NewsSideMenuActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), NewsSideMenuActivity.class).putExtra("fragmentid", 4)).setup().get();
        // Waiting also for an idle thread pool stops late background work from changing the views
        // after the checks; the idle call then runs the UI updates it posted.
        waitUntil(() -> ((RecyclerView) screen.findViewById(R.id.mFollowingGrid)).getAdapter().getItemCount() == 1
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.mLinearNoFollowing).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mLinearFollowing).getVisibility());
    }

    /** The articles page's hamburger opens the side menu, whose saved-articles item opens that screen. */
    @Test
    public void theHamburgerOpensTheSideMenuToSavedArticles() throws Exception {
        // The articleHomePage extra opens the home activity on its articles page, where the
        // hamburger lives.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HomeActivity.class).putExtra("articleHomePage", true)).setup().get();
        home.findViewById(R.id.img_open_menu).performClick();
        NavigationView menu = home.findViewById(R.id.side_menu);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn, as on a device.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            // Drawing the decor view on each pass lets the drawer's slide animation advance until
            // the drawer reports itself open.
            home.getWindow().getDecorView().draw(frame);
            return drawer.isDrawerOpen(menu);
        });

        // Selects the menu item with id 4, which must start NewsSideMenuActivity with the matching
        // fragmentid.
        menu.getMenu().performIdentifierAction(4, 0);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(NewsSideMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("fragmentid", 0));
    }

    @Test
    public void theFifthFreeArticleAsksForLogin() throws Exception {
        // With the stored count at 3, continuing on the first page starts nothing. Continuing on
        // the next page starts LoginNewActivity.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putInt("article_count", 3);
        MainActivity1 reader = openReader();
        page(reader, 0).findViewById(R.id.article_free_continue_button).performClick();
        assertNull(shadowOf(reader).getNextStartedActivityForResult());

        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        // setCurrentItem(1) above makes the pager create page 1, which page() then finds by its
        // id.
        page(reader, 1).findViewById(R.id.article_free_continue_button).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(reader).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A reader who pays on the phone bill is offered Gold for a month from an article, without Gold Lite. */
    @Test
    public void theArticlesGoldOfferOnThePhoneBillLeavesOutGoldLite() throws Exception {
        // A referrer string marking phone-bill payment is stored before the reader opens, so the
        // Gold offer picks its phone-bill dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("referral", 0).edit()
                .putString("referrer", "splogin vodafone").commit();
        MainActivity1 reader = openReader();
        page(reader, 0).findViewById(R.id.txtGoldSubsc).performClick();
        // Idling commits the dialog fragment, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View offer = reader.getSupportFragmentManager().findFragmentByTag("gold_vodafone_subscription").getView();
        assertTrue(offer.findViewById(R.id.gold_one_month_vodafone_button).isShown());
        assertFalse(offer.findViewById(R.id.gold_lite_vodafone_button).isShown());
    }
}
