/*
 * Shows the push notifications stored in the local database and opens the screen each one points
 * to when tapped. onCreate calls setupActivity, which builds the broadcast receiver and its
 * filter, binds the views, prepares swipe-to-delete and starts loadNotifications("0"). That load
 * runs on a background thread, creates the shared DatabaseHelper on first use, purges expired rows
 * and sorts the rest newest first, then fills the adapter back on the UI thread. While the screen
 * is resumed, each "com.evrorex.pushreceived" broadcast reloads the list. A tap is dispatched by
 * its type code. Type "-1" payloads are deep-link URIs routed by handleDeepLink, which either
 * starts another activity or finishes with a result code for the caller.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.AppConfigModel;
import com.evrorex.mynewstand.models.DetailArticleModel;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.PushNotificationModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.mynewstand.search.SearchNewActivity;
import com.evrorex.mynewstand.trendingclips.ClipProfileActivity;
import com.evrorex.mynewstand.trendingclips.HashTagDetailsActivity;
import com.evrorex.mynewstand.trendingclips.TrendingClipsReaderActivity;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.tasks.AppConfigParser;
import app.tasks.ArticleLoader;

import parsing.HtmlParser;

import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import app.adapters.PushNotificationAdapter;

public class NotificationCenterActivity extends AppCompatActivity implements View.OnClickListener, PushNotificationAdapter.NotificationClickListener, ArticleLoader.ArticleListener {
    private PushNotificationAdapter pushAdapter;
    private RecyclerView pushRecyclerView;
    /**
     * Shared by the swipe drawing in setupSwipeDelete; its color is set again before each draw.
     */
    private Paint paint = new Paint();
    /**
     * Created lazily inside the first loadNotifications background run, under a lock on the
     * activity. Swipe delete and markNotificationRead rely on it already being set, which the load
     * started from setupActivity provides.
     */
    private DatabaseHelper instance;
    /**
     * Built in setupSwipeDelete but attached to the list only when the first non-empty load
     * creates the adapter.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * The receiver and its filter are built in setupActivity; onResume registers the receiver only
     * when both exist.
     */
    private PushNotificationReceiver pushNotificationReceiver;
    private IntentFilter pushNotificationFilter;
    /**
     * Created in onCreate after setupActivity, so every caller checks it for null before showing
     * or dismissing it.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout contentLayout;
    private RelativeLayout failureLayout;
    /**
     * Faded in by showLoading and faded out, then hidden, by fadeInContent.
     */
    private MProgress progress;


    /**
     * Needs at least four payload fields in order: category id, category name, message and a
     * numeric flag.
     */
    private void openCategoryFromPush(String[] data) {
        String categoryid = data[0];
        String categoryname = data[1];
        String message = data[2];
        String flag = data[3];
        Intent categoryIntent = new Intent(NotificationCenterActivity.this, MagazineCategoryActivity.class);
        categoryIntent.putExtra("categoryname", categoryname);
        categoryIntent.putExtra("categoryid", categoryid);
        // Integer.parseInt throws NumberFormatException on a non-numeric flag. For example, the
        // payload "12@@#Sports@@#Hello@@#2" passes flag 2.
        categoryIntent.putExtra("flag", Integer.parseInt(flag));
        categoryIntent.putExtra("message", message);
        startActivity(categoryIntent);
    }


    /**
     * A null url opens nothing.
     */
    public void openExternalBrowser(String url) {
        if (url != null) {
            if (!url.startsWith("http") && !url.startsWith("https"))
                url = "http://" + url;
            final Intent newsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(newsIntent);
        }
    }

    /**
     * Needs six payload fields: thumbnail, added date, source name, url, source id and message.
     * They are wrapped in a one-article NewsLiveModel, so the detail screen opens at tapped
     * position 0.
     */
    private void openNewsFromPush(String[] data) {
        String thumb = data[0];
        String addeddate = data[1];
        String srcname = data[2];
        String url = data[3];
        String src_id = data[4];
        String msg=data[5];
        Intent openNewsActivity = new Intent(NotificationCenterActivity.this, DetailedNewsActivity.class);
        NewsLiveModel newsLiveModel = new NewsLiveModel();
        ArrayList<NewsLiveModel.Article> articles = new ArrayList<NewsLiveModel.Article>();
        NewsLiveModel.Article article = newsLiveModel.new Article();
        article.setThumb(thumb);
        article.setAddeddate(addeddate);
        article.setSrcname(srcname);
        article.setUrl(url);
        article.setSrc_id(src_id);
        articles.add(article);
        newsLiveModel.setArticles(articles);
        openNewsActivity.putExtra("newsModel", newsLiveModel);
        openNewsActivity.putExtra("tappedPosition", 0);
        openNewsActivity.putExtra("categoryId", "");
        // The extras other than the article match openNewsDetail; only "msg" is added here.
        openNewsActivity.putExtra("loadedCount", -1);
        openNewsActivity.putExtra("fragmentPosition", 1);
        openNewsActivity.putExtra("language", "en");
        openNewsActivity.putExtra("msg",msg);
        startActivity(openNewsActivity);
    }

    /**
     * Reads ten payload fields at fixed indices 0 to 9. A payload with fewer fields throws
     * ArrayIndexOutOfBoundsException before any intent is built.
     */
    private void openPostFromPush(String[] data) {
        String userid = data[0];
        String groupid = data[1];
        String sid = data[2];
        String language = data[3];
        String post_msg = data[4];
        String follows = data[5];
        String title = data[6];
        String postid = data[7];
        String followtype = data[8];
        String isfollow = data[9];

        Intent postListingActivityIntent = new Intent(NotificationCenterActivity.this, PostListingActivity.class);
        postListingActivityIntent.putExtra("userId", userid);
        postListingActivityIntent.putExtra("groupId", groupid);
        postListingActivityIntent.putExtra("sid", sid);
        postListingActivityIntent.putExtra("language", language);
        postListingActivityIntent.putExtra("post", post_msg);
        postListingActivityIntent.putExtra("follows", follows);
        postListingActivityIntent.putExtra("title", title);
        postListingActivityIntent.putExtra("postId", postid);
        postListingActivityIntent.putExtra("followType", followtype);
        postListingActivityIntent.putExtra("isFollow", isfollow);
        startActivity(postListingActivityIntent);
    }

    /**
     * Skipped while the activity is finishing. Otherwise the list fades to full opacity while the
     * progress view fades out, and the progress view is set to GONE once its fade ends so it no
     * longer takes up layout space.
     */
    private void fadeInContent() {
        if (!isFinishing()) {
            contentLayout.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            if (progress != null)
                progress.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progress.setVisibility(View.GONE);
                    }
                });
        }
    }

    /**
     * Opens the settings screen on its notification tab.
     */
    private void openNotificationSettings() {
        Intent notificationSettingIntent = new Intent(this, SettingsActivity.class);
        notificationSettingIntent.putExtra("displayTab", "notification");
        startActivity(notificationSettingIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Stores the read state by uniqId first, then redraws only the row at position, so the adapter
     * shows the stored state without a full reload.
     */
    private void markNotificationRead(int position, String uniqId) {
        instance.markNotificationRead(uniqId);
        pushAdapter.refreshItem(position);
    }

    /**
     * Any exception while parsing or routing is caught and falls back to SplashActivity plus
     * finish. A null host or too few path segments for a route both end there.
     */
    private void handleDeepLink(String mag_url) {
        try {
            Uri uri = Uri.parse(mag_url);
            if (uri != null) {
                String mid, category, pNo, publishname;
                String host = uri.getHost();
                // Host names are compared case-insensitively. A "magazine" link carries its ids in
                // query parameters (mid, issueId, pNo), not in the path.
                if (host.equalsIgnoreCase("magazine")) {
                    mid = uri.getQueryParameter("mid");
                    String issueId = uri.getQueryParameter("issueId");
                    pNo = uri.getQueryParameter("pNo");
                    openIssue(mid, issueId, pNo);

                } else if (host.equalsIgnoreCase("catergory")) {
                    mid = uri.getQueryParameter("mid");
                    category = uri.getQueryParameter("catName");
                    openCategoryPage(mid, category);

                } else if (host.equalsIgnoreCase("www.evrorex.com")) {
                    // Links on the site host are routed by the first path segment, compared
                    // case-insensitively. Most branches then read fixed later segments, so a short
                    // path throws and ends in the splash fallback.
                    List<String> segment = uri.getPathSegments();
                    if (segment != null && segment.size() > 0) {
                        if (segment.get(0).equalsIgnoreCase("articles")) {
                            // Needs four segments: "articles" followed by the three ids passed to
                            // ArticleLoader.
                            openArticle(segment.get(1), segment.get(2), segment.get(3));
                        } else if (segment.get(0).equalsIgnoreCase("news")) {
                            // Everything after the publisher segment is joined back with "/". For
                            // example, the path /news/pub/a/b gives publishname "pub" and slug
                            // "a/b", and the article is fetched by the key "pub/a/b". With only
                            // two segments, the slug is empty and the key is "pub/".
                            publishname = segment.get(1);
                            String slug = "";
                            for (int i = 2; i < segment.size(); i++) {
                                if (i != 2)
                                    slug = slug + "/";
                                slug = slug + segment.get(i);

                            }
                            fetchArticleAndOpen(publishname + "/" + slug, publishname, slug);
                        } else if (segment.get(0).equalsIgnoreCase("search")) {
                            String keyword = segment.get(1);
                            keyword = keyword.trim();
                            Intent keywordIntent = new Intent(NotificationCenterActivity.this, SearchNewActivity.class);
                            keywordIntent.putExtra("selectedTopic", keyword);
                            // setFlags replaces any earlier flags and addFlags then keeps
                            // NO_ANIMATION, so this order yields both flags. CLEAR_TOP closes
                            // anything above an existing search screen in the task.
                            keywordIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            keywordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(keywordIntent);

                        } else if (segment.get(0).equalsIgnoreCase("family_sharing")) {
                            Intent familyShareIntent = new Intent(this, SettingsActivity.class);
                            familyShareIntent.putExtra("displayTab", "familyShare");
                            familyShareIntent.putExtra("hasToStartPreviousActivity", true);
                            startActivity(familyShareIntent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else if (segment.get(0).equalsIgnoreCase("internalbrowser")) {
                            // The target url is read from the "url" query parameter, not from the
                            // path.
                            String linkUrl = uri.getQueryParameter("url");
                            openInternalBrowser(linkUrl);
                        } else if (segment.get(0).equalsIgnoreCase("externalbrowser")) {
                            String linkUrl = uri.getQueryParameter("url");

                            openExternalBrowser(linkUrl);
                        } else if (segment.get(0).equalsIgnoreCase("magazineHomePage")) {
                            // Result codes 125, 127 and 128 tell the calling activity which home
                            // page to show; each finishes with the reverse transition.
                            setResult(125, new Intent());
                            finish();
                            NotificationCenterActivity.this.overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (segment.get(0).equalsIgnoreCase("articleHomePage")) {
                            setResult(127, new Intent());
                            finish();
                            NotificationCenterActivity.this.overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (segment.get(0).equalsIgnoreCase("srzHomePage")) {
                            setResult(128, new Intent());
                            finish();
                            NotificationCenterActivity.this.overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                        } else if (segment.get(0).equalsIgnoreCase("category")) {
                            openCategoryPage(segment.get(1), segment.get(2));
                        } else if (segment.get(0).equalsIgnoreCase("magazineSubscriptionPage")) {
                            // Segments 1 and 2 are the magazine id and the issue id.
                            openIssuePage(segment.get(1), segment.get(2));
                        } else if (segment.get(0).equalsIgnoreCase("articleCategorypage")) {
                            // Does not start an activity; it finishes with result 129 and the
                            // category id.
                            openArticleCategory(segment.get(1));
                        } else if (segment.get(0).equalsIgnoreCase("gold")) {
                            // Both values are read only when at least three segments exist;
                            // otherwise empty strings are passed.
                            String goldType = "", catid = "";
                            if (segment.size() > 2) {
                                goldType = segment.get(1);
                                catid = segment.get(2);
                            }
                            checkAppConfig(goldType, catid);
                        } else if (segment.get(0).equalsIgnoreCase("coupon")) {
                            // The coupon id segment is optional, and an empty string is passed
                            // when it is absent.
                            String couponId = segment.size() > 1 ? segment.get(1) : "";
                            openCoupon(couponId);
                        } else if (segment.get(0).equalsIgnoreCase("offer")) {
                            // Segment 2 is the category name and segment 1 the id, matching
                            // openMagazineCategory's name-then-id order.
                            openMagazineCategory(segment.get(2), segment.get(1));
                        }else if(segment.get(0).equalsIgnoreCase("library"))
                            openLibrary(segment.get(1),segment.get(2),segment.get(3));
                        else if(segment.get(0).equalsIgnoreCase("relatedkeywords"))
                            openRelatedTopic(segment.get(1),segment.get(2));
                        else {
                            // Reached for any unmatched first segment. Segment 1 is checked for
                            // "mag" before segment 0 is looked at again, so a one-segment path
                            // throws here and lands in the splash fallback.
                            if (segment.get(1).equalsIgnoreCase("mag")) {
                                mid = segment.get(2);
                                category = "";
                                pNo = "";
                                // Five segments give both category and page, four give only the
                                // category, and three leave both empty. For example,
                                // /x/mag/55/cat/3 opens magazine 55 with "cat" passed as the issue
                                // id and page "3".
                                if (segment.size() == 5) {
                                    category = segment.get(3);
                                    pNo = segment.get(4);
                                } else if (segment.size() == 4) {
                                    category = segment.get(3);
                                }
                                openIssue(mid, category, pNo);
                            }
                            else if (segment.get(0).equalsIgnoreCase("share")) {
                                // Only "share/clip/<id>" opens something. A share link with any
                                // other second segment does nothing and leaves the activity open.
                                if (segment.get(1).equalsIgnoreCase("clip")) {
                                    openClipReader(segment.get(2));
                                }
                            }
                            else if (segment.get(0).equalsIgnoreCase("u")) {
                                openClipProfile(segment.get(1));
                            }
                            else if (segment.get(0).equalsIgnoreCase("hashtag")) {
                                openHashtag(segment.get(1));
                            }
                            else {
                                // An unrecognised route restarts the app from the splash screen
                                // and closes this screen.
                                Intent splashIntent = new Intent(NotificationCenterActivity.this, SplashActivity.class);
                                startActivity(splashIntent);
                                finish();
                            }
                        }
                    } else {
                        // A site-host link with no path segments also falls back to the splash
                        // screen.
                        Intent splashIntent = new Intent(NotificationCenterActivity.this, SplashActivity.class);
                        startActivity(splashIntent);
                        finish();
                    }
                } else {
                    // Any other host falls back to the splash screen.
                    Intent splashIntent = new Intent(NotificationCenterActivity.this, SplashActivity.class);
                    startActivity(splashIntent);
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Intent splashIntent = new Intent(NotificationCenterActivity.this, SplashActivity.class);
            startActivity(splashIntent);
            finish();
        }
    }

    /**
     * Exactly one of the list and the failure layout is visible at a time.
     */
    private void showList() {
        contentLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
    }

    private void showFailure() {
        contentLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The toolbar becomes the action bar, so its back arrow arrives as android.R.id.home in
     * onOptionsItemSelected. The delete and settings icons are routed to onClick, and the views
     * kept here are used by showLoading, fadeInContent and loadNotifications.
     */
    private void initViews() {
        Toolbar mToolBar = findViewById(R.id.notification_activity_toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolBar.setNavigationIcon(R.drawable.ic_arrow_back);
        pushRecyclerView = findViewById(R.id.notification_activity_push_list);
        ImageView deleteMessage = findViewById(R.id.notification_activity_msgdelete);
        ImageView settingsMessage = findViewById(R.id.notification_activity_push_setting);
        deleteMessage.setOnClickListener(this);
        settingsMessage.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        pushRecyclerView.setLayoutManager(layoutManager);
        pushRecyclerView.setHasFixedSize(true);
        progress = findViewById(R.id.notification_activity_progress);
        contentLayout = findViewById(R.id.notification_activity_parent);
        failureLayout = findViewById(R.id.notification_activity_failure_layout);
    }

    @Override
    public void onArticleReady(GetArticle article) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        Intent articleIntent = new Intent(NotificationCenterActivity.this, MainActivity1.class);
        articleIntent.putExtra("article", (GetArticle) article);
        articleIntent.putExtra("position", 0);
        articleIntent.putExtra("from", "shared_articles");
        startActivity(articleIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onArticleFailed() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onOpenArticle(Context context, GetArticle article, String source, String versionGroup, String versionType, String versionName) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing library screen in the task instead of stacking
     * a new copy.
     */
    private void openLibrary(String msg,String libraryId, String libraryName) {
        Intent libraryIntent = new Intent(NotificationCenterActivity.this, LibraryMagazineActivity.class);
        libraryIntent.putExtra("libraryName", libraryName);
        libraryIntent.putExtra("libraryId", libraryId);
        libraryIntent.putExtra("message", msg);
        libraryIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(libraryIntent);
    }


    /**
     * Shows the dialog if it is not already up, then builds an ArticleLoader with this activity as
     * its listener. Each of the three ArticleListener callbacks above dismisses the dialog.
     */
    private void openArticle(String Pid, String Bid, String Aid) {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        new ArticleLoader(this, Pid, Bid, Aid);
    }

    /**
     * Carries the fetched article together with the source id and url from the background thread
     * to onPostExecute.
     */
    class ArticleLoadResult {
        private DetailArticleModel article;
        private String srcId;
        private String url;

        public DetailArticleModel getArticle() {
            return article;
        }

        public String getSrcId() {
            return srcId;
        }

        public String getUrl() {
            return url;
        }

        public void setArticle(DetailArticleModel article) {
            this.article = article;
        }

        public void setSrcId(String srcId) {
            this.srcId = srcId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The three arguments reach doInBackground as voids[0], voids[1] and voids[2] in this order.
     * Unlike openArticle, no loading dialog is shown while the fetch runs.
     */
    private void fetchArticleAndOpen(String slug, String srcId, String url) {
        new AsyncTask<String, Void, ArticleLoadResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected ArticleLoadResult doInBackground(String... voids) {
                Call<DetailArticleModel> callService;
                callService = ApiClientFactory.createNewsFeedsApi().getNewsArticle(voids[0]);
                try {
                    // A blocking call on the pool thread. Any exception is logged and turns into a
                    // null result, so nothing is opened.
                    Response<DetailArticleModel> response = callService.execute();

                    // body() can be null, which onPostExecute checks before using the article.
                    DetailArticleModel body = response.body();
                    ArticleLoadResult result = new ArticleLoadResult();
                    result.setArticle(body);
                    result.setSrcId(voids[1]);
                    result.setUrl(voids[2]);

                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(ArticleLoadResult detailArticleModel) {
                super.onPostExecute(detailArticleModel);
                // A failed fetch or an empty body silently opens nothing.
                if (detailArticleModel != null && detailArticleModel.getArticle() != null) {

                    DetailArticleModel article = detailArticleModel.getArticle();


                    NewsLiveModel newsLiveModel = new NewsLiveModel();
                    ArrayList<NewsLiveModel.Article> articles = new ArrayList<NewsLiveModel.Article>();
                    NewsLiveModel.Article newsArticle = newsLiveModel.new Article();

                    newsArticle.setSrc_id(detailArticleModel.getSrcId());
                    newsArticle.setUrl(detailArticleModel.getUrl());
                    // Only the first detail entry supplies the source name, body and date.
                    newsArticle.setSrcname(article.getDetail().get(0).getSrcname());

                    String content = article.getDetail().get(0).getBody();

                    // The body is reduced to plain text in steps. First every <...> tag becomes a
                    // space. Next, a "<" running to a line break is cut. Then everything up to the
                    // first ">" still present is removed once. Finally &nbsp; and &amp; become
                    // spaces. For example, "<p>Hi &amp; bye</p>" ends as " Hi   bye ".
                    content = content.replaceAll("<(.*?)\\>", " ");
                    content = content.replaceAll("<(.*?)\\\n", " ");
                    content = content.replaceFirst("(.*?)\\>", " ");
                    content = content.replaceAll("&nbsp;", " ");
                    content = content.replaceAll("&amp;", " ");

                    // Keeps at most 300 characters and then appends "...". A 450-character text
                    // becomes 303 characters; a 40-character one becomes 43.
                    content = content.substring(0, Math.min(300, content.length())) + "...";

                    String thumbimage = "";
                    // The first child of the body that holds an image gives the thumbnail
                    Iterator iterator = HtmlParser.parse(article.getDetail().get(0).getBody()).body().children().iterator();
                    while (iterator.hasNext()) {
                        org.jsoup.nodes.Element el = (org.jsoup.nodes.Element) iterator.next();
                        // Only direct children of the body are checked, by tag name. An img
                        // wrapped inside a paragraph is not reached, so the thumbnail stays empty.
                        if (el.tagName().contains("img")) {
                            thumbimage = el.select("img").attr("src");
                            break;
                        }
                    }

                    newsArticle.setThumb(thumbimage);
                    newsArticle.setShortDesc(content);
                    newsArticle.setDate(article.getDetail().get(0).getSavedtime());
                    articles.add(newsArticle);
                    newsLiveModel.setArticles(articles);

                    openNewsDetail(newsLiveModel);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, slug, srcId, url);
    }


    /**
     * Fields are separated by "@@#", which holds no regex metacharacters, so split treats it
     * literally. Trailing empty fields are kept: "a@@#b@@#" gives three elements,
     * not two. A payload without the separator gives a one-element array.
     */
    private String[] splitPayload(String data) {
        return data.split("@@#", -1);
    }

    /**
     * The argument "1" deletes every notification and yields an empty list; any other value loads,
     * purges and sorts. showLoading runs first, on the UI thread.
     */
    private void loadNotifications(final String deletepushmsg) {
        AsyncTask<String, Void, ArrayList> loader = new AsyncTask<String, Void, ArrayList>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected ArrayList doInBackground(String... params) {
                // Loads from the receiver, a swipe and the first load can run in parallel on the
                // thread pool. The lock makes sure only one DatabaseHelper is created.
                synchronized (NotificationCenterActivity.this) {
                    if (instance == null) {

                        instance = new DatabaseHelper(NotificationCenterActivity.this);

                        if (!instance.getDatabase().isOpen()) {
                            instance.open();
                        }
                    }
                }
                if (params[0].equals("1")) {
                    // Clear-all returns an empty list at once, so onPostExecute shows the failure
                    // layout.
                    instance.deleteNotification("");
                    return new ArrayList<>();
                }

                ArrayList<PushNotificationModel> pushNotifications = instance.getNotifications();

                /******** Delete expired notifications *********/

                ArrayList<String> deleteMsgsList = new ArrayList<>();
                int i;
                // The current time in whole seconds is compared with each entry's ed value parsed
                // as a long. For example, ed 1000 against a current time of 2000 marks that entry
                // for deletion.
                Long timesmap = System.currentTimeMillis() / 1000;

                for (i = 0; i < pushNotifications.size(); i++) {
                    PushNotificationModel pushNotificationModel = pushNotifications.get(i);
                    if (Long.valueOf(pushNotificationModel.getEd()).compareTo(timesmap) < 0) {
                        deleteMsgsList.add(pushNotificationModel.getUniqId());
                    }
                }

                if (deleteMsgsList.size() > 0) {
                    instance.deleteExpiredNotifications(deleteMsgsList);
                    // Re-read after deleting so the list matches the database.
                    pushNotifications = instance.getNotifications();
                }

                if (pushNotifications != null &&  pushNotifications.size() > 0) {
                    // Compares p2 against p1, giving descending pd order. Entries with pd 300, 100
                    // and 200 end as 300, 200, 100.
                    Collections.sort(pushNotifications, new Comparator<PushNotificationModel>() {
                        @Override
                        public int compare(PushNotificationModel p1, PushNotificationModel p2) {
                            Long ed1 = Long.valueOf(p1.getPd());
                            return Long.valueOf(p2.getPd()).compareTo(ed1);
                        }
                    });
                }
                return pushNotifications;
            }

            @Override
            protected void onPostExecute(ArrayList arrayList) {
                super.onPostExecute(arrayList);
                // Results that arrive after the activity has started finishing are dropped.
                if (isFinishing())
                    return;
                if (arrayList != null && arrayList.size() > 0) {

                    // The first non-empty result creates the adapter and attaches the swipe helper
                    // once; later results only replace the items.
                    if (pushRecyclerView.getAdapter() == null) {
                        pushAdapter = new PushNotificationAdapter(NotificationCenterActivity.this, arrayList);
                        pushRecyclerView.setAdapter(pushAdapter);
                        itemTouchHelper.attachToRecyclerView(pushRecyclerView);
                    } else {
                        pushAdapter.setItems(arrayList);
                    }
                    showList();
                } else {
                    // A null or empty result shows the failure layout in place of the list.
                    showFailure();
                }
                // Runs for both outcomes so the progress view is hidden either way.
                fadeInContent();
            }
        };
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deletepushmsg);
    }


    private void openInternalBrowser(String accesstoken) {
        Intent openInternalbrowser = new Intent(NotificationCenterActivity.this, WebPageActivity.class);
        openInternalbrowser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!accesstoken.startsWith("http") && !accesstoken.startsWith("https")) {
            accesstoken = "http://" + accesstoken;
        }
        openInternalbrowser.putExtra("url", accesstoken);
        startActivity(openInternalbrowser);
    }

    public void openCoupon(String couponCode) {
        Intent couponIntent = new Intent(NotificationCenterActivity.this, SettingsActivity.class);
        couponIntent.putExtra("couponCode", couponCode);
        couponIntent.putExtra("displayTab", "coupon");
        startActivity(couponIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
    /**
     * Fetches the app config synchronously on the pool thread, replaces the stored config and
     * refreshes three preference flags. It yields true when no user is logged in or the user lacks
     * a subscription of type "1". Any exception or an empty response yields false.
     */
    public void checkAppConfig(final String goldType, final String catid) {
        AsyncTask<Void, Void, Boolean> loader = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {


                DatabaseHelper dh = null;
                try {
                    Call<ResponseBody> callService;
                    callService = ApiClientFactory.createDevClApi().getAppConfigAndroid();
                    Response<ResponseBody> response = callService.execute();

                    // Reads the whole response body into one string; a null body throws, which is
                    // caught and yields false.
                    String responseString = response.body().string();

                    // A separate helper from the shared instance field, so closing it in finally
                    // leaves the list's helper open.
                    dh = new DatabaseHelper(NotificationCenterActivity.this);

                    if (!dh.getDatabase().isOpen()) {
                        dh.open();
                    }

                    if (responseString != null && !responseString.isEmpty()) {

                        AppConfigModel model = new AppConfigParser().parseConfig(responseString);

                        if (model != null) {
                            // The old config is cleared before the new one is saved, so entries
                            // missing from the new config are removed.
                            dh.clearAppConfig();
                            dh.saveAppConfig(model.getIssues(), model.getMags(), model.getFree_trial(), model.getBanners(), model.getDefault_banner(), model.getHomeTexts(), model.getIssueTexts(), model.getIsTrialAvailable());

                            PrefsManager.getInstance(NotificationCenterActivity.this).putString("isGoldOfferAvailable", model.getIsGoldOfferAvailable());
                            PrefsManager.getInstance(NotificationCenterActivity.this).putString("isFreeTrialAvailable", model.getIsTrialAvailable());
                            PrefsManager.getInstance(NotificationCenterActivity.this).putString("isFamilyOfferAvailable", model.getIsOfferAvailable());
                        }
                        // The user check runs even when parsing gave no model.
                        UserDetails userDetails = dh.getUserDetails();
                        if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                            return true;
                        } else {

                            if (!dh.hasSubscription(userDetails.getUuID(), "1")) {

                                return true;

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dh != null)
                        dh.getDatabase().close();
                }
                return false;

            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // True finishes with result 126 for the caller; false finishes with no result set.
                if (aBoolean) {
                    setResult(126, new Intent());
                    finish();
                } else {
                    finish();
                }
            }
        };
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also used for "mag" deep links, where the category segment is passed as the issue id.
     */
    private void openIssue(String magazineId, String issueId, String pageNo) {
        Intent issueIntent = new Intent(NotificationCenterActivity.this, IssueActivity.class);

        issueIntent.putExtra("magazine_id", magazineId);
        issueIntent.putExtra("issueId", issueId);
        issueIntent.putExtra("pNo", pageNo);
        issueIntent.putExtra("isNewIssue", true);
        startActivity(issueIntent);
    }
    /**
     * The order matters. The receiver and filter must exist before onResume registers them.
     * initViews must run before the load, because showLoading uses its views. The swipe helper
     * must be built before onPostExecute attaches it.
     */
    private void setupActivity() {
        pushNotificationReceiver = new PushNotificationReceiver();
        pushNotificationFilter = new IntentFilter();
        // Only this broadcast action triggers a reload while the screen is resumed.
        pushNotificationFilter.addAction("com.evrorex.pushreceived");
        setStatusBarColor(R.color.followingStatusColor);
        initViews();
        setupSwipeDelete();
        loadNotifications("0");
    }


    private void openIssuePage(String magazineId, String issueId) {
        Intent issueIntent = new Intent(this, IssueActivity.class);
        issueIntent.putExtra("magazine_id", magazineId);
        issueIntent.putExtra("issueId", issueId);
        issueIntent.putExtra("isNewIssue", true);
        startActivity(issueIntent);
    }

    /**
     * Opened with flag 4 and the source marked "Share", unlike openCategoryFromPush, which takes
     * its flag from the payload.
     */
    private void openCategoryPage(String catId, String categoryName) {
        Intent categoryIntent = new Intent(NotificationCenterActivity.this, MagazineCategoryActivity.class);
        categoryIntent.putExtra("fromWhere", "Share");
        categoryIntent.putExtra("flag", 4);
        categoryIntent.putExtra("categoryid", catId);
        categoryIntent.putExtra("categoryname", categoryName);
        startActivity(categoryIntent);
    }

    private void setupSwipeDelete() {
        // No drag directions and only a right swipe. onMove returns false, so rows cannot be
        // reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read before the reload, which replaces the adapter's items.
                int swipedPosition = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.RIGHT) {
                    String uniqId = ((PushNotificationModel) pushAdapter.getItems().get(swipedPosition)).getUniqId();
                    // Deletes the row in the database and reloads the whole list instead of
                    // removing one adapter row.
                    instance.deleteNotificationById(uniqId);
                    loadNotifications("0");
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The icon is a square one third of the row height, centred vertically. For a
                    // 150-pixel row, width is 50, so the icon spans left+50 to left+100 and top+50
                    // to bottom-50.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    if (dX > 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        // The red area runs from the row's left edge to x = dX, which matches the
                        // swipe distance when the row starts at x 0.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    } else if (dX < 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);
                    }
                }
                // Called after the background is drawn, so the translated row is painted on top of
                // the red area and icon.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
    }


    private void openClipProfile(String nickName) {
        Intent clipProfileIntent = new Intent(NotificationCenterActivity.this, ClipProfileActivity.class);
        clipProfileIntent.putExtra("nick_name", nickName);
        startActivity(clipProfileIntent);
    }

    private void openHashtag(String extra) {
        Intent intentHash = new Intent(NotificationCenterActivity.this, HashTagDetailsActivity.class);
        intentHash.putExtra("hashtag", extra);
        startActivity(intentHash);
    }

    private void openClipReader(String cid) {
        Intent readerIntent = new Intent(NotificationCenterActivity.this, TrendingClipsReaderActivity.class);
        readerIntent.putExtra("cid", cid);
        // The reader is told the open came from "menu".
        readerIntent.putExtra("from", "menu");
        startActivity(readerIntent);
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; the
     * argument is a color resource id, not a color value.
     */
    private void setStatusBarColor(int color) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }

    /**
     * Starts nothing; it returns result 129 with the "categoryId" extra and closes this screen.
     */
    public void openArticleCategory(String categoryId){
        Intent i = new Intent();
        i.putExtra("categoryId", categoryId);
        setResult(129, i);
        finish();
    }

    /**
     * The name comes first and the id second; the offer deep link swaps its segments to match.
     */
    public void openMagazineCategory(String categoryName,String categoryId ) {
        Intent categoryIntent = new Intent(this, MagazineCategoryActivity.class);
        categoryIntent.putExtra("categoryname", categoryName);
        categoryIntent.putExtra("categoryid", categoryId);
        categoryIntent.putExtra("flag", 4);
        startActivity(categoryIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses an existing related-topic screen in the task.
     */
    private void  openRelatedTopic(String msg,String keywordName){
        Intent relatedIntent=new Intent(NotificationCenterActivity.this,RelatedTopicActivity.class);
        relatedIntent.putExtra("keyword",keywordName);
        relatedIntent.putExtra("message",msg);
        relatedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(relatedIntent);
    }

    /**
     * The same extras as openNewsFromPush except "msg"; used after fetchArticleAndOpen builds its
     * one-article model.
     */
    private void openNewsDetail(NewsLiveModel newsLiveModel) {
        Intent openNewsActivity = new Intent(this, DetailedNewsActivity.class);
        openNewsActivity.putExtra("newsModel", newsLiveModel);
        openNewsActivity.putExtra("tappedPosition", 0);
        openNewsActivity.putExtra("loadedCount", -1);
        openNewsActivity.putExtra("categoryId", "");
        openNewsActivity.putExtra("language", "en");
        openNewsActivity.putExtra("fragmentPosition", 1);
        startActivity(openNewsActivity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Logs the click, then clears every stored notification through loadNotifications("1").
        if (id == R.id.notification_activity_msgdelete) {
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put("OS", "Android");
            eventProperties.put("Action", "Nop - Delete Click");
            eventProperties.put("Page", "Notification Page");
            CommonUtils.trackAppClick(this, eventProperties);
            loadNotifications("1");
        } else if (id == R.id.notification_activity_push_setting) {
            HashMap<String, String> eventProperties1 = new HashMap<>();
            eventProperties1.put("OS", "Android");
            eventProperties1.put("Action", "NoP - Hamburger Click");

            eventProperties1.put("Type", "Manage Live Notifications Page");
            eventProperties1.put("Page", "Notification Page");
            CommonUtils.trackAppClick(this, eventProperties1);
            openNotificationSettings();
        }
    }

    @Override
    public void onNotificationClick(int position, String uniqId, String type, String payload) {

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("OS", "Android");
        eventProperties.put("Action", "NoP - Notification Click");
        eventProperties.put("Page", "Notification Page");

        CommonUtils.trackAppClick(this, eventProperties);

        String[] data;
        Intent openIssue;
        switch (type) {
            case "2":
                openIssue = new Intent(this, IssueActivity.class);
                openIssue.putExtra("magazine_id", payload);
                startActivity(openIssue);
                markNotificationRead(position, uniqId);
                break;
            case "-1":
                // An empty payload opens nothing but still marks the row read.
                if (payload != null && !payload.isEmpty()) {
                    handleDeepLink(payload);
                }
                markNotificationRead(position, uniqId);
                break;
            case "3":
                // The payload layout for type "3" is the six fields read by openNewsFromPush.
                data = splitPayload(payload);
                markNotificationRead(position, uniqId);
                openNewsFromPush(data);
                break;
            case "4":
                data = splitPayload(payload);
                markNotificationRead(position, uniqId);
                openCategoryFromPush(data);
                break;
            case "5":
                // Only two fields are used: library id and name. Unlike the library deep link, no
                // message or intent flags are passed.
                data = splitPayload(payload);
                markNotificationRead(position, uniqId);

                Intent libraryIntent = new Intent(this, LibraryMagazineActivity.class);
                libraryIntent.putExtra("libraryId", data[0]);
                libraryIntent.putExtra("libraryName", data[1]);
                startActivity(libraryIntent);
                break;
            case "6":
                markNotificationRead(position, uniqId);
                Intent relatedIntent = new Intent(this, RelatedTopicActivity.class);
                // The raw payload is the keyword; it is not split.
                relatedIntent.putExtra("keyword", payload);
                startActivity(relatedIntent);
                break;

            case "7":
                // Three fields go to the same ArticleLoader flow as the articles deep link.
                data = splitPayload(payload);
                String Pid = data[0];
                String Bid = data[1];
                String Aid = data[2];

                markNotificationRead(position, uniqId);

                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
                new ArticleLoader(this, Pid, Bid, Aid);
                break;

            case "8":
                markNotificationRead(position, uniqId);
                // Result 781 is returned to the caller and this screen closes with the reverse
                // transition.
                setResult(781, new Intent());
                finish();
                NotificationCenterActivity.this.overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
                break;
            case "9":
                data=splitPayload(payload);
                markNotificationRead(position, uniqId);
                openPostFromPush(data);
                break;
            case "15":
                markNotificationRead(position, uniqId);
                Intent openWebPage = new Intent(this, WebPageActivity.class);
                openWebPage.putExtra("url", payload);
                startActivity(openWebPage);
                break;
            case "16":
                markNotificationRead(position, uniqId);
                // The payload is parsed as the URI directly, with no prefixing.
                Intent openExternalBrowser = new Intent(android.content.Intent.ACTION_VIEW);
                openExternalBrowser.setData(Uri.parse(payload));
                startActivity(openExternalBrowser);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActivity, because initViews looks up views in it.
        setContentView(R.layout.gcm_push);
        // The screen_type string resource "1" locks the screen to portrait.
        if (getResources().getString(R.string.screen_type).equals("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActivity();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow finishes the screen; super still handles the item afterwards.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse transition after the default back handling finishes the activity.
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);

    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registered on each resume and unregistered on each pause, so reloads happen only
            // while the screen is visible. On API 26 and above the flag-taking overload is used.
            if (pushNotificationFilter != null && pushNotificationReceiver != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    registerReceiver(pushNotificationReceiver, pushNotificationFilter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(pushNotificationReceiver, pushNotificationFilter);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was not registered throws; the catch covers the case
            // where registration failed in onResume.
            if (pushNotificationReceiver != null)
                unregisterReceiver(pushNotificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a reload, with an adapter already set, the list dims to half opacity instead of
     * vanishing. The progress view is made VISIBLE only when its fade-in animation ends.
     */
    public void showLoading() {
        float alpha = 0f;
        if (pushRecyclerView.getAdapter() != null)
            alpha = 0.5f;
        contentLayout.animate().alpha(alpha).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        progress.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Runs the parent receiver's handling first, then reloads the list so a newly stored
     * notification appears.
     */
    class PushNotificationReceiver extends PushBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            loadNotifications("0");
        }
    }

}
