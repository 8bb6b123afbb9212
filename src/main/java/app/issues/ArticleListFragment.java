/*
 * Shows a feed of article and video rows in a RecyclerView, loaded page by page either for one
 * magazine issue (when a magazineId argument is given) or for a store category. onActivityCreated
 * picks the source. In issue mode it reads stored rows and cache info from the local database and
 * refetches when they are missing or older than three hours; in category mode it fetches page 0
 * online or reads a serialized file cache. fetchArticles runs the Retrofit call on a thread pool,
 * advances nextPage, saves the page to the database or the file cache, and appends it to both the
 * fragment's articles list and the adapter. Scroll listeners load the next page at the end of the
 * list, toggle the scroll-to-top button and interest banner, and on Wi-Fi auto-play the most
 * visible video row through one shared player that onPause and onStop release.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.ArticleVideoActivity;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.MainActivity1;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.magztervideoplayer.AbstractPlayerListener;
import com.evrorex.mynewstand.magztervideoplayer.PlayerActions;
import com.evrorex.mynewstand.magztervideoplayer.PlayerLogger;
import com.evrorex.mynewstand.magztervideoplayer.VideoEventListener;
import com.evrorex.mynewstand.magztervideoplayer.VideoPlayer2;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.IssueArticleDetails;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.VideoViewHolder;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.mynewstand.views.MyCustomLayoutManager;
import com.evrorex.mynewstand.views.MyInterestPopUp;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Expects an arguments bundle holding either magazineId (issue mode) or position, storeid, catid
 * and catName (category mode); onCreate reads getArguments() without a null check, so the bundle
 * must be set.
 */
public class ArticleListFragment extends Fragment {

    private RecyclerView articleList;
    public ImageView myInterestsButton;
    private LinearLayout noInternetLayout;
    private int itemHeight;
    private Typeface typeface;
    /**
     * Tab index from the arguments; only position 0 shows the add-interest banner and runs its
     * hide/show animations on scroll.
     */
    private int position = 1;
    private String storeId, catId, catName;
    /**
     * Adapter position of the row last handed to the video player, or -1 for none; autoplay skips
     * a row equal to this value so a playing video is not restarted.
     */
    private int playingPosition = -1;
    /**
     * True while a fetch is in flight; onScrolled checks it so that reaching the list end does not
     * start a second request for the same page.
     */
    private boolean loading;
    /**
     * Next page number to request: 0 before the first page, a positive page after a response with
     * next "1", and -1 once the server says there are no more pages or stored rows were used.
     */
    private int nextPage = 0;


    /**
     * Empty means category mode; any non-empty value switches loading, caching and the API call to
     * issue mode.
     */
    String magazineId = "";
    private ArticleAdapter adapter;
    /**
     * Fragment-side copy of all loaded rows, kept in the same order as the adapter's own items
     * list; startVideoPlayback and the autoplay check index into this list with adapter positions.
     */
    ArrayList articles = new ArrayList();
    private UserDetails userDetails;
    private GoldLoadCallback scrollCallback;
    /**
     * One player shared by all video rows; each new playback calls release first, so at most one
     * row plays at a time.
     */
    private final PlayerActions videoPlayer = new VideoPlayer2(new VideoEventListener() {
        @Override
        public void onEvent(PlayerActions action) {
        }
    });
    private DatabaseHelper dbHelper;
    private FrameLayout animateLayout;
    private MProgress progressWheel;
    private Button scrollTopButton;
    private int pendingOffset = 0;
    /**
     * Reused by getVisibilityPercents and filled by getLocalVisibleRect before isTopVisible and
     * isBottomVisible read it, so those helpers are only valid right after that call on the main
     * thread.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Read from a string resource in onCreate; "1" selects the portrait layout, smaller row height
     * and smaller text sizes.
     */
    private String screenType;
    private MyCustomLayoutManager layoutManager;
    private ImageLoader imageLoader;

    RelativeLayout addInterestLayout;

    /**
     * Animate from showing loading indicator to the contents view
     * @param contentsView View representing the content
     * @param loadingView View representing the loading indicator
     */
    private void animateFadeToArticles(final View contentsView, final View loadingView) {
        // getResources needs the fragment attached; the async result can arrive after the fragment
        // is detached, so the fade is skipped then.
        if(this.isAdded()) {
            contentsView
                    .animate()
                    .alpha(1f)
                    .setDuration(
                            getResources().getInteger(
                                    android.R.integer.config_longAnimTime))
                    .setListener(null);

            loadingView
                    .animate()
                    .alpha(0f)
                    .setDuration(
                            getResources().getInteger(
                                    android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Visibility is switched to GONE only after the fade ends, so the
                            // loading overlay fades out instead of vanishing at once.
                            progressWheel.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Makes sure the path is a directory. If something already exists at the path but is not a
     * directory, it is deleted and recreated as a directory.
     */
    private void ensureDirectory(String name) {
        File cacheDir = new File(name);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Covers the case where mkdirs did nothing because a plain file already sits at this path.
        if (!cacheDir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            cacheDir.delete();
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
        }
    }

    /**
     * Animate from showing contents view to the loading indicator
     * @param contentsView View representing the content
     * @param loadingView View representing the loading indicator
     */
    private void animateFadeToLoading(final View contentsView, final View loadingView) {
        // Content is dimmed to 0.3 alpha rather than hidden, so rows already shown stay readable
        // while the next page loads.
        contentsView
                .animate()
                .alpha(0.3f)
                .setDuration(
                        getResources().getInteger(
                                android.R.integer.config_shortAnimTime))
                .setListener(null);

        loadingView
                .animate()
                .alpha(1f)
                .setDuration(
                        getResources().getInteger(
                                android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Progress wheel and overlay are marked VISIBLE when the fade-in ends; the
                        // overlay's alpha has already been animated toward 1.
                        progressWheel.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The argument is the page number as a string ("0" for the first page, otherwise nextPage),
     * passed on as strings[1]; storeId and catId go in as strings[0] and strings[2].
     */
    private void fetchArticles(final String detailsUrl) {
        AsyncTask<String,ArrayList,ArrayList<GetDetailedArticles.Articles>> asyncTask = new AsyncTask<String, ArrayList, ArrayList<GetDetailedArticles.Articles>>() {

            @Override
            protected ArrayList<GetDetailedArticles.Articles> doInBackground(String... strings) {
                // When isMobileOrWifiConnected reports false, no request is made and null goes to
                // onPostExecute, which then shows the no-internet layout.
                if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                    ApiServices loger = ApiClientFactory.createDevApi();
                    Call<GetDetailedArticles> getArticles;
                    // Three request shapes: issue mode asks by magazineId and page; category
                    // "recom" asks for personalised articles using the stored "mag_orderid" and
                    // the user's age rating; any other catId asks for that category's articles.
                    if (magazineId != null && !magazineId.isEmpty()) {
                        getArticles = loger.getIssueArticles(magazineId, strings[1]);
                    } else {
                        if (strings[2].equalsIgnoreCase("recom")) {
                            String mystReadId = PrefsManager.getInstance(getActivity()).getStringOrEmpty("mag_orderid");
                            // userDetails comes from the database in onCreate and must be non-null
                            // here, since its age rating is read on this background thread.
                            getArticles = loger.getArticlesForYou(strings[0], "en", mystReadId, strings[1], userDetails.getAgeRating(), "0");
                        } else {
                            getArticles = loger.getArticles(strings[0], "en", strings[2], strings[1], userDetails.getAgeRating());
                        }
                    }
                    try {
                        // execute() is the blocking Retrofit call, allowed because doInBackground
                        // runs off the main thread.
                        Response<GetDetailedArticles> response = getArticles.execute();
                        GetDetailedArticles getHome = response.body();
                        // Example: starting at nextPage 0, a first response with next "1" sets
                        // nextPage to 1, so the next end-of-list scroll requests page "1"; a
                        // response with any other next value sets -1 and paging stops.
                        if (getHome.getNext().equalsIgnoreCase("1")) {
                            nextPage += 1;
                        } else {
                            nextPage = -1;
                        }
                        if(magazineId != null && !magazineId.isEmpty()) {
                            // On the first page the issue's stored rows are cleared and the
                            // current time is saved as the update time, so a full refresh replaces
                            // the stored list instead of adding to it.
                            if (strings[1].equalsIgnoreCase("0")) {
                                dbHelper.clearArticles(magazineId);
                                String updatedTime = "" + System.currentTimeMillis();
                                dbHelper.updateCacheInfo(magazineId, updatedTime, "" + nextPage, getHome.getNext());
                            } else {
                                // Later pages pass "0" where the first page passes the current
                                // time, and their rows are added to the stored ones.
                                dbHelper.updateCacheInfo(magazineId, "0", "" + nextPage, getHome.getNext());
                            }
                            dbHelper.insertArticles(getHome.getmArticlesList());
                        } else {
                            // Category mode keeps only the latest page in the file cache;
                            // writeArticlesCache overwrites the file for this store and category
                            // each time.
                            writeArticlesCache(getHome.getmArticlesList());
                        }
                        return getHome.getmArticlesList();
                    } catch (Exception e) {
                        // Any exception from execute or from reading the response body, including
                        // a null body, ends up here.
                        e.printStackTrace();
                        if (magazineId != null && !magazineId.isEmpty() && strings[1].equalsIgnoreCase("0")) {
                            // In issue mode a failed first-page request falls back to stored rows, and
                            // nextPage is set to -1 so they are not paged further.
                            ArrayList storedArticles = queryLocalArticles(magazineId);
                            if (storedArticles != null && storedArticles.size() > 0) {
                                nextPage = -1;
                                return storedArticles;
                            }
                        }
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList articles) {
                super.onPostExecute(articles);

                if(ArticleListFragment.this.isAdded()) {
                    // Null or empty results fall to the else branch, which only updates the
                    // no-internet layout and removes the loading overlay.
                    if (articles != null && articles.size() > 0) {
                        if (ArticleListFragment.this.articles == null)
                            ArticleListFragment.this.articles = new ArrayList();
                        // Rows are appended to the fragment list and to the adapter separately,
                        // because the adapter keeps its own copy; both must receive the same rows
                        // in the same order.
                        ArticleListFragment.this.articles.addAll(articles);
                        if (articleList.getAdapter() == null) {
                            // The first successful page creates the adapter; later pages go
                            // through appendArticles.
                            articleList.setAdapter(adapter = new ArticleAdapter(getActivity(), articles));
                        } else {
                            adapter.appendArticles(articles);
                        }
                        // loading is set back to false only here, so an empty or failed result
                        // leaves it true and onScrolled will not request further pages.
                        loading = false;
                        animateFadeToArticles(articleList, animateLayout);
                    }else {
                        if (!CommonUtils.isMobileOrWifiConnected(getActivity())) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        animateFadeToArticles(articleList, animateLayout);
                    }
                }
            }

            @Override
            protected void onProgressUpdate(ArrayList... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                animateFadeToLoading(articleList, animateLayout);
                // Set on the main thread before the background work starts, so onScrolled sees it
                // at once.
                loading = true;
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storeId,detailsUrl,catId);
    }

    private void configureItemHeight() {
        // Row height in pixels for article and video rows. Screen type "1" also locks the activity
        // to portrait and uses 300dp, "2" uses 400dp and any other value uses 500dp.
        if (screenType.equals("1")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            itemHeight = (int) CommonUtils.dpToPx(300,getActivity());
        } else if (screenType.equals("2")) {
            itemHeight = (int) CommonUtils.dpToPx(400,getActivity());
        } else {
            itemHeight = (int) CommonUtils.dpToPx(500,getActivity());
        }
    }

    /**
     * Database read called from the issue-mode AsyncTask, so it runs off the main thread.
     */
    private IssueArticleDetails queryIssueDetails(String magId) {
        return dbHelper.getIssueArticleDetails(magId);
    }

    private ArrayList queryLocalArticles(String magId) {
        return dbHelper.getLocalArticleList(magId);
    }

    private void animateHideAddInterest() {
        // Moves the banner upward by five times its own height over 300 ms; fill-after keeps it at
        // the end position until the listener sets it GONE.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
                0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
                -5.f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        addInterestLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                addInterestLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Caller must pass a VideoViewHolder. The spinner is shown and the play button hidden until
     * the player's onVideoStarted callback swaps them back.
     */
    private void startVideoPlayback(RecyclerView.ViewHolder currentHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder)currentHolder;
        holder.progress.setVisibility(View.VISIBLE);
        holder.btn_play_pause.setVisibility(View.GONE);
        // The shared player is released before preparing the new row, so any video playing in
        // another row stops.
        videoPlayer.release();
        // The URL is read from the fragment's articles list at the adapter position, which only
        // works while that list matches the adapter's items.
        videoPlayer.prepare(null, holder.videoView, ((GetDetailedArticles.Articles)articles.get(position)).getUrl());
    }

    private void sendArticlesAnalytics() {
        HashMap<String, String> mAppviewProperties = new HashMap<>();
        mAppviewProperties.put("OS", "Android");
        mAppviewProperties.put("Type", "Articles");
        mAppviewProperties.put("Section", catName);
        mAppviewProperties.put("Page", "Articles");
        CommonUtils.trackAppClick(getActivity(), mAppviewProperties);
    }

    /**
     * Reads the list serialized by writeArticlesCache from storagePath/articles/storeId/catId. Any
     * failure, such as a missing file or an unreadable object, yields null, which callers treat as
     * no cache.
     */
    private ArrayList readArticlesCache() {
        String mFileName = EvrorexApp.storagePath + "/articles/" + storeId + "/" + catId;
        FileInputStream rfis = null;
        ObjectInputStream is = null;
        ArrayList issuesCache = null;
        try {
            rfis = new FileInputStream(mFileName);
            is = new ObjectInputStream(rfis);
            issuesCache = (ArrayList) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ObjectInputStream also closes the file stream under it, so the file
                // stream is closed on its own only when the object stream was never created.
                if (is != null) is.close();
                else if (rfis != null) rfis.close();
            } catch (Exception ignored) {
            }
        }
        return issuesCache;
    }

    private void launchInterestPopup() {
        // Offline it only shows a toast; online it clears the "collection_store_instance" flag and
        // then opens the interest screen.
        if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
            PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
            // Started through the host activity, so the result for request code 190 is delivered
            // to the activity's onActivityResult rather than this fragment's.
            getActivity().startActivityForResult(new Intent(getActivity(), MyInterestPopUp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 190);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result of the issue-mode database check. Status "1" means the rows must be fetched again (no
     * cache info, or cached more than three hours ago) and "0" means the stored rows can be shown
     * as they are.
     */
    private class ArticleLoadResult {
        private ArrayList articles = new ArrayList();

        public ArrayList getArticles() {
            return articles;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Defaults to "0", so a result whose status is never set is treated as fresh.
         */
        private String status = "0";
        public void setArticles(ArrayList obj) {
            this.articles = obj;
        }
        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Returns how much of the given view is visible, in percent (0 when the view is null).
     */
    public int getVisibilityPercents(View currentView) {
        int percents;
        if (currentView != null) {
            PlayerLogger.log("@@@", ">> getVisibilityPercents currentView " + currentView);
            currentView.getLocalVisibleRect(visibleRect);
            PlayerLogger.log("@@@@",
                    "getVisibilityPercents mCurrentViewRect top " + visibleRect.top + ", left " + visibleRect.left
                    + ", bottom " + visibleRect.bottom + ", right " + visibleRect.right);
            // The fraction is measured against the view's full height; rects with neither a
            // positive top nor a bottom inside the height count as fully visible.
            int height = currentView.getHeight();
            PlayerLogger.log("@@@@", "getVisibilityPercents height " + height);
            percents = 100;
            if (isTopVisible()) {
                // Example: height 400 with visible top 100 gives (400 - 100) * 100 / 400 = 75; if
                // instead only the bottom is cut, visible bottom 200 gives 200 * 100 / 400 = 50.
                percents = (height - visibleRect.top) * 100 / height;
            } else if (isBottomVisible(height)) {
                percents = visibleRect.bottom * 100 / height;
            }
            PlayerLogger.log("@@@@", "<< getVisibilityPercents, percents " + percents);
        } else {
            percents = 0;
        }
        return percents;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so the list, overlay and no-internet views
        // used below already exist.
        super.onActivityCreated(savedInstanceState);

        if (magazineId != null && !magazineId.isEmpty()) {
            AsyncTask<String, ArticleLoadResult, ArticleLoadResult> asyncTask = new AsyncTask<String, ArticleLoadResult, ArticleLoadResult>() {

                @Override
                protected ArticleLoadResult doInBackground(String... strings) {
                    ArticleLoadResult result = new ArticleLoadResult();
                    IssueArticleDetails details = queryIssueDetails(strings[0]);
                    // Assigns the fragment's articles field from this background thread; in the
                    // fresh ("0") case this stored list stays as the fragment list behind the
                    // adapter.
                    articles = queryLocalArticles(strings[0]);
                    if (details != null && details.getMagazineId() != null && !details.getMagazineId().isEmpty()) {
                        // Restores the page counter from the stored loaded count, so paging
                        // continues after the stored rows instead of starting again from page 0.
                        nextPage = Integer.parseInt(details.getLoadedCount());
                        long updatedTime = Long.parseLong(details.getUpdatedTime());
                        String newStr =""+( System.currentTimeMillis() - updatedTime);
                        AppLog.verboseLog("ArticleCache",newStr);
                        // 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours. Rows older
                        // than that get status "1" and are fetched again when online.
                        if ((System.currentTimeMillis() - updatedTime) > (3 * 60 * 60 * 1000)) {
                            result.setStatus("1");
                            result.setArticles(articles);
                        } else {
                            result.setStatus("0");
                            result.setArticles(articles);
                        }
                    } else {
                        // No usable cache info for this issue: null rows and status "1" send
                        // onPostExecute to the branch that fetches online or reads the file cache.
                        result.setArticles(null);
                        result.setStatus("1");
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(ArticleLoadResult objs) {
                    super.onPostExecute(objs);

                    if(ArticleListFragment.this.isAdded()) {

                        if (objs != null) {
                            if (objs.getArticles() != null) {
                                // Stale rows: when online, nextPage and the fragment list are
                                // reset before fetching page 0, since fetchArticles appends to
                                // both; the stored rows are not shown first.
                                if (objs.getStatus().equalsIgnoreCase("1")) {
                                    if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                                        noInternetLayout.setVisibility(View.GONE);
                                        nextPage = 0;
                                        articles = new ArrayList();
                                        ArticleListFragment.this.fetchArticles("0");
                                    } else {
                                        // Offline with stale rows, the stored rows are still
                                        // shown; when there are none, the file cache is tried
                                        // instead.
                                        articles = objs.getArticles().size() > 0 ? objs.getArticles() : readArticlesCache();
                                        if (articles != null && articles.size() > 0) {
                                            noInternetLayout.setVisibility(View.GONE);
                                            if(articleList.getAdapter() == null) {
                                                articleList.setAdapter(adapter = new ArticleAdapter(getActivity(), articles));
                                            } else {
                                                adapter.appendArticles(articles);
                                            }
                                        } else {
                                            noInternetLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // Fresh rows are shown directly, and nextPage keeps the value
                                    // restored from the stored loaded count.
                                    if(articleList.getAdapter() == null) {
                                        articleList.setAdapter(adapter = new ArticleAdapter(getActivity(), objs.getArticles()));
                                    } else {
                                        adapter.appendArticles(objs.getArticles());
                                    }
                                }
                            } else {
                                // Reached when the issue has no cache info at all.
                                if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                                    noInternetLayout.setVisibility(View.GONE);
                                    fetchArticles("0");
                                } else {
                                    articles = readArticlesCache();
                                    if (articles != null && articles.size() > 0) {
                                        noInternetLayout.setVisibility(View.GONE);
                                        if(articleList.getAdapter() == null) {
                                            articleList.setAdapter(adapter = new ArticleAdapter(getActivity(), articles));
                                        } else {
                                            adapter.appendArticles(articles);
                                        }
                                    } else {
                                        noInternetLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        }
                    }
                }
            };

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);

        } else {
            // Category mode has no database step: fetch page 0 when online, otherwise fall back to
            // the serialized file for this store and category.
            if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                noInternetLayout.setVisibility(View.GONE);
                fetchArticles("0");
            } else {
                articles = readArticlesCache();
                if (articles != null && articles.size() > 0) {
                    noInternetLayout.setVisibility(View.GONE);
                    if(articleList.getAdapter() == null) {
                        articleList.setAdapter(adapter = new ArticleAdapter(getActivity(), articles));
                    } else {
                        adapter.appendArticles(articles);
                    }
                } else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // screenType is set first because configureItemHeight and onCreateViewHolder both read it.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Hind-Medium.ttf");

        // The presence of "magazineId" decides the mode; in issue mode storeId, catId and catName
        // stay null and position keeps its default of 1.
        if(getArguments().containsKey("magazineId")) {
            magazineId = getArguments().getString("magazineId");
        } else {
            position = getArguments().getInt("position");
            storeId = getArguments().getString("storeid");
            catId = getArguments().getString("catid");
            catName = getArguments().getString("catName");
        }

        // itemHeight must be set before any row holder is created, since ArticleViewHolder and
        // VideoViewHolder are sized with it.
        configureItemHeight();

        // The scroll callback is set only when the host activity implements GoldLoadCallback; the
        // hide/show listener checks it for null.
        if(getActivity() instanceof GoldLoadCallback) scrollCallback = (GoldLoadCallback)getActivity();

        dbHelper = new DatabaseHelper(getActivity());

        // The database is opened here if needed, because getUserDetails below and the later
        // background reads use it.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }

        userDetails = dbHelper.getUserDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.article_listview, container, false);

        articleList = (RecyclerView) rootView.findViewById(R.id.mArticleListView);
        layoutManager = new MyCustomLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        articleList.setLayoutManager(layoutManager);
        // Requests a scroll to the tab position before any adapter is attached.
        articleList.smoothScrollToPosition(position);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);

        animateLayout = (FrameLayout) rootView.findViewById(R.id.article_list_animate_layout);
        progressWheel = (MProgress) rootView.findViewById(R.id.progress_wheel);

        myInterestsButton = (ImageView) rootView.findViewById(R.id.addmemberr);
        scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);

        addInterestLayout = (RelativeLayout) rootView.findViewById(R.id.addinterest_layout);
        // Only the first tab shows the add-interest banner.
        if (position == 0) {
            addInterestLayout.setVisibility(View.VISIBLE);
        } else {
            addInterestLayout.setVisibility(View.GONE);
        }

        // Tapping the no-internet layout retries: a fetch when online, otherwise the file cache.
        // Rows from the cache replace the fragment list when no adapter exists yet, or are added
        // to it when one does.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                    fetchArticles("0");
                } else {
                    ArrayList articles = readArticlesCache();
                    if (articles != null && articles.size() > 0) {
                        noInternetLayout.setVisibility(View.GONE);
                        if(articleList.getAdapter() == null) {
                            ArticleListFragment.this.articles = articles;
                            articleList.setAdapter(adapter = new ArticleAdapter(getActivity(), articles));
                        } else {
                            ArticleListFragment.this.articles.addAll(articles);
                            adapter.appendArticles(articles);
                        }
                    } else {
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        myInterestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure while building or sending the analytics event is caught, so the popup
                // still opens.
                try {
                    HashMap<String, String> mAppviewProperties = new HashMap<String, String>();
                    mAppviewProperties.put("OS", "Android");
                    mAppviewProperties.put("Action", "AP - My Interests Click");
                    mAppviewProperties.put("Page", "Article Page");
                    mAppviewProperties.put("Type", "My Interests Page");
                    CommonUtils.trackAppClick(getActivity(), mAppviewProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                launchInterestPopup();
            }
        });

        // setOnScrollListener holds a single listener separate from those added with
        // addOnScrollListener, so this hide/show listener and the paging listener below both
        // receive scroll events.
        articleList.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (scrollCallback != null) {
                    // On hide the activity's onLoadFailed is called and, on the first tab only,
                    // the banner slides away; onShow mirrors this with onLoadFinished and the
                    // slide back.
                    scrollCallback.onLoadFailed();
                    if (position == 0)
                        animateHideAddInterest();
                }
            }

            @Override
            public void onShow() {
                if (scrollCallback != null) {
                    scrollCallback.onLoadFinished();
                    if (position == 0)
                        animateShowAddInterest();
                }
            }
        });

        articleList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Autoplay runs only on Wi-Fi, after scrolling settles, and when rows are loaded.
                // The AbsListView idle constant has the same value as RecyclerView's idle state.
                if (CommonUtils.isWifiConnected(getActivity()) && newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !articles.isEmpty()) {
                    int currentPosition = -1;
                    int percents = -1;
                    // Walks the visible positions. The first fully visible video row that is not
                    // already playing starts at once and ends the scan.
                    for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                        RecyclerView.ViewHolder viewHolder = articleList.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof VideoViewHolder) {
                            int visibility = getVisibilityPercents(((VideoViewHolder) viewHolder).video_frame);
                            if (visibility == 100 && playingPosition != i) {
                                currentPosition = i;
                                startVideoPlayback(viewHolder, currentPosition);
                                playingPosition = currentPosition;
                                return;
                            } else if (visibility > 50 && playingPosition != i) {
                                if (percents > visibility) {
                                    startVideoPlayback(articleList.findViewHolderForAdapterPosition(currentPosition), currentPosition);
                                    playingPosition = currentPosition;
                                } else {
                                    currentPosition = i;
                                    percents = visibility;
                                }
                            }
                        }
                    }
                    // Starts the best candidate left after the scan, unless it was already started
                    // inside the loop, which leaves playingPosition equal to it.
                    if (currentPosition != -1 && playingPosition != currentPosition) {
                        startVideoPlayback(articleList.findViewHolderForAdapterPosition(currentPosition), currentPosition);
                        playingPosition = currentPosition;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount is the number of row views currently laid out, which is close to
                // the count on screen.
                int lastItem = articleList.getChildCount();
                int totalItem = layoutManager.getItemCount();
                int currentItem = layoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button appears once the first visible row is at index 10 or
                // later.
                if (currentItem >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }

                // Example: 20 rows with the first visible at 17 and 3 laid-out children gives 17 +
                // 3 = 20, so page nextPage is fetched; nextPage of 0 or -1, or a fetch in flight,
                // blocks this.
                if ((currentItem + lastItem == totalItem) && (nextPage > 0) && !loading) {
                    if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                        fetchArticles("" + nextPage);
                    }
                }
            }
        });

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the top without animation.
                articleList.scrollToPosition(0);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The shared player is released, and the playing row's view is marked not paused and not
        // prepared, so a later play tap prepares the video again instead of resuming.
        videoPlayer.release();
        if(playingPosition != -1) {
            RecyclerView.ViewHolder viewHolder = articleList.findViewHolderForAdapterPosition(playingPosition);
            if(viewHolder instanceof VideoViewHolder) {
                VideoViewHolder holder = (VideoViewHolder) viewHolder;
                holder.videoView.setPaused(false);
                holder.videoView.setPrepared(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the player on onStop covers the case where the fragment leaves view without a
        // pause that reached the player.
        videoPlayer.stop();
    }

    private void writeArticlesCache(ArrayList articles) {
        // Nothing is written in issue mode (catId and storeId are null) or for an empty page, so a
        // blank response never replaces an existing cache file.
        if (catId != null && storeId != null && articles != null && articles.size() > 0) {
            try {
                String basePath = EvrorexApp.storagePath+"/articles/"+storeId;
                // The store directory is created first, since FileOutputStream does not create
                // missing parent directories.
                ensureDirectory(basePath);
                String mFileName = basePath+"/"+catId;
                FileOutputStream wfos;
                ObjectOutputStream os;
                try {
                    wfos = new FileOutputStream(mFileName);
                    os = new ObjectOutputStream(wfos);
                    // Writes the whole list with Java serialization, so the element class must be
                    // Serializable for readArticlesCache to read it back.
                    os.writeObject(articles);
                    os.flush();
                    os.close();
                    wfos.flush();
                    wfos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            }
        }
    }

    private boolean isBottomVisible(int height) {
        // True when the view is cut off at the bottom: part of it is shown but the visible bottom
        // edge lies above the view's full height.
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }

    private boolean isTopVisible() {
        // A positive local top means rows above the visible area are hidden, i.e. the view is cut
        // off at the top.
        return visibleRect.top > 0;
    }

    private void animateShowAddInterest() {
        // All deltas are zero, so the banner is translated back to its own position, undoing the
        // hide animation's fill-after offset; the end callback makes it VISIBLE again.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
                0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
                0.f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        addInterestLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                addInterestLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds article rows (aType "0") and video rows (any other aType) from its own copy of the
     * loaded list, and shares the fragment's player and playingPosition for video playback.
     */
    private class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<GetDetailedArticles.Articles> items = new ArrayList<>();
        private Context context;

        public ArticleAdapter(Context context, ArrayList items) {
            this.context = context;
            // Items are copied into the adapter's list, so later changes to the passed list do not
            // reach the adapter; new rows must come through appendArticles.
            this.items.addAll(items);
        }

        public void appendArticles(ArrayList items) {
            this.items.addAll(items);
            // notifyDataSetChanged rebinds every row, not only the appended range.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so onCreateViewHolder can use viewType as an
            // index into items to choose the layout for that row.
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                     final int position) {
            if(holder instanceof ArticleViewHolder) {
                // Article holders are only created for aType "0", so this check holds for each
                // ArticleViewHolder.
                if (items.get(position).getaType().equals("0")) {
                    ArticleViewHolder currentHolder = (ArticleViewHolder)holder;
                    // articleView is hidden on the first row only and shown on every other row.
                    if(position == 0){
                        currentHolder.articleView.setVisibility(View.GONE);
                    } else {
                        currentHolder.articleView.setVisibility(View.VISIBLE);
                    }
                    // Locale.ENGLISH keeps the uppercasing independent of the device language,
                    // whose case rules can differ.
                    currentHolder.magNameText.setText(items.get(position).getMagname().toUpperCase(Locale.ENGLISH) + " | " + items.get(position).getIssuename());
                    currentHolder.titleText.setText(items.get(position).getTitle());
                    currentHolder.timeText.setText(CommonUtils.readTimeMinutes(items.get(position).getTime_read()));

                    currentHolder.readMagNameText.setText(items.get(position).getMagname().toUpperCase(Locale.ENGLISH) + " | " + items.get(position).getIssuename());
                    currentHolder.readTitleText.setText(items.get(position).getTitle());
                    currentHolder.readTimeText.setText(CommonUtils.readTimeMinutes(items.get(position).getTime_read()));
                    // Image loading is skipped for null or empty thumbnail URLs, leaving the image
                    // view as it is.
                    if (items.get(position).getThumb() != null && !items.get(position).getThumb().equalsIgnoreCase("")) {
                        imageLoader.loadImage(items.get(position).getThumb(),currentHolder.articleImage);
                    }
                    currentHolder.frameParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Users flagged with isNewUser "1" get the auto-login dialog instead
                            // of the reader.
                            if (PrefsManager.getInstance(context).getStringWithDefault("isNewUser", "0").equals("1")) {
                                CommonUtils.showAutoLoginDialog(context);
                            } else {
                                if (items.get(position).getaType().equals("0")) {
                                    String artId = items.get(position).getArtid();
                                    final ArrayList<GetDetailedArticles.Articles> obj = new ArrayList<GetDetailedArticles.Articles>();
                                    Integer currPos = 0;
                                    // The reader receives only the aType "0" rows, so the clicked
                                    // position is mapped into that filtered list. Example: types
                                    // [0, 1, 0, 0] with a click on position 3 give a three-row
                                    // list and currPos 2. If the same artId appears twice, the
                                    // last match wins.
                                    for (int p = 0; p < items.size(); p++) {
                                        if (items.get(p).getaType().equals("0"))
                                            obj.add(items.get(p));
                                    }
                                    for (int p = 0; p < obj.size(); p++) {
                                        if (artId.equals(obj.get(p).getArtid())) {
                                            currPos = p;
                                        }
                                    }
                                    // Send Articles Analytics
                                    HashMap<String, String> mAppviewProperties = new HashMap<String, String>();
                                    mAppviewProperties.put("OS", "Android");
                                    mAppviewProperties.put("Type", "Article Reader Page");
                                    mAppviewProperties.put("Action", "AP - " + catName + " - Article Click");
                                    mAppviewProperties.put("Page", "Article Page");
                                    CommonUtils.trackAppClick(getActivity(), mAppviewProperties);

                                    Intent in = new Intent(context, MainActivity1.class);
                                    in.putExtra("articlemodel", obj);
                                    in.putExtra("position", currPos);
                                    // "from" is "pdf" when hosted by IssueActivity and "articles"
                                    // otherwise.
                                    if(getActivity() instanceof IssueActivity) {
                                        in.putExtra("from", "pdf");
                                    } else {
                                        in.putExtra("from", "articles");
                                    }
                                    // Started from the fragment, so result code 600 comes back to
                                    // this fragment's onActivityResult.
                                    startActivityForResult(in, 600);
                                    ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                                } else if (items.get(position).getaType().equals("1")) {
                                    Intent i = new Intent(getActivity(), ArticleVideoActivity.class);
                                    startActivity(i);
                                }
                            }
                        }
                    });

                }
            } else if (holder instanceof VideoViewHolder) {
                final VideoViewHolder holder1 = (VideoViewHolder) holder;

                imageLoader.loadImage(items.get(position).getThumb(), holder1.mVideoCover);

                holder1.mTxtArticleMagName.setText(items.get(position).getMagname().toUpperCase(Locale.ENGLISH)
                        + (!items.get(position).getIssuename().equals("") ? " | " + items.get(position).getIssuename() : ""));
                holder1.mTxtArticleTitle.setText(items.get(position).getTitle());
                holder1.mTxtArticleTime.setText(CommonUtils.formatDuration(items.get(position).getTime_read()));
                holder1.video_frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (items.get(position).getaType().equals("0")) {
                            sendArticlesAnalytics();
                            Intent in = new Intent(context, MainActivity1.class);
                            // Unlike the article-row click, this passes the full, unfiltered items
                            // list with the raw adapter position.
                            in.putExtra("articlemodel", items);
                            in.putExtra("position", position);
                            if(getActivity() instanceof IssueActivity) {
                                in.putExtra("from", "pdf");
                            } else {
                                in.putExtra("from", "articles");
                            }
                            startActivityForResult(in, 600);
                            ((Activity) context).overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else if(items.get(position).getaType().equals("1")) {
                            Intent i = new Intent(getActivity(), ArticleVideoActivity.class);
                            i.putExtra("articlemodel", items);
                            i.putExtra("position", position);
                            i.putExtra("from","articles");
                            startActivity(i);
                        }

                    }
                });
                holder1.btn_play_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button's tag tracks state: "pause" means the video is playing and
                        // this tap pauses it, while any other tag means the tap plays it.
                        if(holder1.btn_play_pause.getTag().equals("pause")) {
                            holder1.videoView.pause();
                            holder1.btn_play_pause.setImageResource(R.drawable.play);
                            holder1.btn_play_pause.setTag("play");
                        } else {
                            // A prepared view resumes where it stopped; otherwise the shared
                            // player is released and prepared for this row, and the spinner stays
                            // up until onVideoStarted.
                            if(holder1.videoView.isPrepared()) {
                                holder1.videoView.resume();
                            } else {
                                videoPlayer.release();
                                videoPlayer.prepare(null, holder1.videoView, items.get(position).getUrl());
                                holder1.progress.setVisibility(View.VISIBLE);
                                holder1.btn_play_pause.setVisibility(View.GONE);
                            }
                            holder1.btn_play_pause.setImageResource(R.drawable.pause);
                            holder1.btn_play_pause.setTag("pause");
                        }
                        // Recording the position keeps scroll autoplay from restarting the row the
                        // user just played or paused.
                        playingPosition = position;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // viewType equals the adapter position (see getItemViewType), so it indexes straight
            // into items.
            if (items.get(viewType).getaType().equals("0")) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_row, parent, false);
                ArticleViewHolder articleViewHolder = new ArticleViewHolder(view);
                // Screen type "1" uses smaller text sizes than the other screen types, matching
                // its smaller row height.
                if (!screenType.equals("1")) {
                    articleViewHolder.magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    articleViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33f);
                    articleViewHolder.readMagNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                    articleViewHolder.readTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
                } else {
                    articleViewHolder.magNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    articleViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
                    articleViewHolder.readMagNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    articleViewHolder.readTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                }
                articleViewHolder.titleText.setTypeface(typeface);

                return articleViewHolder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.articlevideo, parent, false);
                // The holder is built with itemHeight, so rows of both kinds share the same
                // height.
                final VideoViewHolder videoViewHolder = new VideoViewHolder(view, itemHeight);
                view.setTag(videoViewHolder);
                if (!screenType.equals("1")) {
                    videoViewHolder.mTxtArticleMagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    videoViewHolder.mTxtArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33f);
                } else {
                    videoViewHolder.mTxtArticleMagName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    videoViewHolder.mTxtArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
                }
                videoViewHolder.mTxtArticleTitle.setTypeface(typeface);

                // This listener is bound when the holder is created, so it updates the holder's
                // views for whichever video the holder later shows.
                videoViewHolder.videoView.setListener(new AbstractPlayerListener() {
                    @Override
                    public void onVideoStarted() {
                        videoViewHolder.mVideoCover.setVisibility(View.GONE);
                        videoViewHolder.videoView.setVisibility(View.VISIBLE);
                        videoViewHolder.btn_play_pause.setImageResource(R.drawable.pause);
                        videoViewHolder.btn_play_pause.setTag("pause");
                        videoViewHolder.progress.setVisibility(View.GONE);
                        videoViewHolder.btn_play_pause.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onVideoProgress(int progress) {
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        // A size change restarts playback in the view.
                        videoViewHolder.videoView.restart();
                    }

                    @Override
                    public void onVideoPaused() {
                        videoViewHolder.mVideoCover.setVisibility(View.VISIBLE);
                        videoViewHolder.videoView.setVisibility(View.INVISIBLE);
                        videoViewHolder.btn_play_pause.setImageResource(R.drawable.play);
                        videoViewHolder.btn_play_pause.setTag("play");
                        videoViewHolder.btn_play_pause.setVisibility(View.VISIBLE);
                        // Pausing or stopping also clears the prepared flag, so the next play tap
                        // goes through a fresh prepare rather than resume.
                        videoViewHolder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onVideoStopped() {
                        videoViewHolder.mVideoCover.setVisibility(View.VISIBLE);
                        videoViewHolder.videoView.setVisibility(View.INVISIBLE);
                        videoViewHolder.btn_play_pause.setImageResource(R.drawable.play);
                        videoViewHolder.btn_play_pause.setTag("play");
                        videoViewHolder.btn_play_pause.setVisibility(View.VISIBLE);
                        videoViewHolder.videoView.setPrepared(false);
                    }

                    @Override
                    public void onVideoEnded(int repeat,int reset) {
                        // After the video ends the view is marked not prepared, so the next play
                        // tap prepares it again.
                        videoViewHolder.videoView.setPrepared(false);
                    }
                });

                return videoViewHolder;
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if(holder != null) {
                if(holder instanceof ArticleViewHolder) {
                    ImageView view = ((ArticleViewHolder)holder).articleImage;
                    if(view != null) {
                        // Clearing the Glide request before reuse cancels any pending load, so a
                        // late image cannot land in a holder that now shows a different row.
                        Glide.with(context).clear(view);
                        view.setImageDrawable(null);
                        view.setImageBitmap(null);
                    }
                } else if(holder instanceof VideoViewHolder) {
                    ImageView view = ((VideoViewHolder)holder).mVideoCover;
                    if(view != null) {
                        Glide.with(context).clear(view);
                        view.setImageDrawable(null);
                        view.setImageBitmap(null);
                    }
                }
            }
            super.onViewRecycled(holder);
        }
    }



    /**
     * Inner, non-static class, so it reads the fragment's itemHeight when sized; that value is set
     * in onCreate before any holder is built.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        public ImageView articleImage;
        public FrameLayout frameParent;
        public TextView magNameText;
        public TextView titleText;
        public TextView timeText;
        public LinearLayout normalLayout;
        public TextView readMagNameText;
        public TextView readTitleText;
        public TextView readTimeText;
        public LinearLayout readLayout;
        public View articleView;

        public ArticleViewHolder(View v) {
            super(v);
            articleImage = (ImageView) v.findViewById(R.id.mArticleImage);
            frameParent = (FrameLayout) v.findViewById(R.id.mFrameParent);
            articleView = v.findViewById(R.id.mViewArticle);
            magNameText = (TextView) v.findViewById(R.id.mTxtArticleMagName);
            titleText = (TextView) v.findViewById(R.id.mTxtArticleTitle);
            timeText = (TextView) v.findViewById(R.id.mTxtArticleTime);
            normalLayout = (LinearLayout) v.findViewById(R.id.normal_layout);
            readMagNameText = (TextView) v.findViewById(R.id.read_mTxtArticleMagName);
            readTitleText = (TextView) v.findViewById(R.id.read_mTxtArticleTitle);
            readTimeText = (TextView) v.findViewById(R.id.read_mTxtArticleTime);
            readLayout = (LinearLayout) v.findViewById(R.id.read_layout);
            // The frame and the image are both given the full parent width and the fixed
            // itemHeight in pixels, overriding the heights from the layout file.
            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
            frameParent.setLayoutParams(rl);

            FrameLayout.LayoutParams rl1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);

            articleImage.setLayoutParams(rl1);
        }
    }
}
