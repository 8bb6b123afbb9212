/*
 * Shows one community group's posts in a two-column staggered grid, fetched page by page from the
 * community API. onCreate reads the group from the launching intent, wires the buttons and calls
 * loadPosts. Scrolling to the end, pull-to-refresh and a country change call loadPosts again, and
 * all of them share pageNumber, canLoadMore, countryCode and storeId. Following, liking, country
 * updates and sharing each run as an AsyncTask on the thread pool and show the shared
 * progressDialog while they run. Clicks on post cards come back through the
 * PostAdapter.PostActionListener methods, and article loading reports through
 * ArticleLoader.ArticleListener.
 */
package com.evrorex.mynewstand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.IssueSharingProperty;
import com.evrorex.mynewstand.models.PostModels;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.models.UpdateCountry;
import com.evrorex.mynewstand.models.UserAction;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.models.UserFollow;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.yctbooks.R;
import app.adapters.PostAdapter;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;
import app.tasks.ArticleLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as both the adapter's action listener and the article loader's listener, so every card
 * action and every article result is handled in this activity.
 */
public class PostListingActivity extends AppCompatActivity implements
        PostAdapter.PostActionListener, ArticleLoader.ArticleListener {

    /**
     * Post named by the launching intent on the notification path; it is copied into
     * notificationPostId, which is what loadPosts actually checks.
     */
    private String postId = "";
    /**
     * isFollow uses "0" for not following (button shows Follow), "1" for following (button hidden)
     * and "2" for the notification path (button hidden); toggleFollow only acts on "0" and "1".
     * storeId starts at "0" and is replaced by countryCode whenever loadPosts sees a non-empty
     * countryCode.
     */
    private String title, follows, groupId, storeId = "0", language, userId = "", postCount, followType, isFollow;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private PostAdapter postAdapter;
    /**
     * Stays empty unless the intent carried a "userId" extra; loadPosts opens
     * PostNotificationActivity only when this is longer than one character.
     */
    private String notificationPostId = "";
    private LoadingDialog progressDialog;
    private Context context;
    private Button countryButton, followButton;
    private TextView noPostText, poststitle;
    /**
     * Set false by the scroll listener just before it calls loadPosts, and set back to true at the
     * end of every loadPosts result, so a burst of scroll events sends at most one page request at
     * a time.
     */
    private boolean canLoadMore = true;
    /**
     * One-based page number sent to getPosts. loadPosts advances it after a full page and sets it
     * to 0 after a short one, which the scroll listener reads as no more pages; refresh and a
     * country change set it back to 1.
     */
    private int pageNumber = 1;
    /**
     * Store id chosen in the country dialog or returned with the latest page of posts; once
     * non-empty it overrides storeId in loadPosts and selects the country button label in
     * loadStoredCountries.
     */
    private String countryCode = "";
    /**
     * Written on toggleFollow's background thread and read on the UI thread after the reply; it is
     * also sent to the login screen as "followStatus", and is null until the first toggle.
     */
    private String followLabel;
    private DatabaseHelper database;
    private UserDetails userDetails;
    /**
     * Raw list of Stores objects, filled from the database or by loadStores; the country dialog
     * lists its names in this same order, so a dialog row index is also an index into this list.
     */
    private ArrayList stores = new ArrayList();
    private LoadingDialog countryDialog;
    /**
     * Index in stores of the entry whose id equals countryCode; stays 0 when no entry matches.
     */
    private int storeIndex = 0;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True only on a visit that finds the "tips_how_to_post" preference still true; onDestroy
     * reads it to open ArticleCommunity.
     */
    public boolean showTips = false;

    private TextView followerstxt, posttxt, articletxt;
    private ImageView settingImage;
    private FrameLayout framelayout;
    private String pendingText = "";
    private String extraText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_following);
        context = this;

        database = new DatabaseHelper(context);
        // The helper may already be open, so it is opened only when needed.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        // A non-empty "uniqId" extra marks the matching stored notification as read.
        if (getIntent().hasExtra("uniqId")) {
            String REF_ID = getIntent().getStringExtra("uniqId");
            if (REF_ID != null && !REF_ID.isEmpty())
                database.markNotificationRead(REF_ID);
        }
        // userId comes from the stored user first; the notification branch below may replace it
        // with the intent's value.
        userDetails = database.getUserDetails();
        if (userDetails != null)
            userId = userDetails.getUuID();

        // The preference is cleared as soon as it is read, so the tips open after only one visit.
        if (PrefsManager.getInstance(context).getBooleanWithDefault("tips_how_to_post", true)) {
            showTips = true;
            PrefsManager.getInstance(context).setFlag("tips_how_to_post", false);
        }
        // Defaults to "All"; loadPosts turns "All" into an empty string before sending it.
        language = PrefsManager.getInstance(context).getStringWithDefault("community_lang_selected", "All");

        // Notification path: every group field comes from the intent, isFollow is forced to "2" so
        // the follow button stays hidden, and notificationPostId is set so the first page can
        // redirect to the notified post.
        if (getIntent().hasExtra("userId") && getIntent().getStringExtra("userId") != null) {
            userId = getIntent().getStringExtra("userId");
            groupId = getIntent().getStringExtra("groupId");
            storeId = getIntent().getStringExtra("sid");
            language = getIntent().getStringExtra("language");
            title = getIntent().getStringExtra("title");
            follows = getIntent().getStringExtra("follows");
            postCount = getIntent().getStringExtra("post");
            postId = getIntent().getStringExtra("postId");
            followType = getIntent().getStringExtra("followType");
            isFollow = "2";
            notificationPostId = postId;
            database.refreshFollowState();
        } else {
            follows = getIntent().getStringExtra("follows");
            postCount = getIntent().getStringExtra("post");
            groupId = getIntent().getStringExtra("groupId");
            title = getIntent().getStringExtra("title");
            isFollow = getIntent().getStringExtra("isFollow");
            followType = getIntent().getStringExtra("type");
        }

        setStatusBar(R.color.followingStatusColor);

        recyclerView = (RecyclerView) findViewById(R.id.article_following_list);
        // Two vertical spans; loadPosts gives the adapter half the list's width as the column
        // width.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The listener is attached before the first load so that scrolling works as soon as the
        // first page is shown.
        setupScrollListener();

        followerstxt = (TextView) findViewById(R.id.followerstxt);
        posttxt = (TextView) findViewById(R.id.posttxt);
        articletxt = (TextView) findViewById(R.id.article_following_text);
        followButton = (Button) findViewById(R.id.buttonfollow);
        poststitle = (TextView) findViewById(R.id.posttitle);
        framelayout = (FrameLayout) findViewById(R.id.framelayout_article);
        countryButton = (Button) findViewById(R.id.article_countrybutton);

        // Counts are shown exactly as passed in the intent, so a missing extra shows as "null
        // Followers".
        followerstxt.setText(follows + " Followers");
        posttxt.setText(postCount + " Posts");
        articletxt.setText(title);
        poststitle.setText(title);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.community_post_refresh_layout);

        settingImage = (ImageView) findViewById(R.id.following_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.post_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        progressDialog = new LoadingDialog(this);

        noPostText = (TextView) findViewById(R.id.article_nopost);

        // Loads the first page, since pageNumber starts at 1.
        loadPosts();

        // The dialog is rebuilt from stores on every click, so it lists whatever
        // loadStoredCountries or loadStores has put there by then, and it is empty before they
        // run.
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PostListingActivity.this, R.style.Theme_pdfPreview);
                builder.setTitle("Select Country");
                ArrayList strings = new ArrayList();
                for (int i = 0; i < stores.size(); i++) {
                    strings.add(((Stores) stores.get(i)).getStore_name());
                }

                builder.setAdapter(new ArrayAdapter<String>(PostListingActivity.this, android.R.layout.simple_list_item_1, strings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = ((Stores) stores.get(which)).getStore_name();

                        // countryCode must be set before callUpdateCountry starts, because its
                        // background task sends it; once the server replies, page 1 is reloaded
                        // with this store.
                        countryCode = ((Stores) stores.get(which)).getStore_id();
                        callUpdateCountry();
                        storeId = countryCode;
                        countryButton.setText(title);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // With no stored fbId the user goes to the login screen with request code 57, and
        // onActivityResult toggles the follow after it returns. Otherwise the follow is toggled at
        // once, result 55 is set for the caller, and the "communitychange" flag is raised.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fbId = PrefsManager.getInstance(PostListingActivity.this).getStringOrEmpty("fbId");
                if (fbId == null || fbId.equals("")) {
                    Intent follow_intent = new Intent(context, FollowingLoginActivity.class);
                    follow_intent.putExtra("grpId", groupId);
                    follow_intent.putExtra("type", followType);
                    follow_intent.putExtra("followStatus", followLabel);
                    startActivityForResult(follow_intent, 57);
                } else {
                    toggleFollow(groupId, followType);
                    setResult(55);
                    PrefsManager.getInstance(context).setFlag("communitychange", true);
                }
            }
        });
        // Maps isFollow to the button label and visibility; onActivityResult repeats the same
        // mapping for request code 58.
        if (isFollow.equals("0")) {
            followButton.setText("Follow");
            followButton.setVisibility(View.VISIBLE);
        } else if (isFollow.equals("1")) {
            followButton.setText("UnFollow");
            followButton.setVisibility(View.INVISIBLE);
        } else if (isFollow.equals("2")) {
            followButton.setVisibility(View.INVISIBLE);
        }
        // The settings screen returns its follow state as "settingisFollow" under request code 58.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingIntent = new Intent(context, PostSettingActivity.class);
                settingIntent.putExtra("groupId", groupId);
                settingIntent.putExtra("type", followType);
                settingIntent.putExtra("isFollow", isFollow);
                startActivityForResult(settingIntent, 58);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reloads only when the first span's first visible item is adapter position 0 and the
        // device is online; pageNumber goes back to 1 and the spinner is shown, which makes
        // loadPosts replace the list and scroll to the top. In every other case the spinner is
        // stopped.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // One position is returned per span; only the first span's position is used.
                int pos[] = layoutManager.findFirstVisibleItemPositions(null);
                // Null when no holder is laid out at that position, such as in an empty grid, and
                // then the spinner is simply stopped.
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForPosition(pos[0]);

                if (vh != null) {
                    int viewPos = vh.getAdapterPosition();
                    if (layoutManager.getItemCount() > 0 && viewPos == 0) {
                        if (CommonUtils.isMobileOrWifiConnected(PostListingActivity.this)) {
                            pageNumber = 1;
                            swipeRefresh.setRefreshing(true);
                            loadPosts();
                        } else {
                            swipeRefresh.setRefreshing(false);
                            showSnackbar(getResources().getString(R.string.check_your_internet));
                        }
                    } else {
                        swipeRefresh.setRefreshing(false);
                        showSnackbar(getResources().getString(R.string.check_your_internet));
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onPostLinkClick(String articleId, String imageName, String articleName) {
    }

    @Override
    public void onOpenArticle(Context context, GetArticle articlesList, String articleImage, String postId, String grpId, String uId) {
    }

    @Override
    public void onArticleReady(GetArticle article) {
        Intent intent = new Intent(this, MainActivity1.class);
        intent.putExtra("article", article);
        intent.putExtra("position", 0);
        intent.putExtra("from", "shared_articles");

        // A unique action keeps two launches from comparing equal under Intent.filterEquals.
        intent.setAction("" + System.currentTimeMillis());
        startActivity(intent);
    }

    @Override
    public void onProfileClick(String topUserId, String isLike) {
        Intent intent1 = new Intent(context, CommunityUserPostsActivity.class);
        intent1.putExtra("topUserId", topUserId);
        intent1.putExtra("isLike", isLike);
        startActivity(intent1);
    }

    @Override
    public void onIssueClick(String magId, String issueId, String value) {
        // Only constructs the loader and keeps no reference to it; this activity is passed as the
        // first argument and also implements ArticleLoader.ArticleListener.
        new ArticleLoader(this, magId, issueId, value);
    }

    @Override
    public void onLoginRequired() {
        Intent follow_intent = new Intent(context, FollowingLoginActivity.class);
        follow_intent.putExtra("grpId", groupId);
        follow_intent.putExtra("type", followType);
        follow_intent.putExtra("followStatus", followLabel);
        // Uses request code 58, so the result goes through the settings branch of onActivityResult
        // and changes the follow state only when the returned intent is non-null.
        startActivityForResult(follow_intent, 58);
    }

    @Override
    public void onArticleFailed() {
        showSnackbar(getResources().getString(R.string.net_toast_article));
    }

    @Override
    public void onLikeChanged(String value, String postUserId, String postId, String postTitle) {
        // Sends the like action and ignores the reply apart from dismissing the dialog; the list
        // is not reloaded. The value and post fields are passed through unchanged.
        new AsyncTask<String, Void, UserAction>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            protected com.evrorex.mynewstand.models.UserAction doInBackground(String... params) {
                // Starts as an empty UserAction, so onPostExecute receives that object when the
                // request throws.
                com.evrorex.mynewstand.models.UserAction o = new com.evrorex.mynewstand.models.UserAction();
                try {
                    ApiServices service = ApiClientFactory.createCommunityApi3();

                    if (!database.getDatabase().isOpen())
                        database.open();
                    userDetails = database.getUserDetails();
                    // Cleared first so that a missing stored user sends an empty id. storeId is
                    // refreshed from the same record as a side effect.
                    userId = "";
                    if (userDetails != null) {
                        userId = userDetails.getUuID();
                        storeId = userDetails.getStoreID();
                    }
                    o = service.usrAction(userId, value, postUserId, postId, postTitle).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return o;
            }

            protected void onPostExecute(UserAction o) {
                super.onPostExecute(o);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes are logged for every returned result.
        Log.v("requestCode ", String.valueOf(requestCode));
        Log.v("requestCode resultCode", String.valueOf(resultCode));

        // Code 57 comes only from the follow button's login path. The user is reloaded so the
        // request carries the new userId and followType. It is sent only when the login screen
        // stored an fbId, the same test the follow button makes.
        if (requestCode == 57) {
            database = new DatabaseHelper(context);
            if (!database.getDatabase().isOpen())
                database.open();
            userDetails = database.getUserDetails();
            if (userDetails != null) {
                userId = userDetails.getUuID();
                storeId = userDetails.getStoreID();
            }
            if (!PrefsManager.getInstance(context).getStringOrEmpty("fbId").isEmpty())
                toggleFollow(groupId, followType);
        } else if (requestCode == 58 && data != null) {
            String settingFollow = data.getStringExtra("settingisFollow");
            isFollow = settingFollow;
            if (isFollow.equals("0")) {
                followButton.setText("Follow");
                followButton.setVisibility(View.VISIBLE);
            } else if (isFollow.equals("1")) {
                followButton.setText("UnFollow");
                followButton.setVisibility(View.INVISIBLE);
            } else if (isFollow.equals("2")) {
                followButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupScrollListener() {
        // Triggers the next page when the visible child count plus the first span's first visible
        // position reaches the total item count. For example, with 30 items, 10 children and first
        // visible position 20, 10 + 20 >= 30 starts a load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems[] = layoutManager.findFirstVisibleItemPositions(null);
                int pastVisibleItem = 0;
                if (pastVisibleItems != null && pastVisibleItems.length > 0) {
                    pastVisibleItem = pastVisibleItems[0];
                }
                if (canLoadMore) {
                    // A pageNumber of 0 means the last page was short, so no further request is
                    // made.
                    if (pageNumber != 0) {
                        if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                            // Cleared before the call so that scroll events arriving before the
                            // reply do not request the same page again.
                            canLoadMore = false;
                            loadPosts();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Opens ArticleCommunity with the given extras when this screen is destroyed on the visit
        // that consumed the tips preference.
        if (showTips) {
            Intent inte = new Intent(this, ArticleCommunity.class);
            inte.putExtra("x", -1);
            inte.putExtra("y", -1);
            inte.putExtra("i", 4);
            startActivity(inte);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Takes a color resource id; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
     * setStatusBarColor to take effect.
     */
    private void setStatusBar(int colorPrimaryDarkApp) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(colorPrimaryDarkApp));
    }

    @Override
    public void onShareClick(Drawable bitmap, final PostModels.Post post) {
        // The drawable is the card's image; the post's image path, ids, type and title are passed
        // on to build the shared text.
        shareArticle(bitmap, post.getImage(), post.getIssid(),
                post.getMagid(), post.getPosttype(), post.getPostid(), post.getTitle());
    }

    @Override
    public void onLikesCountClick(String postId) {
        if (userDetails != null)
            userId = userDetails.getUuID();
        Intent intentGetLikes = new Intent(this, GetLikesActivity.class);
        // The "postUserId" extra carries the post id passed in.
        intentGetLikes.putExtra("postUserId", postId);
        intentGetLikes.putExtra("grpName", title);
        intentGetLikes.putExtra("userId", userId);
        intentGetLikes.putExtra("grpId", groupId);
        startActivity(intentGetLikes);
    }

    /**
     * Writes today's date, in dd-MM-yyyy form, to "country_date" when the stored date differs;
     * loadStoredCountries runs in both branches.
     */
    public void loadStoresDaily() {
        @SuppressLint("SimpleDateFormat")
        String currentDateString = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String storedDate = PrefsManager.getInstance(context).getStringWithDefault("country_date", "");

        if (storedDate.equals("") || !storedDate.equals(currentDateString)) {
            loadStoredCountries();
            PrefsManager.getInstance(context).putString("country_date", currentDateString);
        } else {
            loadStoredCountries();
        }
    }

    /**
     * For isFollow "0", sends "1" and prepares the label UnFollow; for "1", sends "2" and prepares
     * Follow. Any other value sends nothing, returns null and changes nothing. Button visibility
     * is never changed here. The groupId parameter shadows the field.
     */
    public void toggleFollow(final String groupId, final String type) {
        new AsyncTask<String, Void, UserFollow>() {
            // Kept on the task so that the new state is applied only after a successful reply.
            private String newIsFollow;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected UserFollow doInBackground(String... params) {
                UserFollow userFollow = null;
                try {
                    ApiServices server = ApiClientFactory.createCommunityApi3();
                    // isFollow changes only on a "Success" reply, together with the button label.
                    if (isFollow.equals("0")) {
                        newIsFollow = "1";
                        userFollow = server.usrFollow(groupId, userId, type, "1").execute().body();

                        followLabel = "UnFollow";
                    } else if (isFollow.equals("1")) {
                        newIsFollow = "0";
                        userFollow = server.usrFollow(groupId, userId, type, "2").execute().body();
                        followLabel = "Follow";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userFollow;
            }

            @Override
            protected void onPostExecute(UserFollow object) {
                super.onPostExecute(object);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Case-sensitive match; a null reply, a thrown request or any other status leaves
                // isFollow and the label as they were.
                if (object != null && object.getStatus() != null && object.getStatus().equals("Success")) {
                    isFollow = newIsFollow;
                    followButton.setText(followLabel);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showSnackbar(String toastMsg) {
        // Anchored on the coordinatorLayout view; the OK action has an empty listener, and
        // clicking an action dismisses the snackbar.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.coordinatorLayout), toastMsg, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        // The message view is found by the snackbar_text id taken from another library's resource
        // class, then given fill gravity and yellow text.
        TextView textView = (TextView) sbView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void loadStores() {
        // Clears stores on the UI thread, then replaces it with the API response, appends an "All
        // Countries" entry with id "0" and sorts it with Collections.sort, which needs Stores to
        // be Comparable. The result is saved to the database on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                stores.clear();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ApiServices apis = ApiClientFactory.createMagServicesApi2();
                    ArrayList body = (ArrayList) apis.getStores().execute().body();
                    // On a null body the list stays empty and onPostExecute saves an empty list.
                    if (body == null)
                        return null;
                    stores = body;
                    Stores store = new Stores();
                    store.setStore_id("0");
                    store.setStore_name("All Countries");
                    store.setCountry_code("All Countries");
                    store.setFlag("");
                    // The extra entry lets the user select every country, using store id "0", the
                    // same value storeId starts with.
                    stores.add(store);

                    if (stores != null && stores.size() > 0)
                        Collections.sort(stores);

                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void success) {
                DatabaseHelper database = new DatabaseHelper(context);
                database.open();
                database.saveStores(stores);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void callUpdateCountry() {
        // Shows its own non-cancelable dialog, separate from progressDialog, while userId, groupId
        // and countryCode are sent.
        new AsyncTask<Void, Void, UpdateCountry>() {
            @Override
            protected void onPreExecute() {
                countryDialog = new LoadingDialog(PostListingActivity.this);
                countryDialog.setCancelable(false);
                countryDialog.show();
            }

            @Override
            protected UpdateCountry doInBackground(Void... params) {
                UpdateCountry country = null;
                try {
                    ApiServices services = ApiClientFactory.createCommunityApi3();
                    country = services.updateCountry(userId, groupId, countryCode)
                            .execute()
                            .body();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                return country;
            }

            @Override
            protected void onPostExecute(UpdateCountry object) {
                if (countryDialog != null && countryDialog.isShowing())
                    countryDialog.dismiss();
                // Any non-null reply counts as accepted. Turning on the refresh spinner makes
                // loadPosts' result take the replace-and-scroll-to-top branch instead of the
                // next-page branch.
                if (object != null) {
                    pageNumber = 1;
                    swipeRefresh.setRefreshing(true);
                    loadPosts();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Acts only while stores is empty. It fills the list from the database, selects the entry
     * whose id matches countryCode and shows its name on the country button; an empty table falls
     * back to loadStores, which does not set the button text. For example, stores ["All Countries"
     * id "0", a store with id "12"] and countryCode "12" give storeIndex 1.
     */
    public void loadStoredCountries() {

        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        if (stores == null || stores.size() == 0) {
            stores = new ArrayList();
            stores.addAll(database.getStores());
            if (stores.size() > 0) {
                for (int i = 0; i < stores.size(); i++) {
                    if (countryCode.equals(((Stores) stores.get(i)).getStore_id()))
                        storeIndex = i;
                }
                countryButton.setText(((Stores) stores.get(storeIndex)).getStore_name());
            } else {
                loadStores();
            }
        }
    }

    public void loadPosts() {

        // The request runs in the background. The result is applied on the UI thread, which
        // creates the adapter for the first page, replaces its posts for later pages, or shows the
        // empty-state text.
        new AsyncTask<String, Void, PostModels>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected PostModels doInBackground(String... params) {
                PostModels posts = null;
                try {
                    if (!database.getDatabase().isOpen())
                        database.open();
                    // The stored user is read again on every load, so a login done in another
                    // screen is picked up; a null id becomes an empty string.
                    userDetails = database.getUserDetails();
                    if (userDetails != null)
                        userId = userDetails.getUuID();

                    if (userId == null) {
                        userId = "";
                    }

                    if (countryCode.length() > 0) {
                        storeId = countryCode;
                    }

                    // Overwrites the field itself, so every later call also sends the empty
                    // string.
                    if (language.equals("All"))
                        language = "";

                    ApiServices getPosts = ApiClientFactory.createCommunityApi3();
                    posts = getPosts.getPosts(
                            userId,
                            groupId,
                            storeId,
                            language,
                            String.valueOf(pageNumber)).execute().body();
                    // A full page of 30 posts means more may follow; 0 stops paging
                    if (posts.getPost().size() == 30)
                        pageNumber += 1;
                    else
                        pageNumber = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return posts;
            }

            protected void onPostExecute(PostModels posts) {
                super.onPostExecute(posts);
                // A null result, from a failed request or an exception, skips all list changes but
                // still reaches the reset steps at the end.
                if (posts != null) {
                    noPostText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The server's country becomes countryCode, so later pages use it as storeId
                    // and loadStoredCountries shows its name.
                    countryCode = posts.getCountry();
                    if (posts.getPost().size() > 0) {
                        // The adapter is created only once; later results, whether refreshes or
                        // further pages, go through replacePosts.
                        if (recyclerView.getAdapter() == null) {
                            // Half the list width is the column width for the two spans.
                            postAdapter = new PostAdapter(context, posts.getPost(), PostListingActivity.this, recyclerView.getWidth() / 2);
                            recyclerView.setAdapter(postAdapter);
                            // Runs only on the page that creates the adapter: when the notified
                            // post is not first in the list, its own screen is opened with the
                            // group details.
                            if (notificationPostId.length() > 1 && !posts.getPost().get(0).getPostid().equals(notificationPostId)) {
                                Intent notificationInt = new Intent(PostListingActivity.this, PostNotificationActivity.class);
                                notificationInt.putExtra("notificationPostId", notificationPostId);
                                notificationInt.putExtra("follow", follows);
                                notificationInt.putExtra("title", title);
                                notificationInt.putExtra("userId", userId);
                                notificationInt.putExtra("typeValue", followType);
                                notificationInt.putExtra("groupId", groupId);
                                notificationInt.putExtra("isFollow", isFollow);
                                startActivity(notificationInt);
                            }
                            // Countries are loaded only after countryCode has been set from the
                            // first reply, so the button shows the right store.
                            loadStoresDaily();
                        } else {
                            if (swipeRefresh.isRefreshing()) {
                                // The flag is true while the refresh spinner is showing, which
                                // covers a pull-to-refresh and a country change, and false for a
                                // scroll-triggered page.
                                postAdapter.replacePosts(posts.getPost(), true);
                                recyclerView.scrollToPosition(0);
                            } else {
                                postAdapter.replacePosts(posts.getPost(), false);
                            }
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noPostText.setVisibility(View.VISIBLE);
                        loadStoresDaily();
                        noPostText.setText("No post available ");
                    }
                }
                // Runs for every outcome, so a failed request can be retried by scrolling again.
                canLoadMore = true;
                swipeRefresh.setRefreshing(false);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Post type "2" gets a link built from the magazine id; any other type gets a link built from
     * the magazine, issue and post ids. Both get the user id as a query parameter when it is
     * non-empty and not "0". The image is then written to a file and shared together with the
     * text.
     */
    public void shareArticle(final Drawable bitmap, String image, final String issueId, final String mag_id, final String postType, final String postId, final String shareTitle) {
        String sharePath = image;

        // Spaces in the image path are encoded as %20; the result is passed to the task as its
        // first parameter.
        String sharePath_new = sharePath.replaceAll(" ", "%20");

        String downloadLink;
        final String shareText;
        if (postType.equalsIgnoreCase("2")) {
            downloadLink = "http://www.readora.example/share/mag/" + mag_id + "?mg_pf=android_readora";

            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() &&
                    !userDetails.getUserID().equalsIgnoreCase("0")) {
                downloadLink += "&utm_ID=" + userDetails.getUserID();
            }

            shareText = shareTitle + " Read more on Readora Community: " + getString(R.string.app_name) + " " + downloadLink;
        } else {
            downloadLink = "http://www.readora.example/articles/" + mag_id + "/" + issueId + "/" + postId + "?mg_pf=android_readora";
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                    && !userDetails.getUserID().equalsIgnoreCase("0"))
                downloadLink += "&utm_ID=" + userDetails.getUserID();
            shareText = shareTitle + " Read more on Readora Community: " + getString(R.string.app_name) + " " + downloadLink;
        }

        new AsyncTask<String, Void, IssueSharingProperty>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected IssueSharingProperty doInBackground(String... params) {
                // Writes the card drawable as a JPEG at quality 80 to temp.jpg in a hidden folder
                // of the app's external files directory, replacing any earlier file.
                String root = getExternalFilesDir(null).toString();
                File myDir = new File(root + "/.ReadoraShare");
                myDir.mkdirs();
                String fname = "temp.jpg";
                File file = new File(myDir, fname);
                if (file.exists()) file.delete();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The cast throws for a drawable that is not a BitmapDrawable; the exception
                    // is printed and the share goes ahead with the file as written.
                    Bitmap bmp = ((BitmapDrawable) bitmap).getBitmap();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                IssueSharingProperty issueSharingProperty = new IssueSharingProperty();
                // The authority is the package name plus ".provider", which must match a
                // FileProvider declared by the app, or getUriForFile throws.
                issueSharingProperty.setScreenShotUri(FileProvider.getUriForFile(PostListingActivity.this,
                        getPackageName() + ".provider", file));
                // params[1] is shareText, the second value passed to executeOnExecutor.
                issueSharingProperty.setShareUrl(params[1]);

                return issueSharingProperty;
            }

            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            protected void onPostExecute(IssueSharingProperty issueSharingProperty) {
                super.onPostExecute(issueSharingProperty);
                issueSharingProperty.getShareBy();
                // The text built before the task started is shared together with the screenshot's
                // content URI.
                launchShare(shareText, issueSharingProperty.getScreenShotUri());

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sharePath_new, shareText);
    }

    private void launchShare(String shareText, Uri screenShotUri) {
        try {
            // Sends the text and the image stream through the system chooser, then reports the
            // share with fixed Platform, Type and OS values. If starting the chooser throws, the
            // tracking call is skipped.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.read) + "  on " + getString(R.string.app_name));
            share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(screenShotUri.toString()));
            startActivity(Intent.createChooser(share, "Share image"));
            HashMap<String, String> params = new HashMap<>();
            params.put("Platform", "More");
            params.put("Type", "Magazine");
            params.put("OS", "Android");
            CommonUtils.trackShare(getApplicationContext(), params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
