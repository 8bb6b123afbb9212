/*
 * Shows news articles one per page in a swipeable pager, fetches further pages of articles in the
 * background as the reader nears the end of the list, and offers several ways to share the current
 * article. initViews takes the article list from the launching intent or from a serialized file
 * and reads the stored user from the local database. It then fills the adapter's detail cache with
 * saved articles off the main thread, and only after that attaches the adapter. Each page
 * selection sends a view-tracking event with reading time measured from startTime, resets
 * startTime, and runs the load-more check, which is guarded by isLoading and loadedCount. Sharing
 * starts either from the floating menu in onClick or from the toolbar menu, which first saves the
 * thumbnail to a file. onStart and onStop begin and end an app-indexing view action for the tapped
 * article.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.NumberUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.CommonUtils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.fab.FloatingActionButton;
import com.evrorex.mynewstand.fab.FloatingActionMenu;
import com.evrorex.mynewstand.models.DetailArticleModel;
import com.evrorex.mynewstand.models.NewsDetails;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.adapters.NewsArticleAdapter;
import tracking.EventTracker;
import storage.DatabaseHelper;
import app.api.ApiClientFactory;
import app.reader.articles.ArticleShareHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

public class DetailedNewsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate with the application context; in this class it is used only to fetch the
     * thumbnail bitmap before a toolbar share.
     */
    ImageLoader imageLoader;
    private String categoryId;
    private String language;
    private ViewPager viewPager;
    private NewsArticleAdapter pagerAdapter;
    /**
     * Next page number sent to the API. -1 means no further page exists, which stops
     * loadMoreArticles. It starts from the intent's loadedCount extra and defaults to -1.
     */
    private int loadedCount;
    /**
     * Sent as a string to loadNews, where "0" selects the top-news endpoint and any other value,
     * including the default 1, selects the category endpoint.
     */
    private int fragmentPosition;
    /**
     * Set in onPreExecute and cleared in onNewsLoaded, both on the main thread, so only one page
     * request is in flight at a time.
     */
    private boolean isLoading;
    private MProgress progressView;
    /**
     * True unless the intent carries fromWhere equal to 1; it decides whether the toolbar menu is
     * inflated.
     */
    private boolean showMenu;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private ApiServices apiServices;
    private NewsLiveModel newsModel;
    private FloatingActionMenu shareMenu;

    private FloatingActionButton defaultShareFab;
    private FloatingActionButton facebookShareFab;
    private FloatingActionButton whatsappShareFab;
    private FloatingActionButton twitterShareFab;
    private FloatingActionButton emailShareFab;
    private Menu menu;

    private EventTracker newsTracker;
    private String startTime;
    private String deviceType;
    private String userId;
    private DatabaseHelper userDataManager;
    /**
     * Request code for the login screen. onActivityResult reacts only when both this and
     * loginResultCode match.
     */
    private final int loginRequestCode = 500;
    private final int loginResultCode = 111;
    private UserDetails userDetails;
    /**
     * Ids of saved articles read from the database for a logged-in user; it stays empty for a
     * guest.
     */
    private ArrayList savedNewsIds = new ArrayList();
    /**
     * Defaults used in tracking. countryCode is replaced when the stored user has a non-empty one;
     * gender and birth year are overwritten from userDetails in initViews.
     */
    private String countryCode = "US";
    private String gender = "0";
    private String birthYear = "0";

    private GoogleApiClient googleApiClient;
    /**
     * These three fields feed only getAppIndexAction; onStart sets them from the tapped article.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;

    /**
     * Builds the share menu's icon toggle animation. The icon shrinks to 20% on both axes in 50
     * ms, then grows back to full size over 150 ms. The overshoot interpolator with tension 2 is
     * set on the whole set, so the grow step passes full size and settles back. The image is
     * swapped when the grow step starts, while the icon is smallest: ic_share if the menu reports
     * open at that moment, ic_close otherwise.
     */
    private void setupFabIconAnimation() {
        final AnimatorSet customOpenAnimatorSet = new AnimatorSet();
        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(
                shareMenu.getMenuIconView(), "scaleX", 1f, 0.2f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(
                shareMenu.getMenuIconView(), "scaleY", 1f, 0.2f);
        final ObjectAnimator oa3 = ObjectAnimator.ofFloat(
                shareMenu.getMenuIconView(), "scaleX", 0.2f, 1f);
        final ObjectAnimator oa4 = ObjectAnimator.ofFloat(
                shareMenu.getMenuIconView(), "scaleY", 0.2f, 1f);

        oa1.setDuration(50);
        oa2.setDuration(50);
        oa3.setDuration(150);
        oa4.setDuration(150);

        oa3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                DetailedNewsActivity.this.shareMenu.getMenuIconView().setImageResource(DetailedNewsActivity.this.shareMenu.isOpened()
                        ? R.drawable.ic_share : R.drawable.ic_close);
            }
        });

        // The first chain runs both shrink animators together; the second starts both grow
        // animators only after oa1 ends.
        customOpenAnimatorSet.play(oa1).with(oa2);
        customOpenAnimatorSet.play(oa3).with(oa4).after(oa1);
        customOpenAnimatorSet.setInterpolator(new OvershootInterpolator(2));
        shareMenu.setIconToggleAnimatorSet(customOpenAnimatorSet);
    }

    /**
     * Shows a long snackbar on the coordinator layout with centered white text. The text view is
     * found by the snackbar_text id taken from the bundled SDK's resources.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Fetches one page of articles off the main thread and hands it to the adapter. The params are
     * read by index: 0 language, 1 fragment position, 2 category id, 3 page number, 4 country
     * code, in the order loadMoreArticles passes them.
     */
    private class loadNewsAsync extends AsyncTask<String, Void, NewsLiveModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        protected NewsLiveModel doInBackground(String... params) {
            return loadNews(params);
        }

        @Override
        protected void onPostExecute(NewsLiveModel model) {
            onNewsLoaded(model);
        }

        /**
         * When params[1] is "0", calls the top-news endpoint with language, page and country.
         * Otherwise it calls the paged category endpoint with an empty first argument, then
         * country, language, category and page.
         */
        private NewsLiveModel loadNews(String... params) {
            // The service is created once and kept in the field, so later pages reuse it.
            if (apiServices == null)
                apiServices = ApiClientFactory.createCdnLiveApi();
            NewsLiveModel newsLiveModel = null;
            Call<NewsLiveModel> listCall;
            if (params[1].equalsIgnoreCase("0"))
                listCall = apiServices.getTopNews(params[0], params[3], params[4]);
            else
                listCall = apiServices.getCategoryArticlesbyPage("", params[4], params[0], params[2], params[3]);
            try {
                // A network or parse failure is swallowed here and gives a null model, which
                // onNewsLoaded only ends the load for, so the next swipe tries again.
                newsLiveModel = listCall.execute().body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newsLiveModel;
        }

        /**
         * For a non-null model, passes its articles to the adapter and advances the page counter.
         * A next value of "1" moves loadedCount from, say, 2 to 3; any other value sets -1, so no
         * further request is made. isLoading is cleared in every case.
         */
        private void onNewsLoaded(NewsLiveModel newsLiveModel) {
            super.onPostExecute(newsLiveModel);
            if (newsLiveModel != null) {
                if (pagerAdapter != null)
                    pagerAdapter.setArticles(newsLiveModel.getArticles());
                String next = newsLiveModel.getNext();
                if (next.equalsIgnoreCase("1"))
                    loadedCount += 1;
                else
                    loadedCount = -1;
            }
            isLoading = false;
        }
    }

    /**
     * Starts a page request only when there is a mobile or Wi-Fi connection, the category id is
     * non-empty, no request is running and more pages remain. The country code comes from
     * userDetails, which initViews loads before the adapter is attached and pages can be selected.
     */
    private void loadMoreArticles() {
        if (CommonUtils.isMobileOrWifiConnected(this) && !categoryId.isEmpty() && !isLoading && loadedCount != -1) {
            new loadNewsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language, "" + fragmentPosition, categoryId, "" + loadedCount, userDetails.getCountry_Code());
        }
    }

    /**
     * Title of the article at the current pager index, with "&amp;" turned back into "&" and
     * surrounding whitespace trimmed.
     */
    private String getArticleTitle() {
        return newsModel.getArticles().get(viewPager.getCurrentItem()).getTitle().replace("&amp;", "&").replace("'", "'").trim();
    }

    /**
     * Builds the public article link from the source id, the article's url path and a fixed
     * platform query parameter. utm_ID is appended only for a logged-in user, meaning an id that
     * is non-null, non-empty and not "0". Example: source id 12, url "a b" and user 77 give a path
     * ending in "/12/a%20b?mg_pf=android_newsstand&utm_ID=77". Spaces become %20 and single quotes
     * are backslash-escaped after the parameters are added.
     */
    private String getArticleShareUrl() {
        String shareUrl = "http://www.newsstand.example/news/" + newsModel.getArticles().get(viewPager.getCurrentItem()).getSrc_id() + "/"
                + newsModel.getArticles().get(viewPager.getCurrentItem()).getUrl() + "?mg_pf=android_newsstand";
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
            shareUrl = shareUrl + "&utm_ID=" + userDetails.getUserID();
        return shareUrl.replace(" ", "%20").replace("'", "\\'").trim();
    }

    /**
     * Sends a view event for one article. The article's url serves as its id, the timestamp is in
     * whole seconds, and the reading time is the span since startTime was last set.
     */
    private void trackArticleViewEvent(String articleId, String sourceName) {
        newsTracker.trackArticle(articleId, userId, sourceName, getReadingTime(), deviceType, "Android",
                "" + System.currentTimeMillis() / 1000, countryCode, gender, birthYear, "0");
    }

    /**
     * Reads a serialized NewsLiveModel from the news folder under the app storage path, using the
     * category id as the file name. It returns null when the file cannot be read or cast.
     */
    private NewsLiveModel loadNewsFromFile(String categoryId) {
        File newsDir = new File(EvrorexApp.storagePath + "/news");
        NewsLiveModel newsLiveModel = null;
        try {
            File newsFile = new File(newsDir, categoryId);
            // A trailing separator is added to the canonical folder path so that a sibling folder
            // such as "newsX" cannot pass the prefix check. Any id that resolves outside the
            // folder, for example through "..", returns null.
            String newsDirPath = newsDir.getCanonicalPath();
            if (!newsDirPath.endsWith(File.separator))
                newsDirPath = newsDirPath + File.separator;
            if (!newsFile.getCanonicalPath().startsWith(newsDirPath))
                return null;
            try (ObjectInputStream localObjectInputStream = new ObjectInputStream(new FileInputStream(newsFile))) {
                newsLiveModel = (NewsLiveModel) localObjectInputStream.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsLiveModel;
    }

    private void refreshShareMenu(int position) {
    }


    /**
     * Wires up the views and toolbar, reads the launch extras and the stored user, stamps
     * startTime and prepares the pager adapter. The adapter is attached only after the
     * saved-article task finishes. This method must run after setContentView, because every view
     * here is looked up by id.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.detailed_news_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.detailed_news_appBarLayout);
        setStatusBarColor(R.color.newsStatusColor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.detailed_news_coordinator);

        defaultShareFab = (FloatingActionButton) findViewById(R.id.share_default_fab);
        facebookShareFab = (FloatingActionButton) findViewById(R.id.share_facebook_fab);
        whatsappShareFab = (FloatingActionButton) findViewById(R.id.share_whatsapp_fab);
        twitterShareFab = (FloatingActionButton) findViewById(R.id.share_twitter_fab);
        emailShareFab = (FloatingActionButton) findViewById(R.id.share_email_fab);

        progressView = (MProgress) findViewById(R.id.detail_new_activity_progress);
        viewPager = (ViewPager) findViewById(R.id.newsDetailedViewPager);

        shareMenu = (FloatingActionMenu) findViewById(R.id.detailed_news_share_fab);
        shareMenu.setClosedOnTouchOutside(true);
        setupFabIconAnimation();

        newsTracker = new EventTracker(this);
        // A screen_type of "1" marks a phone layout; onCreate uses the same check to lock
        // portrait.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            deviceType = "Mobile";
        else
            deviceType = "Tablet";

        defaultShareFab.setCustomImageSize();
        facebookShareFab.setCustomImageSize();
        whatsappShareFab.setCustomImageSize();
        twitterShareFab.setCustomImageSize();
        emailShareFab.setCustomImageSize();

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            // A model passed in the intent takes priority. Without one, the list last stored on
            // disk for this category is read.
            if (getIntent().hasExtra("newsModel"))
                newsModel = (NewsLiveModel) getIntent().getSerializableExtra("newsModel");
            else newsModel = loadNewsFromFile(categoryId);
            // Defaults to -1, which disables paging until a page load reports that more pages
            // exist.
            loadedCount = getIntent().getIntExtra("loadedCount", -1);
            language = getIntent().getStringExtra("language");
            fragmentPosition = getIntent().getIntExtra("fragmentPosition", 1);

            if (getIntent().hasExtra("isFromNotification")) {
                int fromNotification = getIntent().getIntExtra("isFromNotification", 0);
                if (fromNotification == 1) {
                    try {
                        String messge = getIntent().getStringExtra("msg");
                        Map<String, Object> attributionData = new HashMap<>();
                        attributionData.put("af_message", messge);
                    } catch (Exception ex) {
                        CrashReporter.logException(ex);
                    }
                }
            }

            // Any other fromWhere value, including a missing extra, shows the toolbar menu.
            if (getIntent().getIntExtra("fromWhere", 0) != 1)
                showMenu = true;
        }

        // Opens the database only if it is not already open, then loads the stored user.
        userDataManager = new DatabaseHelper(this);
        if (!userDataManager.getDatabase().isOpen()) {
            userDataManager.open();
        }
        userDetails = userDataManager.getUserDetails();
        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty())
            countryCode = userDetails.getCountry_Code();

        // A user id that is null, empty or "0" is tracked as the guest id "0".
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0"))
            userId = userDetails.getUserID();
        else userId = "0";

        if (userDetails != null) {
            gender = userDetails.getGender();
            birthYear = userDetails.getYear();
        } else {
            gender = "0";
            birthYear = "0";
        }

        // When the screen is opened with a non-empty uniqId, that notification is marked as read.
        if (getIntent().hasExtra("uniqId")) {
            String uniqId = getIntent().getStringExtra("uniqId");
            if (uniqId != null && !uniqId.isEmpty())
                userDataManager.markNotificationRead(uniqId);
        }

        // getReadingTime parses this same pattern back, so the round trip keeps millisecond
        // precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");
        startTime = format.format(new Date());

        // Built now so the background task can fill its detail cache before the adapter is given
        // to the pager.
        pagerAdapter = new NewsArticleAdapter(getSupportFragmentManager(), newsModel, viewPager);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadArticleDetails(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onDetailsLoaded(result);
            }

            // For a logged-in user, loads the ids of saved articles. For each id it puts the first
            // stored detail row into the adapter cache under that id, where shareNews later looks
            // details up. For a guest, savedNewsIds keeps its current contents.
            private Void loadArticleDetails(Void... params) {
                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
                    savedNewsIds = userDataManager.getSavedNewsIds(userDetails.getUuID());
                if (savedNewsIds.size() > 0) {
                    for (int i = 0; i < savedNewsIds.size(); i++) {
                        ArrayList<DetailArticleModel> list = userDataManager.getSavedArticleDetails((String) savedNewsIds.get(i));
                        NewsDetails newsDetails = new NewsDetails();
                        newsDetails.setDetailArticleModel(list.get(0));
                        pagerAdapter.putArticleDetails((String) savedNewsIds.get(i), newsDetails);
                    }
                }
                return null;
            }

            // Does nothing if the activity is finishing. Otherwise it attaches the adapter on the
            // main thread, registers the page listener and then jumps to the tapped page.
            private void onDetailsLoaded(Void result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    if (viewPager != null && pagerAdapter != null) {
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float v, int i1) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                refreshShareMenu(position);
                                if (newsModel.getArticles().size() > 0) {
                                    // Tracking runs before startTime is reset, so the reading time
                                    // sent covers the span since the previous selection or since
                                    // initViews.
                                    trackArticleViewEvent(newsModel.getArticles().get(position).getUrl(),
                                            newsModel.getArticles().get(position).getSrcname());
                                }
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");
                                startTime = format.format(new Date());
                                appBarLayout.setExpanded(true);
                                // This compares the page index, and only on exact equality. With
                                // 20 articles, the next page is requested only when article 15 is
                                // selected. Skipping past it does
                                // not trigger a load.
                                if (position == newsModel.getArticles().size() - 5)
                                    loadMoreArticles();
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });
                        int position = getIntent().getIntExtra("tappedPosition", 0);
                        viewPager.setCurrentItem(position);

                        // With 20 articles, a tapped position of 14 or higher (20 - 6) starts a
                        // page load at once. Selecting pages past 15 afterwards never hits the
                        // listener's exact-match trigger.
                        if (newsModel != null && newsModel.getArticles() != null && position >= newsModel.getArticles().size() - 6)
                            loadMoreArticles();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must run after initViews, which assigns these buttons; onClick tells them apart by view id.
     */
    private void setFabClickListeners() {
        defaultShareFab.setOnClickListener(this);
        facebookShareFab.setOnClickListener(this);
        whatsappShareFab.setOnClickListener(this);
        twitterShareFab.setOnClickListener(this);
        emailShareFab.setOnClickListener(this);
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the window to paint the status bar color
     * it is given.
     */
    private void setStatusBarColor(int color) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }

    /**
     * Shares the current article through ArticleShareHelper, using a description built from the
     * cached detail body that is looked up by the article's url. If the article at that index is
     * null or has no cached entry, only an error snackbar is shown. The id is a toolbar menu item
     * id; an id not listed in the switch falls to the default branch and nothing is shared.
     */
    private void shareNews(int id, File thumbFile) {
        NewsLiveModel.Article article = newsModel.getArticles().get(viewPager.getCurrentItem());
        if (article != null) {
            if (pagerAdapter.getArticleDetailsCache().containsKey(article.getUrl())) {
                NewsDetails articleDetails = (NewsDetails) pagerAdapter.getArticleDetailsCache().get(article.getUrl());
                String description = articleDetails.getDetailArticleModel().getDetail().get(0).getBody();
                // Removes complete tags. The next step removes a tag cut off by a line break.
                // replaceFirst then drops everything up to the first remaining ">", such as a
                // leftover tag tail at the start.
                description = description.replaceAll("<(.*?)\\>", " ");
                description = description.replaceAll("<(.*?)\\\n", " ");
                description = description.replaceFirst("(.*?)\\>", " ");
                description = description.replaceAll("&nbsp;", " ");
                description = description.replaceAll("&amp;", " ");
                // Keeps at most 300 characters and adds "...": a 450-character text becomes 303
                // characters, and a 120-character one becomes 123.
                description = description.substring(0, Math.min(300, description.length())) + "...";
                ArticleShareHelper articleShareHelper;
                // With a thumbnail file, the helper receives it as an extra argument; otherwise
                // the same values are passed without an image.
                if (thumbFile != null)
                    articleShareHelper = new ArticleShareHelper(this, "" + description, "" + getArticleTitle(), "" + getArticleShareUrl(),
                            coordinatorLayout, thumbFile, "News Sharing");
                else
                    articleShareHelper = new ArticleShareHelper(this, "" + description, "" + getArticleTitle(), "" + getArticleShareUrl(),
                            coordinatorLayout, "News Sharing");
                switch (id) {
                    case R.id.action_email:
                        articleShareHelper.shareByEmail("");
                        break;
                    case R.id.action_facebook:
                        articleShareHelper.shareOnFacebook();
                        break;
                    case R.id.action_more:
                        articleShareHelper.shareMore();
                        break;
                    case R.id.action_twitter:
                        articleShareHelper.shareOnTwitter();
                        break;
                    case R.id.action_whatsapp:
                        articleShareHelper.shareOnWhatsApp();
                        break;
                    default:
                        break;
                }
            } else {
                showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            }
        } else {
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    /**
     * Describes the article as a completed view action. onStart and onStop both build it from the
     * same share fields, so the started and ended actions match.
     */
    public Action getAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName(shareTitle)
                .setDescription(shareDescription)
                .setUrl(Uri.parse(shareUrl))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Formats the current time with the startTime pattern, parses both strings back and returns
     * their difference in seconds, rounded to two places. Example: a start of 10:00:00.000 and an
     * end of 10:00:12.345 give 12345 ms, which is 12.345 before NumberUtils.round. A parse failure
     * is logged to CrashReporter and leaves that date null.
     */
    public String getReadingTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d  HH:mm:ss.SSS");
        String endTime = format.format(new Date());
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }
        try {
            endDate = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }

        long duration = endDate.getTime() - startDate.getTime();
        float seconds = (float) duration / 1000;
        return String.valueOf(NumberUtils.round(seconds, 2));
    }

    /**
     * Returns true when the package manager knows the given package name, and false when it throws
     * NameNotFoundException.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == loginRequestCode && resultCode == loginResultCode) {
            userDetails = userDataManager.getUserDetails();
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                savedNewsIds = userDataManager.getSavedNewsIds(userDetails.getUuID());
            }
            refreshShareMenu(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        if (shareMenu.isOpened())
            shareMenu.close(true);
        else {
            if (getIntent().hasExtra("isFromNotification")) {
                int fromNotification = getIntent().getIntExtra("isFromNotification", 0);
                if (fromNotification == 1) {
                    Intent mainIntent = new Intent(DetailedNewsActivity.this, SplashActivity.class);
                    startActivity(mainIntent);
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_default_fab:
                shareMenu.close(true);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getArticleTitle()) + "\n\n" + getArticleShareUrl());
                startActivity(Intent.createChooser(shareIntent, "Share with..."));
                break;
            case R.id.share_facebook_fab:
                shareMenu.close(true);
                if (isAppInstalled("com.facebook.katana")) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getArticleTitle()) + "\n\n" + getArticleShareUrl());
                    String resolvedActivity = "com.facebook.katana";
                    // Starts a chooser for every send-capable activity whose package contains the
                    // checked name. There is no break, so several matches open several choosers.
                    // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. If
                    // nothing matches, nothing is started and no snackbar is shown.
                    for (final ResolveInfo app : getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0)) {
                        if (app.activityInfo.packageName.contains(resolvedActivity)) {
                            final ComponentName componentName = new ComponentName(
                                    app.activityInfo.applicationInfo.packageName,
                                    app.activityInfo.name);
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setComponent(componentName);
                            getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                        }
                    }
                } else {
                    showSnackbar("Facebook application not found in your device.");
                }
                break;
            case R.id.share_twitter_fab:
                shareMenu.close(true);
                if (isAppInstalled("com.twitter.android")) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getArticleTitle()) + "\n\n" + getArticleShareUrl());
                    // Stops at the first activity whose class name contains "twitter".
                    for (final ResolveInfo app : getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0)) {
                        if (app.activityInfo.name.contains("twitter")) {
                            final ComponentName componentName = new ComponentName(
                                    app.activityInfo.applicationInfo.packageName,
                                    app.activityInfo.name);
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setComponent(componentName);
                            getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                            break;
                        }
                    }
                } else {
                    showSnackbar("Twitter application not found in your device.");
                }
                break;
            case R.id.share_whatsapp_fab:
                shareMenu.close(true);
                if (isAppInstalled("com.whatsapp")) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // This share also includes the article's short description, decoded from HTML,
                    // between the title and the link.
                    String desc = newsModel.getArticles().get(viewPager.getCurrentItem()).getShortDesc();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getArticleTitle()) + "\n\n" + Html.fromHtml(desc) + "\n\nRead more on -   " + getArticleShareUrl());
                    // Matches on the activity's class name, also pins the package, and starts only
                    // the first match.
                    for (final ResolveInfo app : getApplicationContext().getPackageManager().queryIntentActivities(shareIntent, 0)) {
                        if (app.activityInfo.name.contains("com.whatsapp")) {
                            final ComponentName componentName = new ComponentName(
                                    app.activityInfo.applicationInfo.packageName,
                                    app.activityInfo.name);
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setComponent(componentName);
                            shareIntent.setPackage("com.whatsapp");
                            getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                            break;
                        }
                    }
                } else {
                    showSnackbar("WhatsApp not found in your device.");
                }
                break;
            case R.id.share_email_fab:
                shareMenu.close(true);
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The email-specific MIME type narrows the chooser. The short description is
                // decoded from HTML twice, so entities that were encoded twice come out as plain
                // text.
                shareIntent.setType("vnd.android.cursor.item/email");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getArticleTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Html.fromHtml(newsModel.getArticles().get(viewPager.getCurrentItem()).getShortDesc()).toString()) + "\n\n" + getArticleShareUrl());
                startActivity(Intent.createChooser(shareIntent, "Send mail using..."));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_news);

        imageLoader = new ImageLoader(getApplicationContext());

        // Phones (screen_type "1") are locked to portrait.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initViews();
        setFabClickListeners();

        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even when showMenu is false, which leaves an empty menu.
        if (showMenu) {
            getMenuInflater().inflate(R.menu.menu_detailed_news, menu);
            this.menu = menu;
            refreshShareMenu(viewPager.getCurrentItem());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        // Home acts like back. Any other item shares the current article. If the thumbnail url is
        // non-empty, the image is first saved to a file in the background and shareNews runs when
        // that finishes; otherwise shareNews runs at once. The return value is produced before a
        // background share completes.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        String imageUrl = newsModel.getArticles().get(viewPager.getCurrentItem()).getThumb();

        if (!imageUrl.isEmpty()) {
            new AsyncTask<String, Void, File>() {
                // The dialog is shown in onPreExecute and dismissed in onThumbnailSaved, both on
                // the main thread.
                ProgressDialog progressDialog = new ProgressDialog(DetailedNewsActivity.this, R.style.Theme_PurchaseMessage);

                @Override
                protected File doInBackground(String... params) {
                    return saveThumbnail(params);
                }

                @Override
                protected void onPostExecute(File result) {
                    onThumbnailSaved(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog.setMessage(getResources().getString(com.facebook.common.R.string.com_facebook_loading));
                    if (progressDialog != null && !progressDialog.isShowing())
                        progressDialog.show();
                }

                // Tries the image loader first and reads the url directly when that yields no
                // bitmap. The image is written as JPEG at quality 80 to a hidden share folder on
                // external storage, named after the current time in milliseconds. The file is
                // returned even when writing fails.
                private File saveThumbnail(String... params) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = imageLoader.getBitmapSync(params[0]);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        try {
                            InputStream is = (InputStream) new URL(params[0]).getContent();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    File pictureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/.Newsstand/.NewsstandShare");
                    pictureFile.mkdirs();
                    String fname = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    File file = new File(pictureFile, fname);
                    if (file.exists())
                        file.delete();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return file;
                }

                // Skips the share if the activity is finishing. id is the menu item id captured
                // from the enclosing call.
                private void onThumbnailSaved(File thumbFile) {
                    super.onPostExecute(thumbFile);
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        shareNews(id, thumbFile);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        } else {
            shareNews(id, null);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem action_share = menu.findItem(R.id.action_share);
        // The menu is only inflated when showMenu is set
        if (action_share != null)
            action_share.setIcon(getResources().getDrawable(R.drawable.ic_share));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        try {
            int position = getIntent().getIntExtra("tappedPosition", 0);
            if (newsModel.getArticles() != null) {
                shareUrl = "http://www.newsstand.example/news/" + newsModel.getArticles().get(position).getSrc_id() + "/"
                        + newsModel.getArticles().get(position).getUrl().replace(" ", "%20").replace("'", "\\'").trim();
                shareTitle = newsModel.getArticles().get(position).getTitle().replace("&amp;", "&").replace("'", "'").trim();
                shareDescription = newsModel.getArticles().get(position).getShortDesc();
                googleApiClient.connect();
                AppIndex.AppIndexApi.start(googleApiClient, getAppIndexAction());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Ends the indexing action and disconnects only if the client is connected.
        super.onStop();
        if (googleApiClient.isConnected()) {
            try {
                AppIndex.AppIndexApi.end(googleApiClient, getAppIndexAction());
                googleApiClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
