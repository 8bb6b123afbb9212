/*
 * An Android reader activity that shows a list of articles in a swipeable pager, with a horizontal
 * thumbnail strip for jumping between them. It also handles saving and removing articles, sharing,
 * read-time analytics and the gold subscription purchase flows. Intent extras feed
 * initArticleList, which builds the article list and start index, and setupPager then hands both
 * to an ArticlePagerAdapter. Each page selection queues a timing record that onPause turns into
 * durations and logs. The subscription level is computed from the local database, passed to the
 * adapter, and recomputed when payment, login or purchase results come back through
 * onActivityResult and the listener callbacks.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PaymentMethodDialog;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.talvarex.evrorex.utils.Values;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.fragment.ArticleWebPageFragment;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.AddArticle;
import com.evrorex.mynewstand.models.AddArticleResponse;
import com.evrorex.mynewstand.models.DeleteArticle;
import com.evrorex.mynewstand.models.DeleteArticleResponse;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.KinesisArticleReader;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.ArticleParentViewPager;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import fonts.AuthorTypeface;
import fonts.TitleTypeface;
import app.issues.VodafoneGoldFragment;
import app.reader.articles.ArticlePageListener;
import app.reader.articles.ArticlePagerAdapter;
import app.reader.articles.ArticleShareHelper;
import app.reader.articles.SelectionListener;
import storage.DatabaseHelper;
import app.tasks.PurchaseTracker;
import callbacks.ActivityCallback;
import tracking.EventTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

/**
 * Implements several listener interfaces so that the pager fragments, the payment presenter, the
 * purchase tracker, the subscription dialog fragment and the article web page fragment can all
 * call back into this one activity.
 */
public class MainActivity1 extends AppCompatActivity implements SelectionListener,
        ArticlePageListener,
        GoldPaymentPresenter.PaymentCallback,
        PurchaseTracker.PurchaseResultListener,
        VodafoneGoldFragment.VodafoneGoldListener,
        ArticleWebPageFragment.ArticleActionListener,
        SubscriptionPaymentListener
{
    /**
     * Value of the "from" extra that makes initArticleList build the list from a single serialized
     * GetArticle instead of the "articlemodel" list.
     */
    private static final String SHARED_ARTICLES_SOURCE = "shared_articles";

    private ArticlePagerAdapter articlePagerAdapter;
    private ImageLoader imageLoader;
    private EventTracker tracker;

    /**
     * Holds the shared article taken from the intent, but toggleSavedArticle and onPause later
     * reassign it to the adapter's article at a given position.
     */
    private GetArticle sharedArticle;
    /**
     * Set in onCreate to the start article for the indexing URL, then reset in
     * onShareOptionSelected to the article on the current page.
     */
    private GetDetailedArticles.Articles currentArticle;

    private UserDetails userDetails;
    private DatabaseHelper databaseHelper;
    /**
     * Ids of the user's saved articles, rebuilt by refreshSavedArticles; toggleSavedArticle
     * chooses between saving and deleting by checking membership here.
     */
    private ArrayList<String> savedList = new ArrayList<>();

    private Menu followMenu;
    private ArticleParentViewPager viewPager;
    private RecyclerView paginationRecyclerView;
    private LinearLayout coordinatorLayout;
    private View transparentView;
    private Spinner clipArticleSpinner;

    private String androidId;
    private String androidIdValue = "";
    private String storeId;
    private String screenType;
    private String userId;
    /**
     * Fallback country used for analytics when the stored user has no country code.
     */
    private String countryCode = "US";
    private String shareUrl;
    private String articleTitle;
    private String articleDescription;
    private ProgressDialog progressDialog;
    /**
     * Filled by resolveLocalPrice: price is the fixed base price for the currency, localPrice is
     * that price converted with the stored rate.
     */
    private String localPrice, price, currencyCode;

    private MProgress progressView;
    private GoogleApiClient apiClient;

    /**
     * Index into articles of the page shown first, taken from the intent and then remapped by
     * initArticleList after filtering.
     */
    private int startPosition = 0;
    /**
     * Last selected page; onPageSelected compares against it to detect forward navigation and
     * passes it to selectPage as the previous page.
     */
    private int currentPosition = 0;
    /**
     * Child position handed to the adapter once in setupPager and then reset to 0, so it only
     * applies to the first layout after a restart.
     */
    private int childPosition = 0;

    /**
     * Backing list for both the pager adapter and the pagination strip; initArticleList may
     * replace the instance with the list carried in the intent.
     */
    private ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();

    private VodafoneGoldFragment subscriptionDialog;

    /**
     * Either FREE_TIER or PAID_TIER; passed to the adapter as its selected index to decide how
     * articles are shown.
     */
    private int subscriptionLevel = FREE_TIER;
    /**
     * Set by markPurchaseStarted and consumed by recordPurchaseResult, so only the first result
     * reported after a purchase starts passes its check.
     */
    private boolean purchaseInProgress = false;
    private String pendingSharedText = "";
    private String sourceScreen = "articles";
    private String gender = "0";
    private String birthYear = "0";
    private String paymentProduct;

    /**
     * Request code for the payment activity started by launchFortumoPayment; onActivityResult
     * compares against the same literals 310, 311 and 312.
     */
    private final int purchaseRequestCode = 310;
    private final int purchaseSuccessCode = 311;
    private final int purchaseFailCode = 312;

    private static final int FREE_TIER = 0;
    private static final int PAID_TIER = 1;
    private static final int INAPP_PURCHASE_REQUEST = 10001;
    /**
     * Equal to -1, the same value as RESULT_OK, so the in-app purchase branch in onActivityResult
     * fires on a successful result.
     */
    private static final int NO_RESULT = -1;
    private static final int DATE_PICKER_DIALOG = 999;

    private GoldPaymentPresenter paymentHelper;
    private Values values;

    /**
     * One record per page selection, in order; onPause derives each duration from the next
     * record's start time.
     */
    private final ArrayList<KinesisArticleReader> pendingReads = new ArrayList<>();

    /**
     * The order matters: initData opens the database and loads userDetails, and bindViews finds
     * the pager and strip. initArticleList needs both, because it reads the subscription tables
     * and calls setupPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity is in front, so long articles do not dim
        // mid-read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A screen_type resource of "1" locks the reader to portrait; initData maps the same value
        // to "Mobile" for analytics.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        // A launch without extras makes getExtras() return null, so the NullPointerException is
        // caught and the defaults ("articles", 0, 0) stay in place.
        try
        {
            if (getIntent().hasExtra("from"))
                sourceScreen = getIntent().getExtras().getString("from", "articles");

            startPosition = getIntent().getExtras().getInt("position", 0);
            childPosition = getIntent().getExtras().getInt("mChildPosition", 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only a fresh launch resets the saved-article-changed flag to 0; a recreation after a
        // configuration change keeps any 1 already written by a save or delete.
        if (savedInstanceState == null)
            PrefsManager.getInstance(MainActivity1.this).putInt("is_saved_article_changed", 0);

        imageLoader = new ImageLoader(getApplicationContext());

        initData();
        bindViews();

        initArticleList();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // The indexing URL is built from the magazine, issue and article ids as path segments,
        // plus a bracketed platform tag. For example ids 12, 34 and 56 give
        // ".../12/34/56?mg_pf=[...]", and a user id 7 adds "&utm_ID=[7]". A guest id of "0" adds
        // nothing.
        if (articles != null && articles.size() > 0)
        {
            // startPosition must be a valid index here; initArticleList has already remapped it
            // against the filtered list.
            currentArticle = articles.get(startPosition);
            shareUrl = "http://www.newsly.example/articles/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid() + "/" + currentArticle.getArtid() + "?mg_pf=[android_newsly]";

            if (userDetails != null)
            {
                if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
                {
                    shareUrl = shareUrl + "&utm_ID=[" + userDetails.getUserID() + "]";
                }
            }
            // Spaces become %20 and single quotes are backslash-escaped before the string is
            // parsed as a Uri in buildAppIndexAction.
            shareUrl = shareUrl.replace(" ", "%20");
            shareUrl = shareUrl.replace("'", "\\'").trim();
            articleTitle = currentArticle.getTitle();

            // The indexing client is only built when there are articles, so onStart and onStop
            // skip indexing whenever the list is empty.
            apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

            articleDescription = articleTitle;
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Fills articles and startPosition, works out the subscription level, then builds the pager.
     * In shared mode the list is either one article built from a GetArticle extra or a list stored
     * under the same "article" key.
     */
    private void initArticleList() {
        if (sourceScreen.equals(SHARED_ARTICLES_SOURCE)) {
            sharedArticle = (GetArticle) getIntent().getExtras().getSerializable("article");
            if (sharedArticle != null)
                articles.add(buildSharedArticle());
            else
                articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("article");
        } else {
            // In normal mode the list arrives under "articlemodel", and the start article's id is
            // remembered before filtering so the start index can be found again afterwards.
            articles.clear();
            articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");
            if (getIntent().hasExtra("position"))
                startPosition = getIntent().getExtras().getInt("position", 0);
            String articleId = articles.get(startPosition).getArtid();
            // Items whose aType is "1" are removed, walking backwards so each removal does not
            // shift indexes still to be visited.
            for (int i = articles.size() - 1; i >= 0; i--) {
                if ("1".equals(articles.get(i).getaType())) articles.remove(i);
            }
            // Re-locates the start article by id. For example [A, B(aType 1), C] with start index
            // 2 (C) becomes [A, C] and startPosition becomes 1.
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getArtid().equals(articleId)) startPosition = i;
            }
        }
        // The overlay shown here is hidden again at the end of setupPager.
        showProgressOverlay();
        refreshSavedArticles();
        // Paid when the user has a gold subscription, or a magazine subscription together with a
        // real (non-empty, non-"0") user id; everything else is free.
        if (databaseHelper.hasSubscription(userDetails.getUuID(), "1")) {
            subscriptionLevel = PAID_TIER;
        } else if (databaseHelper.hasMagazineSubscription("1", "")
                && userDetails.getUserID() != null
                && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0")) {
            subscriptionLevel = PAID_TIER;
        } else {
            subscriptionLevel = FREE_TIER;
        }
        setupPager();
    }

    private void initValues() {
        values.initialize();
    }

    private void releaseBilling() {
    }

    /**
     * Removes a saved article on the server and then locally. It does nothing but show a snackbar
     * when offline, and the local row is deleted only after the server reports "Success".
     */
    private void deleteSavedArticle(final String articleId) {
        if (!CommonUtils.isMobileOrWifiConnected(this)) {
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressOverlay();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    DeleteArticle request = new DeleteArticle();
                    request.setArtid(articleId);
                    request.setUid(userDetails.getUuID());
                    request.setOs("android");
                    request.setUdid(Settings.Secure.getString(getContentResolver(), "android_id"));

                    // The call runs synchronously on the worker thread. Retrofit's body() is null
                    // for an unsuccessful HTTP response, which falls through to false.
                    Call<DeleteArticleResponse> call = ApiClientFactory.createUsrMetaDevApi().deleteArticle(PrefsManager.getInstance(MainActivity1.this).getUserToken(MainActivity1.this), request);
                    DeleteArticleResponse response = call.execute().body();

                    if (response != null && response.getStatus().equalsIgnoreCase("Success")) {
                        databaseHelper.deleteSavedArticle(articleId);
                        return true;
                    }
                } catch (Exception e) {
                    // Any network, parsing or null-field exception counts as a failed delete and
                    // shows the generic error.
                    e.printStackTrace();
                    return false;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    refreshSavedArticles();
                    // Writing 1 marks that the saved list changed; onCreate resets it to 0 on a
                    // fresh launch.
                    PrefsManager.getInstance(MainActivity1.this).putInt("is_saved_article_changed", 1);
                    onArticleChanged();
                    showSnackbar(getResources().getString(R.string.article_deleted_to_device));
                } else {
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                }

                hideProgressOverlay();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves an article on the server and stores it locally with its URL. The current pager index
     * is passed as the task parameter, so the URL comes from the page shown when the save started,
     * even if the user swipes during the request.
     */
    private void downloadArticle(final GetArticle savedArticle) {
        if (!CommonUtils.isMobileOrWifiConnected(this)) {
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
            return;
        }

        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressOverlay();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                AddArticle request = new AddArticle();
                request.setArtid(savedArticle.getArticleID());
                request.setMid(savedArticle.getMagazineID());
                request.setUid(userDetails.getUuID());
                request.setIssid(savedArticle.getIssueID());
                request.setOs("android");
                request.setUdid(Settings.Secure.getString(getContentResolver(), "android_id"));

                Call<AddArticleResponse> call = ApiClientFactory.createUsrMetaDevApi().addArticle(PrefsManager.getInstance(MainActivity1.this).getUserToken(MainActivity1.this), request);

                try {
                    AddArticleResponse response = call.execute().body();

                    // The local copy is written only when both is_valid and is_fav_art come back
                    // as "1".
                    if (response != null && response.getIs_valid().equals("1") && response.getIs_fav_art().equals("1")) {
                        // The database write runs on the worker thread; savedList is rebuilt in
                        // onPostExecute on the main thread.
                        databaseHelper.saveArticle(savedArticle, articles.get(Integer.parseInt(params[0])).getUrl(), userDetails.getUuID());
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    refreshSavedArticles();
                    PrefsManager.getInstance(MainActivity1.this).putInt("is_saved_article_changed", 1);
                    onArticleChanged();
                    showSnackbar(getResources().getString(R.string.article_downloaded_to_device));
                } else {
                    showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
                }

                hideProgressOverlay();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(viewPager.getCurrentItem()));
    }

    /**
     * Opens the database, loads the user and derives the analytics fields (screen type, country,
     * store, user id, gender, birth year). It also builds the payment presenter, so it must run
     * before anything that reads userDetails or paymentHelper.
     */
    private void initData()
    {

        databaseHelper = new DatabaseHelper(this);
        // Opens the database only if it is not already open.
        if (!databaseHelper.getDatabase().isOpen())
            databaseHelper.open();

        userDetails = databaseHelper.getUserDetails();

        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);

        // The device id is written to preferences and then read back, so androidIdValue holds the
        // stored value, or empty if none.
        androidIdValue = Settings.Secure.getString(getContentResolver(), "android_id");
        PrefsManager.getInstance(MainActivity1.this).putString("androidid", "" + androidIdValue);

        androidIdValue = PrefsManager.getInstance(MainActivity1.this).getStringOrEmpty("androidid");
        coordinatorLayout = findViewById(R.id.coordinateLayout);

        // A launch from a notification carries uniqId, and that notification is marked read in the
        // database.
        if (getIntent().hasExtra("uniqId"))
        {
            String uniqId = getIntent().getStringExtra("uniqId");
            if (uniqId != null && !uniqId.isEmpty())
                databaseHelper.markNotificationRead(uniqId);
        }

        tracker = new EventTracker(this);

        if ((getResources().getString(R.string.screen_type)).equalsIgnoreCase("1"))
            screenType = "Mobile";
        else
            screenType = "Tablet";

        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty())
            countryCode = userDetails.getCountry_Code();


        androidId = Settings.Secure.getString(getContentResolver(), "android_id");

        // Store id falls back to "4" when the user record has none.
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty())
            storeId = userDetails.getStoreID();
        else
            storeId = "4";
        // A missing, empty or "0" user id is logged as "0", treating the reader as a guest.
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0"))
            userId = userDetails.getUserID();
        else
            userId = "0";

        if(userDetails!=null){
            gender = userDetails.getGender();
            birthYear = userDetails.getYear();
        }else{
            gender = "0";
            birthYear = "0";
        }

        // The presenter shares this activity's progress dialog and database helper, and reports
        // back through the ActivityCallback and the PaymentCallback methods below.
        ActivityCallback callback = new ActivityCallback(this);
        paymentHelper = new GoldPaymentPresenter(this, progressDialog, databaseHelper, callback);
        paymentHelper.setUserDetails(userDetails);

        // Values is only created and initialized when the store name is "Google" and Play services
        // are available; otherwise the field stays null.
        if (AppConfig.getStoreName().equals("Google"))
        {
            if (CommonUtils.isPlayServicesAvailable(this))
            {
                values = Values.getInstance();
                initValues();
            }
        }
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewPager);
        clipArticleSpinner = findViewById(R.id.clip_article_spinner);
        followMenu = (Menu) findViewById(R.id.action_follow_article);
        transparentView = findViewById(R.id.transparentView);
        progressView = findViewById(R.id.progress);

        paginationRecyclerView = findViewById(R.id.paginationRecyclerView);
        // Pins the pagination strip to the bottom of its frame at a fixed 170dp height across the
        // full width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) CommonUtils.dpToPx(170, this),
                Gravity.BOTTOM);
        paginationRecyclerView.setLayoutParams(params);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        paginationRecyclerView.setLayoutManager(layoutManager);
        paginationRecyclerView.addItemDecoration(new ItemSpacingDecoration());

        // Tapping the dimmed area behind the open strip calls onSelectionConfirmed, which closes
        // the strip because it is visible.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectionConfirmed();
            }
        });

        // Tapping the first-run swipe hint clears its preference flag and hides it.
        findViewById(R.id.swipeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsManager.getInstance(MainActivity1.this).setFlag("ARTICLE_FIRST_TIME_NEW", false);
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates the adapter and links the pager and the strip. A full-read or notification launch
     * sets the shareArticle preference and flag, which onBackPressed clears again.
     */
    private void setupPager() {
        boolean shareArticleFlag = false;
        if (getIntent().hasExtra("isFullRead")) {
            shareArticleFlag = true;
            PrefsManager.getInstance(MainActivity1.this).putBoolean("shareArticle", true);
        }
        if (getIntent().hasExtra("isFromNotification")) {
            if (getIntent().getIntExtra("isFromNotification", 0) == 1) {
                HashMap<String, String> myEvent = new HashMap<>();
                myEvent.put("af_message", sharedArticle.getArticleID());
                shareArticleFlag = true;
                PrefsManager.getInstance(MainActivity1.this).putBoolean("shareArticle", true);
            }
        }
        // resolveLocalPrice runs before price is read, because Java evaluates the left operand
        // first, so the label uses the freshly set base price. For EUR this gives "€ 9.99".
        articlePagerAdapter = new ArticlePagerAdapter(this, getSupportFragmentManager(), viewPager, childPosition
            , resolveLocalPrice() + " " + price,shareArticleFlag);
        articlePagerAdapter.setSelectedIndex(subscriptionLevel);
        // The child position has been handed over, so it is reset and does not apply again.
        childPosition = 0;
        articlePagerAdapter.setArticles(articles);
        if (sourceScreen.equals("pdf"))
            articlePagerAdapter.setMagazineName("Magazine");
        articlePagerAdapter.setUserDetails(userDetails);
        // In shared mode the full GetArticle is also given to the adapter at index 0, alongside
        // the converted copy already in articles.
        if (sharedArticle != null && sourceScreen.equals(SHARED_ARTICLES_SOURCE))
            articlePagerAdapter.putArticle(sharedArticle, 0);
        viewPager.setAdapter(articlePagerAdapter);

        paginationRecyclerView.setAdapter(new ArticlePaginationAdapter());
        // The listener is added after setCurrentItem, so the start page is selected without a
        // callback and onPageSelected is called by hand to record its read.
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(startPosition);
        hideProgressOverlay();
    }

    /**
     * Records a timing entry and marks the article read on every page selection, then keeps the
     * strip in step with the pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position ) {
            if (articles != null && articles.size() > 0) {
                markArticleRead(position);
                KinesisArticleReader pendingRead = new KinesisArticleReader();
                GetDetailedArticles.Articles article = articles.get(position);
                // Only a move to a higher index than the previous page counts as a "Next Article"
                // click.
                if (currentPosition < position) {
                    HashMap<String, String> articleNavigation = new HashMap<>();
                    articleNavigation.put("OS", "Android");
                    articleNavigation.put("Action", "ARP - Next Article");
                    articleNavigation.put("Page", "Article Reader Page");
                    articleNavigation.put("Type", "Article Reader Page");
                    CommonUtils.trackAppClick(MainActivity1.this, articleNavigation);
                }
                // The adapter gets the previous and new page indexes and the font size before
                // currentPosition moves forward.
                articlePagerAdapter.selectPage(article.getArtid(), currentPosition, viewPager.getCurrentItem(), PrefsManager.getInstance(MainActivity1.this).getFontSize());
                currentPosition = viewPager.getCurrentItem();
                articlePagerAdapter.resumePage(viewPager.getCurrentItem());
                pendingRead.setArticleid(article.getArtid());
                pendingRead.setArticlePosition(position);
                pendingRead.setMid(article.getMagid());
                pendingRead.setIssid(article.getIssueid());
                pendingRead.setCatid(article.getMagcat());
                // The duration field holds the start timestamp in milliseconds for now; onPause
                // replaces it with the elapsed time.
                pendingRead.setDuration(System.currentTimeMillis());
                pendingRead.setArticleTitle(article.getTitle());
                pendingRead.setMagazineName(article.getMagname());
                pendingRead.setReadtype("" + resolveReadType(article.getIssueid(), article.getArtid()));
                pendingRead.setNumofpages(article.getPgno());
                Date date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so 1 is added to store months as 1 to 12.
                int month = c.get(Calendar.MONTH) + 1;
                int year = c.get(Calendar.YEAR);
                pendingRead.setDate("" + day);
                pendingRead.setMonth("" + month);
                pendingRead.setYear("" + year);
                pendingReads.add(pendingRead);
                needsRefresh = false;
                if (articlePagerAdapter != null) {
                    // onNextArticle sets this flag, so a page reached by that button forces one
                    // adapter refresh, and the flag is cleared again.
                    if (advanceOnPageSelect) {
                        advanceOnPageSelect = false;
                        articlePagerAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Keeps the strip scrolled to the selected article, including for selections made from
            // the strip itself.
            paginationRecyclerView.scrollToPosition(position);
            onArticleChanged();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private void onArticleChanged() {
    }

    /**
     * Drives the toggle in onSelectionConfirmed.
     */
    private boolean isPaginationVisible() {
        return paginationRecyclerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        return true;
    }

    /**
     * Every menu item id, including save, goes to onShareOptionSelected, which picks the action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        onShareOptionSelected(item.getItemId());
        return true;
    }

    public void onLeaveHook()
    {
    }

    /**
     * The position must be inside articles; it is only called from onPageSelected after the list
     * is checked as non-empty.
     */
    private void markArticleRead(int position)
    {
        databaseHelper.markArticleAsRead(articles.get(position).getArtid());
    }

    /**
     * Turns queued page selections into read-time events unless the activity was opened from a
     * notification. Each duration runs to the next entry's start, and the last one runs to now.
     * The elapsed milliseconds are divided by 10 to give hundredths of a second.
     */
    @Override
    protected void onPause()
    {
        if (!getIntent().hasExtra("isFromNotification") || getIntent().getIntExtra("isFromNotification", 0) != 1) {
            if (pendingReads != null) {
                if (pendingReads.size() > 0) {
                    for (int i = 0; i < pendingReads.size(); i++) {
                        KinesisArticleReader pending = pendingReads.get(i);
                        sharedArticle = articlePagerAdapter.getArticle(pending.getArticlePosition());
                        // The flip count is read from preferences, keyed by the article id.
                        pending.setNumofflips("" + PrefsManager.getInstance(MainActivity1.this).getInt(pending.getArticleid()));
                        // The event time is the page's start timestamp in whole seconds.
                        pending.setDatetime(pending.getDuration() / 1000 + "");

                        if (i != pendingReads.size() - 1)
                            pending.setDuration((pendingReads.get(i + 1).getDuration() - pending.getDuration()) / 10);
                        else
                            pending.setDuration((System.currentTimeMillis() - pending.getDuration()) / 10);

                        // Only reads shorter than 30000 hundredths (300 seconds) are logged, and
                        // the length check below also drops reads under 100 hundredths (1 second).
                        if (pending.getDuration() < 30000) {
                            String duration = pending.getDuration() + "";

                            if (duration.length() > 2) {
                                // A decimal point is inserted before the last two digits to turn
                                // hundredths into seconds. For example, 12345 ms gives 1234, which
                                // becomes "12.34", and the event then carries a Read Time of 12.
                                duration = duration.substring(0, duration.length() - 2) + "." + duration.substring(duration.length() - 2, duration.length());

                                tracker.logArticleRead(pending.getArticleid(),
                                    userId,
                                    pending.getMid(),
                                    pending.getIssid(),
                                    storeId,
                                    androidId,
                                    pending.getCatid(),
                                    pending.getReadtype(),
                                    duration,
                                    pending.getNumofpages(),
                                    pending.getNumofflips(),
                                    screenType, "Android",
                                    pending.getDatetime(),
                                    pending.getDate(),
                                    pending.getMonth(),
                                    pending.getYear(),
                                    countryCode,
                                    gender,
                                    birthYear,
                                    "0");
                                HashMap<String, Object> articleReadEvent = new HashMap<>();
                                articleReadEvent.put("MagazineID", pending.getMid());
                                articleReadEvent.put("ArticleID", pending.getArticleid());
                                articleReadEvent.put("IssueID", pending.getIssid());
                                articleReadEvent.put("Read Type", resolveReadCategory(pending.getMid(), pending.getArticleid()));
                                articleReadEvent.put("OS", "Android");
                                articleReadEvent.put("App", "Newsly");
                                articleReadEvent.put("Category", pending.getCatid());
                                articleReadEvent.put("Article Type", "Text");
                                int durationInt = (int) Double.parseDouble(duration);
                                articleReadEvent.put("Read Time", durationInt);
                                CommonUtils.trackArticleRead(MainActivity1.this, articleReadEvent);

                                HashMap<String, String> pageEvent = new HashMap<>();
                                pageEvent.put("Page", "Articles Reader Page");
                                pageEvent.put("OS", "Android");
                                CommonUtils.trackPageVisit(MainActivity1.this, pageEvent);
                            }
                        }
                    }
                    // The queue is cleared so the next pause does not log the same reads again.
                    pendingReads.clear();
                }
            }
        }

        if (needsRefresh)
            onLeaveHook();

        super.onPause();
    }

    /**
     * Builds the birth-date picker from the date values kept in CommonUtils, and caps it at today
     * so a future date cannot be chosen.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == DATE_PICKER_DIALOG)
        {
            DatePickerDialog dialog = new DatePickerDialog(this, CommonUtils.dateSetListener, CommonUtils.year, CommonUtils.month, CommonUtils.dayOfMonth);
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dialog;
        } else
            return null;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Indexing starts and ends in step with the visible lifecycle, and each call builds the
        // same action from the title and URL set in onCreate.
        if (apiClient != null)
        {
            apiClient.connect();
            AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
        }
    }

    @Override
    protected void onStop()
    {
        if (apiClient != null)
        {
            AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
            apiClient.disconnect();
        }

        // Lets the adapter refresh the page the user was on when the activity leaves the screen.
        if (articlePagerAdapter != null)
            articlePagerAdapter.refreshPage(currentPosition);

        super.onStop();
    }

    /**
     * Needs shareUrl, which is only set when apiClient is also built, so the null check in onStart
     * and onStop keeps this from running without a URL.
     */
    private Action buildAppIndexAction()
    {
        Thing object = new Thing.Builder()
                .setName(articleTitle)
                .setDescription(articleDescription)
                .setUrl(Uri.parse(shareUrl))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    public void closeActivity()
    {
        finish();
    }

    private void recordPurchaseEvent(String source, String transactionId, String paymentMode)
    {
    }

    /**
     * The early return and the flag reset mean a second result for the same purchase is ignored.
     */
    private void recordPurchaseResult(String resultMessage, String transactionId)
    {
        if (!purchaseInProgress)
            return;

        purchaseInProgress = false;

        PrefsManager prefs = PrefsManager.getInstance(MainActivity1.this);
        String userId = userDetails.getUserID();
        String purchaseType = prefs.getStringWithDefault("purchase_type", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any cancelled result returns here. A cancelled in-app purchase also records the cancel
        // and clears the user session.
        if (resultCode == RESULT_CANCELED)
        {
            if (requestCode == INAPP_PURCHASE_REQUEST && resultCode == 0)
            {
                recordPurchaseResult(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = CommonUtils.clearUserSession(this);
            }
            return;
        } else
        {
            if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(this))
                super.onActivityResult(requestCode, resultCode, data);
            else
                super.onActivityResult(requestCode, resultCode, data);
        }

        // A result with data reloads the user and the saved list, then dispatches on the request
        // and result codes: purchase data goes to PurchaseTracker, 111 recomputes the subscription
        // level, and 310 with 311 or 312 refreshes the subscription or shows the failure dialog.
        if (data != null)
        {
            userDetails = databaseHelper.getUserDetails();
            refreshSavedArticles();

            onArticleChanged();

            if (INAPP_PURCHASE_REQUEST == requestCode && NO_RESULT == resultCode)
            {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String googleAccount = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");

                String userId = userDetails.getUserID();
                String productId = paymentProduct;
                String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
                String countryCode = userDetails.getCountry_Code();
                paymentProduct.equalsIgnoreCase(ProductIds.GOLD_TAPJOY);
                String paymentType = getResources().getString(R.string.flurry_payment_type_gold);

                recordPurchaseEvent(paymentProduct.equalsIgnoreCase(ProductIds.GOLD_TAPJOY) ? "Gold TapJoy" : paymentType, purchaseData, getResources().getString(R.string.flurry_payment_mode_google));

                // The tracker receives the purchase data and account extras and reports back
                // through onPurchaseResult.
                PurchaseTracker purchaseTracker = new PurchaseTracker(this, userId, productId, purchaseData, androidId, "1", "", countryCode, googleAccount);
            } else if (resultCode == 111 || resultCode == 420 || resultCode == 420)
                refreshSubscriptionState();
            else if (requestCode == 310 && resultCode == 311)
                paymentHelper.refreshSubscription(PrefsManager.getInstance(this).getUserToken(this));
            else if (requestCode == 310 && resultCode == 312)
                showPaymentFailed();

            // Result 101 with the "gold" price identifier resets the presenter's state; any other
            // 101 refreshes the subscription from the server.
            if (resultCode == 101)
            {
                try
                {
                    if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold"))
                    {
                        paymentHelper.setProcessing(false);
                        paymentHelper.setActivity(this);
                        paymentHelper.setUserDetails(userDetails);
                        paymentHelper.setRetrying(false);
                    } else
                        paymentHelper.refreshSubscription(PrefsManager.getInstance(this).getUserToken(this));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        } else if (resultCode == 111)
            refreshSubscriptionState();
    }

    @Override
    public void onPageChanged(int currentPage)
    {
    }

    /**
     * Toggles the pagination strip and the dimmed backdrop together; the footer click is tracked
     * only when opening.
     */
    @Override
    public void onSelectionConfirmed()
    {
        if (isPaginationVisible())
        {
            transparentView.setVisibility(View.GONE);
            paginationRecyclerView.setVisibility(View.GONE);
        } else
        {

            HashMap<String, String> articleFooter = new HashMap<>();
            articleFooter.put("OS", "Android");
            articleFooter.put("Action", "ARP – Read Magazine - Footer Click");
            articleFooter.put("Page", "Article Reader Page");
            articleFooter.put("Type", "Magazine Reader Page");
            CommonUtils.trackAppClick(MainActivity1.this, articleFooter);
            transparentView.setVisibility(View.VISIBLE);
            paginationRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a themed failure dialog and falls back to a toast if building or showing the dialog
     * throws.
     */
    private void showPaymentFailed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(MainActivity1.this,
                android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Sorry");
            builder.setMessage("Payment Failed!");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(MainActivity1.this, "Payment Failed", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Reloads the user and recomputes the level, then sets the adapter's index to 1 (PAID_TIER)
     * regardless. On an exception it logs the error and still refreshes the adapter.
     */
    @Override
    public void onPaymentSuccess(String productId)
    {
        try
        {
            userDetails = databaseHelper.getUserDetails();
            refreshSavedArticles();
            onArticleChanged();
            refreshSubscriptionState();
            articlePagerAdapter.setSelectedIndex(1);
            articlePagerAdapter.notifyDataSetChanged();
        } catch (Exception e)
        {
            CrashReporter.logException(e);
            articlePagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPaymentCancelled()
    {
    }

    @Override
    public void onPaymentStatus(String productId, String message)
    {
    }

    @Override
    public void startGold1MonthPayment(int whichGold, String key, String append, String articleId)
    {
        // Uses the stored user's id and email with the one-month product id.
        openGoldPurchase(userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_TAPJOY, whichGold, articleId);
    }

    @Override
    public void startGold1YearPayment(int whichGold, String key, String append, String articleId)
    {
    }

    @Override
    public void startGoldLitePayment(int whichGold, String key, String append, String articleId)
    {
    }

    @Override
    public void startGold1YearFamilyPayment(int whichGold, String key, String appends, String articleId)
    {
    }

    @Override
    public void startGoldOneYearOfferPayment(int whichGold, String key, String appends, String articleId)
    {
    }

    @Override
    public void startMagazineSubscriptionPayment(int paymentType, String title, String category, String priceText, String paymentModeData, boolean forceGooglePlay) {
    }

    /**
     * Opens the web checkout only when the store is not "Google" or Play services are missing, and
     * only when online. It uses request code 120, stores the purchase type and marks a purchase as
     * started; on a device with Play services it just shows the generic error.
     */
    private void openGoldPurchase(String userId, String email, String productId, int whichGold, String articleId) {
        if (!AppConfig.getStoreName().equals("Google") || !CommonUtils.isPlayServicesAvailable(this)) {
            if (CommonUtils.isMobileOrWifiConnected(this)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "0");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", "2");
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0");
                intent.putExtra("priceIdentifier", "gold");
                intent.putExtra("cc_code", userDetails.getCountry_Code());
                intent.putExtra("email", email);
                intent.putExtra("flurry", "ArticleReader_Gold");
                startActivityForResult(intent, 120);
                setPurchaseType("ArticleReader_Gold");
                markPurchaseStarted();
            } else {
                showSnackbar(getResources().getString(R.string.please_check_your_internet));
            }
        } else
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
    }

    /**
     * Handles the gold banner. A referral flag checked first shows the subscription dialog
     * fragment. Otherwise a known user goes to the payment dialog (country "IN" with the referral
     * flag set) or to openGoldPurchase. Without a user id, the Play store path logs in as a guest
     * in the background first, and any other setup sends the user to login.
     */
    @Override
    public void onSelectionCleared()
    {
        HashMap<String, String> event = new HashMap<>();
        event.put("OS", "Android");
        event.put("Page", "Banner");
        event.put("Event", "Subscribe now");
        event.put("Button", "1 month");
        CommonUtils.trackGoldPopup(MainActivity1.this, event);
        if (CommonUtils.isVodafoneReferral(this)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            subscriptionDialog = VodafoneGoldFragment.newInstance(true);
            subscriptionDialog.show(fragmentManager, "gold_vodafone_subscription");
        } else {
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                if (CommonUtils.isReferralFlagSet(this)) {
                    if (userDetails.getCountry_Code().equals("IN")) {
                        PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(this, "", "", "gold1month");
                        paymentMethodDialog.show();
                    } else
                        openGoldPurchase(userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_TAPJOY, 1, "");
                } else
                    openGoldPurchase(userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY, 1, "");
            } else if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
                new AsyncTask<Void, Void, UserDetails>() {
                    @Override
                    protected UserDetails doInBackground(Void... voids) {
                        String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
                        // The guest login runs on the worker thread using the device id and the
                        // stored country code.
                        userDetails = CommonUtils.guestLogin(MainActivity1.this, androidId, userDetails.getCountry_Code());
                        return userDetails;
                    }

                    @Override
                    protected void onPostExecute(UserDetails _userDetails) {
                        super.onPostExecute(_userDetails);
                        if (_userDetails != null) {
                            String userId = _userDetails.getUserID();
                            // The purchase continues only if the guest login produced a real user
                            // id, one that is non-empty and not "0".
                            if (userId != null && !userId.isEmpty() && !userId.equals("0")) {
                                resolveLocalPrice();
                                if (CommonUtils.isReferralFlagSet(MainActivity1.this)) {
                                    if (_userDetails.getCountry_Code().equals("IN")) {
                                        PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog(MainActivity1.this, "", "", "gold1month");
                                        paymentMethodDialog.show();
                                    } else
                                        openGoldPurchase(_userDetails.getUserID(), _userDetails.getUsrEmail(), ProductIds.GOLD_TAPJOY, 1, "");
                                } else
                                    openGoldPurchase(_userDetails.getUserID(), _userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY, 1, "");
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Request code 111 is handled in onActivityResult by recomputing the subscription
                // level once login returns.
                Intent i = new Intent(this, LoginNewActivity.class)
                        .putExtra("fromActivity", "Register");
                startActivityForResult(i, 111);
            }
        }
    }

    @Override
    public void onOneMonthVodafonePurchase()
    {
        // The string passed to launchFortumoPayment is the "isGold" extra: "1" here, "3" for the
        // free lite trial and "2" when mobile data is required.
        launchFortumoPayment("1");
    }

    @Override
    public void onTryFreeLitePurchase()
    {
        launchFortumoPayment("3");
    }

    @Override
    public void onMobileDataRequired()
    {
        launchFortumoPayment("2");
    }

    @Override
    public void onLoginRequired()
    {
        Intent i = new Intent(this, LoginNewActivity.class)
                .putExtra("fromActivity", "Register");
        startActivityForResult(i, 111);
    }

    @Override
    public void showDatePicker()
    {
        showDialog(DATE_PICKER_DIALOG);
    }

    /**
     * Reading aloud has reached the article's end; the reader stays on the page.
     */
    @Override
    public void onSpeechFinished()
    {
    }

    /**
     * Uses purchaseRequestCode (310), so the activity's 311 or 312 result reaches the success or
     * failure branch of onActivityResult.
     */
    private void launchFortumoPayment(String goldType) {
        Intent fortumo = new Intent(MainActivity1.this,
                FortumoPaymentActivity.class);
        fortumo.putExtra("isGold", goldType);
        startActivityForResult(fortumo,
                purchaseRequestCode);
    }

    @Override
    public void onResume() {
        // Sets the status bar color on every resume, then resumes the page the user was last on.
        applyStatusBarColor();
        super.onResume();
        needsRefresh = false;
        if (articlePagerAdapter != null) articlePagerAdapter.resumePage(currentPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key first sets NO_RESULT with an empty intent; onBackPressed, when it runs,
        // replaces it with 601 unless the launch came from a notification.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            setResult(NO_RESULT, new Intent());

        return super.onKeyDown(keyCode, event);
    }

    /**
     * "1" means the server accepted the purchase and the subscription is refreshed; "-2" means no
     * connection; anything else is a failed validation. Both failures record the result, show a
     * snackbar and clear the user session.
     */
    @Override
    public void onPurchaseResult(String result, String transactionId) {
        if (result.equalsIgnoreCase("1")) {
            paymentHelper.refreshSubscription(PrefsManager.getInstance(this).getUserToken(this));
            clearPurchaseType(transactionId);
        } else if (result.equalsIgnoreCase("-2")) {
            recordPurchaseResult(getResources().getString(R.string.flurry_record_no_internet), transactionId);
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
            userDetails = CommonUtils.clearUserSession(this);
        } else {
            recordPurchaseResult(getResources().getString(R.string.flurry_record_server_validation_failed), transactionId);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            userDetails = CommonUtils.clearUserSession(this);
        }
    }

    @Override
    public void onNextArticle() {
        // Makes the next onPageSelected call refresh the adapter once after the smooth scroll to
        // the following page.
        advanceOnPageSelect = true;
        HashMap<String, String> navigationMap = new HashMap<>();
        navigationMap.put("OS", "Android");
        navigationMap.put("Action", "ARP - Next Article");
        navigationMap.put("Page", "Article Reader Page");
        navigationMap.put("Type", "Article Reader Page");
        CommonUtils.trackAppClick(MainActivity1.this, navigationMap);
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    /**
     * Builds the share link (without the brackets used for indexing), plain text from the HTML
     * short description, and a thumbnail file. It then runs the action for the chosen menu id;
     * saving also waits for the image step before toggleSavedArticle runs.
     */
    @Override
    public void onShareOptionSelected(int menuItemId) {
        currentArticle = articles.get(viewPager.getCurrentItem());
        if (currentArticle == null) return;
        // For example, ids 12, 34 and 56 with user 7 give
        // ".../12/34/56?mg_pf=android_newsly&utm_ID=7"; a guest id of "0" adds no parameter.
        String articleUrl = "http://www.newsly.example/articles/" + currentArticle.getMagid() + "/" + currentArticle.getIssueid() + "/" + currentArticle.getArtid() + "?mg_pf=android_newsly";
        if (userDetails != null) {
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                articleUrl = articleUrl + "&utm_ID=" + userDetails.getUserID();
            }
        }
        String shareMessage = "";
        if (menuItemId == R.id.action_email) {
            shareMessage = Html.fromHtml(currentArticle.getShort_desc()).toString();
        } else {
            shareMessage = Html.fromHtml(currentArticle.getShort_desc()).toString();
        }
        final String finalUrl = articleUrl;
        // The entity "&amp;" is turned back into "&" so the shared title reads as plain text.
        final String title = currentArticle.getTitle().replace("&amp;", "&").replace("'", "'");
        final String description = shareMessage;
        new AsyncTask<Void, Void, File>() {
            ProgressDialog dialog = new ProgressDialog(MainActivity1.this, R.style.Theme_PurchaseMessage);
            @Override
            protected File doInBackground(Void... voids) {
                String imageUrl = currentArticle.getThumb();
                try {
                    imageLoader.getBitmapSync(imageUrl);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = null;
                try {
                    InputStream is = (InputStream) new URL(imageUrl).getContent();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The thumbnail goes to a hidden folder on external storage under a fixed name,
                // and any previous file is deleted first, so only the latest shared image is kept.
                File file = new File(Environment.getExternalStorageDirectory().toString() +
                        "/.NewslyShare");
                file.mkdirs();
                String fileName = "shareImg.jpg";
                File imgPath = new File(file, fileName);
                if (imgPath.exists()) {
                    imgPath.delete();
                }
                try (FileOutputStream outStream = new FileOutputStream(imgPath)) {
                    if (bitmap != null)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                    outStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap != null ? imgPath : null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setMessage(getResources().getString(com.facebook.common.R.string.com_facebook_loading));
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }

            @Override
            protected void onPostExecute(File imagePath) {
                super.onPostExecute(imagePath);
                // Once the activity is finishing, neither the dialog dismissal nor the share
                // action runs.
                if (!isFinishing()) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    ArticleShareHelper shareHelper = new ArticleShareHelper(MainActivity1.this, "" + description,
                            "" + title, "" + finalUrl, coordinatorLayout, imagePath, "Article Sharing");
                    switch (menuItemId) {
                        case R.id.action_save:
                            toggleSavedArticle();
                            break;
                        case R.id.action_facebook:
                            shareHelper.shareOnFacebook();
                            break;
                        case R.id.action_twitter:
                            shareHelper.shareOnTwitter();
                            break;
                        case R.id.action_whatsapp:
                            shareHelper.shareOnWhatsApp();
                            break;
                        case R.id.action_more:
                            shareHelper.shareMore();
                            break;
                        case R.id.action_email:
                            shareHelper.shareByEmail("article");
                            break;
                        // A menu id of -1 shows a "nothing to share" message instead of sharing.
                        case -1:
                            shareHelper.showSnackbar(coordinatorLayout, "No Items found to share!.");
                            break;
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Clears the download and share flags. A launch from a notification has no caller screen, so
     * the splash screen is started; otherwise result 601 is returned. The exit animation runs
     * after finish.
     */
    @Override
    public void onBackPressed()
    {
        PrefsManager.getInstance(this).setFlag("news_download", false);
        PrefsManager.getInstance(this).putBoolean("shareArticle", false);
        if (getIntent().hasExtra("isFromNotification")) {
            if (getIntent().getIntExtra("isFromNotification", 0) == 1) {
                startActivity(new Intent(this, SplashActivity.class));
            } else {
                setResult(601, new Intent());
            }
        } else {
            setResult(601, new Intent());
        }
        finish();
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission request 1 forwards to the presenter whether or not it was granted.
        switch (requestCode)
        {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    paymentHelper.onPermissionResult();
                } else
                    paymentHelper.onPermissionResult();
                return;
            }
        }
    }

    /**
     * Saves the current article when its id is not in savedList, and deletes it when it is. With
     * no usable uuid it opens login under request code 111; offline it only shows a snackbar.
     */
    private void toggleSavedArticle()
    {
        if (!CommonUtils.isMobileOrWifiConnected(this))
            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
        else
        {
            if (articlePagerAdapter != null && userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equals(""))
            {
                sharedArticle = articlePagerAdapter.getArticle(viewPager.getCurrentItem());

                if (sharedArticle != null && !savedList.contains(sharedArticle.getArticleID()))
                {
                    HashMap<String, String> articleAction = new HashMap<>();
                    articleAction.put("OS", "Android");
                    articleAction.put("Action", "ARP - Article Download");
                    articleAction.put("Page", "Article Reader Page");
                    CommonUtils.trackAppClick(MainActivity1.this, articleAction);
                    downloadArticle(sharedArticle);
                } else if (sharedArticle != null && savedList.size() > 0 && savedList.contains(sharedArticle.getArticleID()))
                {
                    HashMap<String, String> articleAction = new HashMap<>();
                    articleAction.put("OS", "Android");
                    articleAction.put("Action", "ARP – Article Remove");
                    articleAction.put("Page", "Article Reader Page");
                    CommonUtils.trackAppClick(MainActivity1.this, articleAction);
                    deleteSavedArticle(sharedArticle.getArticleID());
                }
            } else
            {
                Intent i = new Intent(this, LoginNewActivity.class)
                        .putExtra("fromActivity", "Register");
                this.startActivityForResult(i, 111);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (AppConfig.getStoreName().equals("Google"))
        {
            if (CommonUtils.isPlayServicesAvailable(this))
                releaseBilling();
        }
        // Gives the adapter a last refresh of the current page as the activity is destroyed.
        if (articlePagerAdapter != null)
            articlePagerAdapter.refreshPage(currentPosition);
    }

    /**
     * Only a selection on the visible page restarts the reader. The same list, source, position,
     * child position and shared article go into a fresh instance, and this one finishes.
     */
    @Override
    public void onSelectionChanged(int childPosition, int pagePosition)
    {
        if (viewPager.getCurrentItem() == pagePosition)
        {
            this.childPosition = childPosition;
            finish();
            Intent i = new Intent(this, MainActivity1.class)
                    .putExtra("articlemodel", articles)
                    .putExtra("from", sourceScreen)
                    .putExtra("position", viewPager.getCurrentItem())
                    .putExtra("mChildPosition", this.childPosition)
                    .putExtra("article", sharedArticle);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            startActivity(i);
        }
    }

    /**
     * Marks a purchase as started so the next recordPurchaseResult call is accepted.
     */
    private void markPurchaseStarted()
    {
        purchaseInProgress = true;
        PrefsManager prefs = PrefsManager.getInstance(MainActivity1.this);
        String state = prefs.getStringWithDefault("purchase_type", "");
    }

    private void clearPurchaseType(String tag)
    {
        PrefsManager prefs = PrefsManager.getInstance(MainActivity1.this);
        String state = prefs.getStringWithDefault("purchase_type", "");
    }

    /**
     * Long snackbar with yellow text and a white OK action; the action's empty listener relies on
     * Snackbar dismissing itself when the action is clicked.
     */
    private void showSnackbar(String message)
    {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);

        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);

        snackbar.show();
    }

    /**
     * Read category for analytics, checked in order with the first match winning: "Gold", then a
     * subscription to this magazine, then a notification launch, then a true isFullRead flag, then
     * a free article, and otherwise "Preview".
     */
    public String resolveReadCategory(String magazineId, String articleId)
    {
        if (databaseHelper.hasSubscription(userDetails.getUuID(), "1"))
            return "Gold";
        else if (databaseHelper.hasMagazineSubscription("1", magazineId))
            return "SRZ";
        else if (getIntent().hasExtra("isFromNotification"))
            return "Newsly Article";
        else if (getIntent().hasExtra("isFullRead") && getIntent().getBooleanExtra("isFullRead", false))
            return "Deeplink free";
        else if (CommonUtils.isFreeArticle(MainActivity1.this, articleId))
            return "Free article";
        else
            return "Preview";
    }

    /**
     * Numeric read type for the read log, first match wins: 4 gold, 20 a magazine subscription
     * with a real user id, 21 issue id "0", 8 a notification launch, 88 a free article, 1
     * otherwise. For example, a guest with no subscription reading an issue-"0" article gets 21.
     */
    public int resolveReadType(String issueId, String articleId)
    {
        if (databaseHelper.hasSubscription(userDetails.getUuID(), "1"))
            return 4;
        if (databaseHelper.hasMagazineSubscription("1", ""))
        {
            if (userDetails != null)
                if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0"))
                    return 20;
        }
        if (issueId.equals("0"))
            return 21;
        if (getIntent().hasExtra("isFromNotification"))
            return 8;
        if (CommonUtils.isFreeArticle(MainActivity1.this, articleId))
            return 88;

        return 1;
    }

    /**
     * Reads the activity's articles list directly, so it always shows the list the pager uses;
     * tapping a card closes the strip and jumps the pager to that article.
     */
    private class ArticlePaginationAdapter extends RecyclerView.Adapter<ArticlePaginationAdapter.ArticleViewHolder> {
        @NonNull
        @Override
        public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.article_paginate_item, parent, false);
            return new ArticleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
            bindArticle(holder, position);
        }

        public void bindArticle(ArticleViewHolder holder, int position) {
            holder.titleText.setText(articles.get(position).getTitle());
            imageLoader.loadImageNoAnimation(articles.get(position).getThumb(), holder.thumbImage);
            holder.authorText.setText(articles.get(position).getMagname());

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectionConfirmed();
                    viewPager.setCurrentItem(position);
                    paginationRecyclerView.scrollToPosition(position);
                }
            });
        }

        /**
         * Each card is fixed at 220 by 150dp and centered vertically, with 8dp margins except a
         * 4dp right margin.
         */
        class ArticleViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbImage;
            final TextView authorText;
            final TextView titleText;
            final FrameLayout itemContainer;

            public ArticleViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.articleImg);
                authorText = itemView.findViewById(R.id.articleAuthor);
                authorText.setTypeface(AuthorTypeface.get(MainActivity1.this));
                titleText = itemView.findViewById(R.id.articleName);
                titleText.setTypeface(TitleTypeface.get(MainActivity1.this));
                itemContainer = itemView.findViewById(R.id.articleParent);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) CommonUtils.dpToPx(220, MainActivity1.this),
                    (int) CommonUtils.dpToPx(150, MainActivity1.this),
                    Gravity.CENTER_VERTICAL
                );
                int margin = (int) CommonUtils.dpToPx(8, MainActivity1.this);
                params.setMargins(margin, margin, margin / 2, margin);
                itemContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Adds 3dp on both sides of each card, so neighboring cards sit 6dp apart plus their own
     * margins.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing = (int) CommonUtils.dpToPx(3, MainActivity1.this);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = outRect.right = spacing;
        }
    }

    public final String paymentModeKey = "PAYMENT_MODE";
    private boolean isActive  = true, isFirstLoad = true;
    private boolean isReloading = false;
    /**
     * Set by onNextArticle and cleared by onPageSelected after one adapter refresh.
     */
    private boolean advanceOnPageSelect = false;
    private boolean needsRefresh = false;

    /**
     * Recomputes the level with the same rules as initArticleList, then pushes the level and the
     * current user into the adapter and redraws it; articlePagerAdapter must already exist.
     */
    private void refreshSubscriptionState() {
        if (databaseHelper.hasSubscription(userDetails.getUuID(), "1")) {
            subscriptionLevel = PAID_TIER;
        } else if (databaseHelper.hasMagazineSubscription("1", "")) {
            if (userDetails != null
                    && userDetails.getUserID() != null
                    && !userDetails.getUserID().isEmpty()
                    && !userDetails.getUserID().equals("0")) {
                subscriptionLevel = PAID_TIER;
            } else {
                subscriptionLevel = FREE_TIER;
            }
        } else {
            subscriptionLevel = FREE_TIER;
        }
        articlePagerAdapter.setSelectedIndex(subscriptionLevel);
        articlePagerAdapter.setUserDetails(userDetails);
        articlePagerAdapter.notifyDataSetChanged();

    }

    /**
     * Cross-fades from the pager to the spinner over the platform's long animation time; it
     * returns early when called before bindViews has found both views.
     */
    private void showProgressOverlay() {
        if (viewPager == null || progressView == null) {
            return;
        }
        viewPager.animate()
                .alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);
        progressView.setVisibility(View.VISIBLE);
        progressView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The reverse fade; the spinner is set to GONE only when its fade-out ends.
     */
    private void hideProgressOverlay() {
        if (viewPager == null || progressView == null) {
            return;
        }
        viewPager.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);

        progressView.animate()
                .alpha(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Drawing the system bar background is enabled first, since setStatusBarColor has no effect
     * without that flag.
     */
    private void applyStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.articleStatusColor));
    }

    /**
     * The list is cleared first, so a missing or empty uuid leaves it empty and every article
     * counts as not saved.
     */
    private void refreshSavedArticles() {
        savedList.clear();
        if (userDetails == null || userDetails.getUuID() == null || userDetails.getUuID().equalsIgnoreCase("")) {
            return;
        }
        savedList = databaseHelper.getSavedArticleIds(userDetails.getUuID());
    }

    /**
     * Takes the first forex row for the user's country as the rate and currency, then sets a fixed
     * base price per currency. localPrice is the rate times the price, rounded to two decimals.
     * For example, rate 0.92 with EUR gives 0.92 × 9.99 = 9.1908, which rounds to 9.19. With no
     * rows, or an unknown currency, it uses USD and 9.99 without conversion. AUD and SGD keep the
     * "$" symbol, and the symbol is what the method returns.
     */
    private String resolveLocalPrice() {
        ArrayList<Forex> forex = databaseHelper.getForexList(userDetails.getCountry_Code());
        String fv = "1", currencyCode = "USD", currencySymbol = "$";
        if (forex != null && forex.size() > 0) {
            fv = forex.get(0).getDcr();
            currencyCode = forex.get(0).getCurrencyCode();
        }
        switch (currencyCode) {
            case "EUR":
                price = "9.99";
                this.currencyCode = "EUR";
                localPrice = String.valueOf(Math.round(Float.parseFloat(fv) * Float.parseFloat(price) * 100.0) / 100.0);
                currencySymbol = "€";
                break;
            case "INR":
                price = "399.00";
                this.currencyCode = "INR";
                localPrice = String.valueOf(Math.round(Float.parseFloat(fv) * Float.parseFloat(price) * 100.0) / 100.0);
                currencySymbol = "₹";
                break;
            case "USD":
                price = "9.99";
                this.currencyCode = "USD";
                localPrice = "9.99";
                break;
            case "AUD":
                price = "9.99";
                this.currencyCode = "AUD";
                localPrice = String.valueOf(Math.round(Float.parseFloat(fv) * Float.parseFloat(price) * 100.0) / 100.0);
                break;
            case "GBP":
                price = "9.99";
                this.currencyCode = "GBP";
                localPrice = String.valueOf(Math.round(Float.parseFloat(fv) * Float.parseFloat(price) * 100.0) / 100.0);
                currencySymbol = "£";
                break;
            case "SGD":
                price = "9.99";
                this.currencyCode = "SGD";
                localPrice = String.valueOf(Math.round(Float.parseFloat(fv) * Float.parseFloat(price) * 100.0) / 100.0);
                break;
            case "ZAR":
                price = "79.99";
                this.currencyCode = "ZAR";
                localPrice = String.valueOf(Math.round(Float.parseFloat(fv) * Float.parseFloat(price) * 100.0) / 100.0);
                currencySymbol = "R";
                break;
            default:
                price = "9.99";
                this.currencyCode = "USD";
                localPrice = "9.99";
                break;
        }
        return currencySymbol;
    }

    /**
     * Copies the shared article into the pager's model type; the "" + concatenation turns a null
     * field into the text "null" instead of leaving it null.
     */
    private GetDetailedArticles.Articles buildSharedArticle() {
        GetDetailedArticles getDetailedArticles = new GetDetailedArticles();
        GetDetailedArticles.Articles currentArticle = getDetailedArticles.new Articles();
        currentArticle.setArtid("" + sharedArticle.getArticleID());
        currentArticle.setMagid("" + sharedArticle.getMagazineID());
        currentArticle.setIssueid("" + sharedArticle.getIssueID());
        currentArticle.setMagname("" + sharedArticle.getMagazineName());
        currentArticle.setIssuename("" + sharedArticle.getIssueName());
        currentArticle.setThumb("" + sharedArticle.getPrefImg());
        currentArticle.setShort_desc("" + sharedArticle.getShortDesc());
        currentArticle.setTitle("" + sharedArticle.getTitle());
        currentArticle.setUrl("" + sharedArticle.getArtUrl());
        return currentArticle;
    }

    /**
     * Stored under "purchase_type", which recordPurchaseResult, markPurchaseStarted and
     * clearPurchaseType read back.
     */
    private void setPurchaseType(String businessReference) {
        PrefsManager prefs = PrefsManager.getInstance(this);
        prefs.putString("purchase_type", businessReference);
    }
}
