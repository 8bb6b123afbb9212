/*
 * Shows one article as a page of an article pager. initViews inflates the layout, opens the local
 * database and loads the article from the network or, when offline, from the stored copy. setData
 * then fills an HTML template from assets with the article fields and a generated script. Links
 * tapped in the page come back through ArticleWebViewClient, which turns the custom schemes into
 * sharing, follow toggles, next-article paging or opening the magazine reader. A scroll callback
 * keeps readers without a subscription above a paywall until consumeFreeArticle spends one of
 * their free reads. Font size is saved in preferences and mirrored on a seek bar, and a
 * text-to-speech engine reads text one sentence at a time.
 */
package com.evrorex.mynewstand.fragment;

import storage.DatabaseHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.MainActivity1;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.ArticleKeyword;
import com.evrorex.mynewstand.models.DynamoDbUpdation;
import com.evrorex.mynewstand.models.GetArticle;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.mynewstand.views.ArticleParentViewPager;
import com.evrorex.mynewstand.views.CustomWebView;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.mynewstand.views.ObservableScrollView;
import com.evrorex.mynewstand.views.ScrollViewListener;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import app.reader.articles.ArticlePageListener;
import app.reader.articles.ArticlePagerAdapter;
import app.reader.articles.ArticleShareHelper;
import app.reader.articles.SelectionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;

/**
 * It extends FrameLayout rather than a framework fragment, and the instance itself serves as the
 * scroll, text-to-speech init, utterance-completion and seek-bar listener. Nothing is built until
 * initViews is called, so every view field is null before then.
 */
public class ArticleWebPageFragment extends FrameLayout implements View.OnClickListener, ScrollViewListener, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, SeekBar.OnSeekBarChangeListener {

    private SelectionListener selectionListener;
    private LoadingDialog loadingDialog;
    private Context activityContext;
    /**
     * Pager item for this page. It supplies the URL for the detailed fetch, the ID for the offline
     * lookup and the fields used to build share links.
     */
    private GetDetailedArticles.Articles articleItem;
    private ArticleParentViewPager articlePager;
    private RelativeLayout mainLayout;
    /**
     * setData fills these from the loaded article, and the reader buttons pass them to the
     * magazine reader.
     */
    public String magazineId, editionId, issueName, coverImage;
    private String sourceName;
    private String shareUrl,shareTitle,shareDescription;
    public String sourceScreen;
    private RelativeLayout freeArticleLayout;
    private ImageLoader imageLoader;
    /**
     * When true, setData hides the paywall overlays just as it does for subscribed readers.
     */
    private boolean showTitles;
    private RelativeLayout fontChangeLayout;
    private LinearLayout goldBottomLayout;
    private AppCompatTextView goldSubscText,goldLabel;
    private LinearLayout paginationLayout;
    private CustomWebView webView;
    private AppCompatTextView noInternetText;
    private ObservableScrollView scrollView;
    private LinearLayout articleLoginLayout;
    private AppCompatButton loginButton;
    private int actionBarSize;
    private ArticleActionListener actionListener;
    /**
     * Topics the current user follows, reloaded from the database after each follow toggle.
     */
    private ArrayList followedTopics;
    private Context context;
    private DatabaseHelper dbHelper;
    private UserDetails userDetails;
    /**
     * Keyword list built during buildScript, which resets it before parseKeywords appends to it.
     */
    private ArrayList keywords;
    private Dialog magazineDialog;
    /**
     * shareEnabled comes from the "shareArticle" preference, and freeArticleUsed turns true once
     * consumeFreeArticle succeeds. Either one being true stops the scroll callback from enforcing
     * the paywall.
     */
    private Boolean shareEnabled = false, freeArticleUsed = false;
    /**
     * ID of the following article. An empty value makes the page script hide its next-article
     * link. It must not be null, because buildScript calls equals on it.
     */
    private String nextArticleId;
    /**
     * position is the key under which setData stores the loaded article in the pager adapter.
     */
    private int position, pageIndex;
    /**
     * Defaults used until setData replaces them. pageNo becomes the start page sent to the
     * magazine reader.
     */
    public String magazineName = "",pageNo = "0";
    private ArticleChromeClient chromeClient;
    /**
     * Saved by onShowCustomView and used by onHideCustomView to tell the WebView the full-screen
     * view has closed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ArticlePageListener pageListener;
    private ImageView closeButton, backArrow;
    private AppCompatTextView freeReadText;
    private AppCompatButton freeContinueButton;
    private int screenWidth = 0, screenHeight = 0;
    /**
     * Set in initViews: 1 when the database reports a subscription of type "1" for the user,
     * otherwise 0. A value of 1 disables the scroll paywall.
     */
    private int readFlag;
    /**
     * Value of the screen_type string resource. "1" selects the stacked paywall banner and the
     * full-width magazine dialog.
     */
    private String screenType;
    private MProgress progressView;
    private int headerHeight;
    private  TextToSpeech tts = null;
    private String userAgent;
    private TextView magName;
    private GetArticle currentArticle;
    private int articleCount;
    private UtteranceProgressListener speechListener;
    private String speechText;
    /**
     * Index of the next sentence of speechText to speak. onUtteranceCompleted advances it and
     * resets it to 0 after the last sentence.
     */
    private int speechIndex = 0;
    /**
     * While true, each finished utterance starts the next sentence.
     */
    private boolean autoSpeak = true;
    private Handler handler = new Handler();
    private boolean lastItem;
    /**
     * Seek bar with a range of 0 to 100, mapped onto six text-zoom steps.
     */
    private SeekBar fontSeekBar;

    /**
     * Stores the page arguments and derives pixel sizes. actionBarSize stays 0 when the context is
     * null or the theme does not resolve actionBarSize.
     */
    public ArticleWebPageFragment(Context context, GetDetailedArticles.Articles article, int pos, ArticleParentViewPager pager, int index, String nextArticle, String source, boolean showTitles,String screen) {
        super(context);

        this.activityContext = context;
        this.articleItem = article;
        this.position=pos;
        this.pageIndex = index;
        this.nextArticleId = nextArticle;
        this.sourceName = source;
        this.articlePager = pager;
        this.sourceScreen = screen;
        TypedValue tv = new TypedValue();
        if (activityContext != null) {
            if (activityContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        headerHeight = (int) CommonUtils.dpToPx(38, context);
        this.showTitles = showTitles;
        imageLoader = new ImageLoader(getContext());
        // The host receives login-required and speech-finished callbacks only if its context
        // implements ArticleActionListener. Otherwise those calls are skipped.
        if (context instanceof ArticleActionListener) {
            this.actionListener = (ArticleActionListener) context;
        }
    }
    /**
     * Re-reads the saved font size so the WebView matches the value just stored by
     * onStopTrackingTouch.
     */
    private void applyTextZoom() {
        webView.getSettings().setTextZoom(PrefsManager.getInstance(activityContext).getFontSize());
    }
    /**
     * Fetches the full article on a pool thread. A thrown exception and a response with no body
     * both produce null, which shows the offline message instead of calling setData.
     */
    private void loadDetailedArticle(String articleUrl){
        new AsyncTask<String, Void, GetArticle>() {
            @Override
            protected GetArticle doInBackground(String... params) {
                Call<GetArticle> call = ApiClientFactory.createArticlesBaseApi().getDetailedArticle(params[0]);
                GetArticle getArticle = null;
                try {
                    getArticle = call.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return getArticle;
            }

            @Override
            protected void onPostExecute(GetArticle getArticle) {
                super.onPostExecute(getArticle);

                if (getArticle != null)
                      setData(getArticle);
                else showNoInternet();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl);
    }

    /**
     * Flips the follow state of a topic in the local database first. Then, when online, it reports
     * the change to the server and updates the page. flag "1" means follow and "2" means unfollow.
     * When offline, only the local state changes, and the page keeps its old label until it
     * reloads.
     */
    private void toggleFollow(final String topic) {
        boolean isFollowed = dbHelper.isFollowing(topic);
        String flag;
        if (isFollowed) {
            dbHelper.unfollow(topic.trim());
            flag = "2";
        }
        else {
            HashMap<String,String> eventAttributes=new HashMap<String,String>();
            eventAttributes.put("OS", "Android");
            eventAttributes.put("Action", "ARP - Related Topics - Follow");
            eventAttributes.put("Page", "Article Reader Page");
            CommonUtils.trackAppClick(context, eventAttributes);

            // The follow time is stored in whole seconds: dividing the millisecond clock by 1000
            // drops the fraction.
            dbHelper.follow(topic, String.valueOf(System.currentTimeMillis() / 1000), dbHelper.getUserDetails().getUuID(), "");
            flag = "1";
        }
        followedTopics = new ArrayList<>();
        followedTopics = dbHelper.getFollowedTopics(dbHelper.getUserDetails().getUuID());
        if (CommonUtils.isMobileOrWifiConnected(getContext())) {
            // Copied into a final local so the async callback can compute the state after the
            // toggle.
            final boolean finalIsFollowed = isFollowed;
            loadingDialog = new LoadingDialog(getContext(), true);
            new AsyncTask<String, Void, DynamoDbUpdation>() {
                @Override
                protected DynamoDbUpdation doInBackground(String... params) {
                    // The same call serves both directions. Its arguments, in order, are the
                    // language "en", the user UUID, the flag, "0", the trimmed topic and the
                    // platform "android".
                    Call<DynamoDbUpdation> call = ApiClientFactory.createLiveApi()
                            .deleteFollowing(params[0], params[1], params[2], params[3], params[4], params[5]);
                    DynamoDbUpdation dynamoDbUpdation = null;
                    try {
                        dynamoDbUpdation = call.execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return dynamoDbUpdation;
                }

                @Override
                protected void onPostExecute(DynamoDbUpdation dynamoDbUpdation) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Runs whether or not the server call returned a result, because
                    // dynamoDbUpdation is not checked. The element ID is the topic with spaces
                    // removed, which matches the row IDs buildScript writes for topics whose only
                    // whitespace is spaces. The new state is passed as the text "true" or "false",
                    // and handleFollow compares it as a string.
                    webView.loadUrl("javascript:handleFollow(\"" + escapeScriptString(topic.replace(" ", "")) + "\",\"" + !finalIsFollowed + "\")");
                    super.onPostExecute(dynamoDbUpdation);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "en", dbHelper.getUserDetails().getUuID(), flag, "0", topic.trim(), "android");
        }
    }

    /**
     * Shows a long Snackbar on mainLayout with white text. mainLayout exists only after initViews.
     */
    private void showMessage(String str) {
        Snackbar snackbar = Snackbar.make(mainLayout, "" + str, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Display height in pixels from the resource metrics, or 0 when the page was built without an
     * activity context.
     */
    private int getHeight1() {
        int windowHeightPixels = 0;
        if (activityContext != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            windowHeightPixels = metrics.heightPixels;
        }
        return windowHeightPixels;
    }

    /**
     * Display width in pixels, with the same 0 result when there is no activity context.
     */
    private int getWidth1() {
        int windowWidthPixels = 0;
        if (activityContext != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            windowWidthPixels = metrics.widthPixels;
        }
        return windowWidthPixels;
    }


    /**
     * Fills this page with a loaded article. It records the magazine and issue fields used by the
     * reader buttons, updates the header label and stores the article in the pager adapter. It
     * then loads the generated HTML with the assets folder as base URL, so relative paths in the
     * template resolve to bundled files.
     */
    private void setData(GetArticle data) {

        String artTitle = data.getTitle();
        String artShortDes = data.getShortDesc();
        String articleAuthor = data.getMagzByline();
        String coverArticleImage = data.getPrefImg();
        String tempHTMLStr = data.getArticleContent();

        magazineId = data.getMagazineID();
        magazineName = data.getMagazineName();
        editionId=data.getIssueID();
        issueName = data.getIssueName();
        coverImage = data.getCoverImage();
        pageNo = data.getStart();

        // Subscribed readers (readFlag 1) and pages opened with showTitles get the whole article
        // with no paywall panels.
        if ((readFlag == 1 || showTitles)) {
            goldBottomLayout.setVisibility(GONE);
            articleLoginLayout.setVisibility(GONE);

            webView.setVerticalScrollBarEnabled(true);
        }
        // A magazine name of exactly "Magazine" shows the back arrow. Otherwise the name is shown,
        // unless the magazine or issue ID is "0"; in that case the label is made INVISIBLE, so it
        // keeps its space.
        if (magazineName.equals("Magazine")) {
            backArrow.setVisibility(VISIBLE);
            magName.setText("Magazine");
        } else {
            backArrow.setVisibility(GONE);
            if (magazineId.equals("0") || editionId.equals("0")) {
                magName.setVisibility(INVISIBLE);
            } else {
                magName.setText(magazineName);
            }
        }
        ((ArticlePagerAdapter) this.articlePager.getAdapter()).putArticle(data, this.position);
        String htmlString = "";
        try {

            // The whole asset is read in a single read sized by available(), and the text is then
            // used as a format string.
            InputStream is = getContext().getAssets().open("articlesample.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String str = new String(buffer);
            getResources();
            String script = buildScript(data);
            Log.d(ArticleWebPageFragment.class.getSimpleName(), "Script : " + script);
            // The arguments fill the template's %s slots in order: title, short description,
            // byline, cover image, body HTML, the five share-link schemes, the next article ID,
            // the script and the source screen. Any change to the template must keep these 13
            // placeholders in this order.
            htmlString = String.format(str,
                    artTitle,
                    artShortDes,
                    articleAuthor,
                    coverArticleImage,
                    tempHTMLStr,
                    "articlefacebook://",
                    "articletwiter://",
                    "articlemail://",
                    "articlewhatsapp://",
                    "articlemore://",
                    nextArticleId,
                    script,
                    sourceScreen);
        } catch (Exception e) {
            // On any failure htmlString stays empty, and a blank page is loaded below.
            e.printStackTrace();
        }

        webView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "utf-8", null);
    }

    /**
     * Spends one free article. A guest (no user, or a user ID that is null, empty or "0") may read
     * while the stored count is below 4. At 4 or more, a guest is sent to login with request code
     * 111, false is returned and the paywall stays. Signed-in users always pass. Example: a guest
     * at count 3 passes and 4 is stored; the guest's next call opens login.
     */
    public boolean consumeFreeArticle(String articleId) {
        articleCount = PrefsManager.getInstance(getContext()).getInt("article_count");
        if (articleCount >= 4) {
            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                Intent intent = new Intent(context, LoginNewActivity.class);
                ((MainActivity1) context).startActivityForResult(intent, 111);
                return false;
            }
        }

        freeArticleLayout.setVisibility(GONE);
        goldBottomLayout.setVisibility(GONE);
        articleLoginLayout.setVisibility(GONE);
        webView.setVerticalScrollBarEnabled(true);
        // The pre-increment stores the new count, for example 3 becomes 4.
        PrefsManager.getInstance(getContext()).putInt("article_count", ++articleCount);
        freeArticleUsed = true;

        // Free-article IDs are kept as one comma-separated preference string. A stored value of
        // length 0 or 1 is replaced rather than appended to.
        String freeArticleIds = PrefsManager.getInstance(getContext()).getStringOrEmpty("free_article_id");
        if (freeArticleIds.length() > 1)
            freeArticleIds = freeArticleIds + "," + articleId;
        else freeArticleIds = articleId;
        PrefsManager.getInstance(getContext()).putString("free_article_id", freeArticleIds);
        return true;
    }

    /**
     * Sets the text zoom directly and moves the seek bar to (fontSize − 80) × 100 / 75. That maps
     * 80 to 0, 110 to 40 and 155 to 100, and each of the six zoom steps lands in the seek range
     * that onStopTrackingTouch maps back to the same step. Returns whether a free article was
     * spent on this page.
     */
    public boolean applyFontSize(String articleId, int fontSize) {
        webView.getSettings().setTextZoom(fontSize);
        fontSeekBar.setProgress((fontSize - 80) * 100 / 75);
        return freeArticleUsed;
    }


    /**
     * Required by ScrollViewListener. The paywall is driven by the WebView scroll callback set in
     * initViews instead.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
    }

    /**
     * Shuts the engine down, so speaking again needs a new engine from initTts.
     */
    public void stopSpeech() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Replaces the WebView and spinner with the offline text. Used both for a failed fetch and for
     * a missing stored copy.
     */
    public void showNoInternet() {
        noInternetText.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressView.setVisibility(GONE);
    }

    /**
     * Builds the inline script placed into the template. Related-topic rows and the magazine cover
     * block are spliced in as single-quoted JavaScript string literals, with the text "no" meaning
     * there is nothing to insert. The page code runs 500 ms after DOMContentLoaded. The script
     * also defines handleFollow, which toggleFollow calls later. A magazine or issue ID of "0"
     * produces neither topics nor cover.
     */
    public String buildScript(GetArticle data) {
        String authorName = data.getMagzByline();
        StringBuffer scriptBuffer = new StringBuffer();
        StringBuffer keywordBuffer = new StringBuffer();

        scriptBuffer.append("<script>" +
                "document.addEventListener('DOMContentLoaded',function(){setTimeout(function(){");
        if(nextArticleId.equals("")){
            scriptBuffer.append("document.getElementsByClassName('nxtArticle')[0].style.display='none';");
        }
        scriptBuffer.append("var rel_topics=document.createElement('div');rel_topics.setAttribute('class','rel_topics');var relHTMLtxt='");
        // Reset here because parseKeywords appends to this field instead of creating its own list.
        keywords = new ArrayList<ArticleKeyword>();
        String coverHtml = "no";
        if(data.getMagazineID().equals("0") ||data.getIssueID().equals("0")){
            keywordBuffer.append("no");
        } else {
            // The cover block is built only when topics exist, so an article without usable
            // keywords gets neither block.
            keywords = parseKeywords(data.getKeywords().trim());
            if (keywords.size() > 0) {
                // An empty keyword string still splits into one empty entry. Requiring the first
                // entry to be longer than one character turns that case into "no".
                if(((ArticleKeyword)(keywords.get(0))).getKeyWord().length()>1) {
                    keywordBuffer.append("<h2>Related Topics</h2>");
                    coverHtml = buildCoverHtml(data);
                    for (int i = 0; i < keywords.size(); i++) {
                        String rTopics = ((ArticleKeyword) keywords.get(i)).getKeyWord().trim();
                        // The row ID drops all whitespace, for example "Home Decor" becomes
                        // "HomeDecor", and this is the ID handleFollow looks up. The visible text
                        // and the followunfollow link keep their spaces. Both values are
                        // HTML-encoded and escaped for the quoted literal.
                        String topicId = htmlInScript(rTopics.replaceAll("\\s+",""));
                        String topicText = htmlInScript(rTopics);
                        // In the Java source, \\\" yields \" in the script, an escaped double
                        // quote inside the single-quoted JavaScript string. The row gets class
                        // "added" and the link reads Following when the topic is followed.
                        if (((ArticleKeyword) keywords.get(i)).isFollowed())
                            keywordBuffer.append(String.format("<div id=\\\"%s\\\" class=\\\"topiRow added\\\"><span>%s</span> <a href=\\\"followunfollow://%s\\\">Following</a></div>", topicId, topicText, topicText));
                        else
                            keywordBuffer.append(String.format("<div id=\\\"%s\\\" class=\\\"topiRow\\\"><span>%s</span> <a href=\\\"followunfollow://%s\\\">Follow</a></div>", topicId, topicText, topicText));
                    }
                } else{keywordBuffer.append("no");}
            } else {
                keywordBuffer.append("no");
            }
        }
        // Closes the string literal. The div is filled only when the content is not the "no"
        // marker.
        scriptBuffer.append(keywordBuffer.toString()).append("';if(relHTMLtxt!='no')")
                .append("{rel_topics.innerHTML=relHTMLtxt}");
        scriptBuffer.append("var mag_FeaName=document.createElement('div');mag_FeaName.setAttribute('class','magFeaName');var magHtmlTxt=" +
                "'")
                .append(coverHtml).append("'").append(";");
        scriptBuffer.append("if(magHtmlTxt!='no'){mag_FeaName.innerHTML=magHtmlTxt}");
        // Thresholds are multiples of the screen height: two and three heights, or one and two
        // when the screen width is at least 768. A height of 800 gives 1600 and 2400. The loop
        // adds paragraph heights in the first .wrp element, starting with the top section, and
        // logs any error to the console. Afterwards the first image in .imgSec takes its src from
        // its data-imgsrc attribute.
        scriptBuffer.append("var device_Height=window.screen.height;" +
                "var device_Width=window.screen.width;" +
                "var device_3rd_page=device_Height*2;" +
                "var device_4th_page=device_Height*3;" +
                "if(device_Width>=768){device_3rd_page=device_Height;device_4th_page=device_Height*2}" +
                "var topSec_Height=document.getElementById('topSection').clientHeight;" +
                "var wrp_tags=document.getElementsByClassName('wrp');" +
                "var wrp_tags_p=wrp_tags[0].getElementsByTagName('p');" +
                "var calc_Height=0;" +
                "try{for(var i=0;i<wrp_tags_p.length;i++){" +
                "if(i==0){calc_Height+=topSec_Height+wrp_tags_p[i].clientHeight}" +
                "else{calc_Height+=wrp_tags_p[i].clientHeight}" +
                "if(calc_Height>device_3rd_page&&calc_Height<device_4th_page||true){" +
                "if(relHTMLtxt!='no'){wrp_tags[0].insertBefore(rel_topics,wrp_tags_p[i])}" +
                "if(magHtmlTxt!='no'){wrp_tags[0].insertBefore(mag_FeaName,wrp_tags_p[i+3])}}" +
                "else if(calc_Height>device_4th_page+device_Height/3&&calc_Height<device_4th_page){}}}" +
                "catch(e){console.log(e)}" +
                "var getMagCov_div=document.getElementsByClassName('imgSec')[0];" +
                "var getMagCov_img=getMagCov_div.getElementsByTagName('img')[0];" +
                "var getOri_img=getMagCov_img.getAttribute('data-imgsrc');" +
                "getMagCov_img.setAttribute('src',getOri_img)" +
                "},500)" +
                "});" );
        // handleFollow finds the row by ID and sets or clears the 'added' class. It rewrites the
        // second child, the link after the span, to "Following" or "Follow". If no element has
        // that ID, nothing happens.
        scriptBuffer.append("function handleFollow(topic,isFollowing){" +
                "var elm=document.getElementById(topic);" +
                "if(elm){if(isFollowing=='true'){elm.classList.remove('added'); elm.classList.add('added');elm.children[1].innerHTML='Following'}" +
                "else{elm.classList.remove('added');elm.children[1].innerHTML='Follow'}}}");
        scriptBuffer.append("</script>");

        return scriptBuffer.toString();
    }

    /**
     * Splits on commas only, so spaces around each part are kept.
     */
    public String[] splitKeywords(String keywordString) {
        return keywordString.split(",");
    }

    /**
     * Appends one keyword per comma-separated part to the keywords field, each marked with its
     * follow state from the database, which is opened on demand. It relies on buildScript having
     * reset the field; called on its own, it adds to whatever is already there. isFollowing
     * receives the untrimmed part.
     */
    public ArrayList parseKeywords(String keywordsString) {
        for (String temp : splitKeywords(keywordsString)) {
            ArticleKeyword keyword = new ArticleKeyword();
            if (dbHelper == null)
                dbHelper = new DatabaseHelper(getContext());
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.open();
            }
            boolean isFollowed = dbHelper.isFollowing(temp);
            keyword.setFollowed(isFollowed);
            keyword.setKeyWord(temp);
            keywords.add(keyword);
        }
        return keywords;
    }

    public String buildCoverHtml(GetArticle data) {
       String coverHTml = String.format( "<div class=\\\"imgSec\\\"><a href=\\\"readthismagazine://\\\">" +
               "<img src=\\\"%s\\\" data-imgSrc=\\\"%s\\\"></a></div>" +
               "<div class=\\\"desDiv\\\"><div class=\\\"desDiv2\\\">" +
               "<p>This article was featured in %s of <strong>%s</strong></p>" +
               "<a href=\\\"readthismagazine://\\\">Read this Magazine</a>" +
               "</div></div>",
               htmlInScript(data.getCoverImage()), htmlInScript(data.getCoverImage()), htmlInScript(data.getIssueName()), htmlInScript(data.getMagazineName()));
       return coverHTml;
    }

    /**
     * Prepares text for HTML placed inside a JavaScript string literal. Null becomes empty, HTML
     * special characters become entities, and escapeScriptString then handles the literal. For
     * example, A&B's becomes A&amp;B&#39;s.
     */
    private static String htmlInScript(String value) {
        return escapeScriptString(TextUtils.htmlEncode(value == null ? "" : value));
    }

    private static String escapeScriptString(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '%': sb.append("\\u0025"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private class ArticleChromeClient
            extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        /**
         * Uses reflection on an internal WebKit class of older platforms to reach the full-screen
         * video player and stops it if it is playing. Where that class does not exist, the lookup
         * throws, the exception is printed and the callback is not saved.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            try {
                // Reaches into the legacy HTML5 video surface to stop its player
                Field videoSurfaceInstanceField = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView").getDeclaredField("this$0");
                videoSurfaceInstanceField.setAccessible(true);
                Object videoSurfaceInstance = videoSurfaceInstanceField.get(((FrameLayout) view).getChildAt(0));
                Field videoPlayerInstanceField = videoSurfaceInstanceField.getType().getSuperclass().getDeclaredField("mPlayer");
                videoPlayerInstanceField.setAccessible(true);
                Field uriInstanceField = videoSurfaceInstanceField.getType().getSuperclass().getDeclaredField("mUri");
                uriInstanceField.setAccessible(true);
                MediaPlayer videoPlayer = (MediaPlayer) videoPlayerInstanceField.get(videoSurfaceInstance);
                if (videoPlayer.isPlaying()) {
                    videoPlayer.stop();

                    int time = videoPlayer.getCurrentPosition();
                } else {
                    if (videoPlayer.getCurrentPosition() != videoPlayer.getDuration()) {
                        if (videoPlayer.getCurrentPosition() > 0) {
                            int time = videoPlayer.getCurrentPosition();
                        }
                    }
                }
                Uri url = (Uri) uriInstanceField.get(videoSurfaceInstance);
                // Saved only after every reflection step has succeeded.
                customViewCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // If onShowCustomView never saved a callback, this call throws, and the exception
                // is caught and printed.
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ArticleWebViewClient extends WebViewClient {

        public ArticleWebViewClient() {
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // Hides the spinner once the first frame of the loaded page is visible.
            progressView.setVisibility(GONE);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Routes every link tapped in the article, testing the branches in order. Each branch
         * returns true, so the WebView never navigates by itself. PDFs and store or video links
         * open in an external viewer, and some links are dropped. The app's schemes trigger
         * sharing, follow toggles, next-article paging or the magazine reader, and any other URL
         * opens in WebPageActivity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.endsWith(".pdf")) {
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed when activityContext is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityContext.startActivity(intent);
                return true;
            } else if (url.startsWith("market://") || url.contains("play.google.com") || url.contains("youtube.com")) {
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityContext.startActivity(intent);
                return true;

            } else if (url.startsWith("mailto")) {

                // Mail links, app-store links and the site's own share-page links are consumed
                // without any action.
                return true;
            } else if (url.startsWith("itms-apps")) {
                return true;
            } else if (url.contains("https://www.newsstand.example/share/")) {
                return true;
            } else if (url.startsWith("articlefacebook://")) {
                shareArticleTo(R.id.article_facebook);
                return true;
            } else if (url.startsWith("articletwiter://")) {
                shareArticleTo(R.id.article_twitter);
                return true;
            } else if (url.startsWith("articlemail://")) {
                shareArticleTo(R.id.article_mail);
                return true;
            } else if (url.startsWith("articlewhatsapp://")) {
                shareArticleTo(R.id.article_watsapp);
                return true;
            } else if (url.startsWith("articlemore://")) {
                shareArticleTo(R.id.article_more);
                return true;
            } else if (url.startsWith("followunfollow://")) {
                // A non-null, non-empty user ID counts as signed in here. Otherwise the host is
                // asked for login. userDetails is loaded in initViews.
                if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                    String[] splitList = url.split("://");
                    toggleFollow(splitList[1]);
                    return true;
                } else {
                    if (actionListener != null) actionListener.onLoginRequired();
                    return true;
                }
            } else if (url.startsWith("nextarticle://")) {
                // pageListener is set only when the context implements ArticlePageListener.
                pageListener.onNextArticle();
                return true;
            } else if(url.startsWith("readthismagazine://")){
                // Logs the click, then opens the magazine reader at this article's start page. A
                // stored library ID switches the reader to library mode.
                HashMap<String,String> eventAttributes = new HashMap<String,String>();
                eventAttributes.put("OS", "Android");
                eventAttributes.put("Action", "ARP - Read Magazine - Button Click");
                eventAttributes.put("Page", "Article Reader Page");
                eventAttributes.put("Type", "Magazine Reader Page");
                CommonUtils.trackAppClick(context, eventAttributes);
                Intent intent=new Intent(context,PDFActivity.class);
                intent.putExtra("magazineId", magazineId);
                intent.putExtra("editionId", editionId);
                intent.putExtra("pNo", pageNo);
                intent.putExtra("magazineName", magazineName);
                    String libraryId = PrefsManager.getInstance(getContext()).getStringOrEmpty("libraryId");
                    if(libraryId!=null && !libraryId.isEmpty()) {
                        intent.putExtra("isLib", true);
                        intent.putExtra("libraryId", libraryId);
                    }
                activityContext.startActivity(intent);
                return true;
            } else {
                // Fallback for every other link: open it in the app's own web page screen.
                Intent intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("url", url);
                activityContext.startActivity(intent);
                return true;
            }
        }
    }
    /**
     * Builds the share link from the magazine, issue and article IDs plus a platform tag, and adds
     * utm_ID with the user ID for signed-in users. On a pool thread it fetches the thumbnail and
     * saves it as a JPEG to a fixed file in a hidden folder on external storage. onPostExecute
     * hands the text, link and file to ArticleShareHelper and calls the method for the chosen
     * target, logging a click event. shareTo must be one of the share view IDs, or -1 for the
     * nothing-to-share message.
     */
    public void shareArticleTo(final int shareTo) {

        if (articleItem != null) {
            shareUrl = "http://www.newsstand.example/articles/" + articleItem.getMagid() + "/" + articleItem.getIssueid() + "/" + articleItem.getArtid() + "?mg_pf=android_newsstand";
            // Spaces become %20 and apostrophes get a leading backslash before the link is handed
            // on.
            shareUrl = shareUrl.replace(" ", "%20");
            shareUrl = shareUrl.replace("'", "\\'");
            shareUrl = shareUrl.trim();
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0")) {
                String utmUniqueShareId = "&utm_ID=" + userDetails.getUserID();
                shareUrl += utmUniqueShareId;
            }
            shareTitle = articleItem.getTitle().replace("&amp;", "&");
            shareTitle = shareTitle.replace("'", "'");
            if (shareTo == R.id.article_mail) {
                // The short description is converted from HTML to plain text.
                shareDescription = Html.fromHtml(articleItem.getShort_desc()).toString();
            } else {
                shareDescription = Html.fromHtml(articleItem.getShort_desc()).toString();
            }
            if (CommonUtils.isMobileOrWifiConnected(getContext())) {
                new AsyncTask<Void, Void, File>() {

                    ProgressDialog progressDialog= new ProgressDialog(context,R.style.Theme_PurchaseMessage);
                    @Override
                    protected File doInBackground(Void... params) {
                        ImageLoader imageLoader = new ImageLoader(context);
                        try {
                            imageLoader.getBitmapSync(articleItem.getThumb());
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Bitmap shareImage = null;
                        try {
                            // Downloads the thumbnail and decodes it. On IOException shareImage
                            // stays null, and the compress call below then fails inside its catch,
                            // leaving the file unwritten.
                            InputStream in = (InputStream) new URL(articleItem.getThumb()).getContent();
                            shareImage = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                        File file = new File(extStorageDirectory + "/.NewsstandShare");
                       file.mkdirs();
                        // The file name never changes, so each share replaces the previous image,
                        // which is deleted first.
                        File shareImageFile = new File(file, "shareNews" + ".jpg");
                        if (shareImageFile.exists()) shareImageFile.delete();
                        // Writes at JPEG quality 80. try-with-resources closes the stream even
                        // when compress throws.
                        try (OutputStream outStream = new FileOutputStream(shareImageFile)) {
                            shareImage.compress(Bitmap.CompressFormat.JPEG,80, outStream);
                            outStream.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return shareImageFile;
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        ArticleShareHelper articleShareHelper = new ArticleShareHelper(context, shareDescription + "",
                                shareTitle + "", shareUrl + "", mainLayout, file, "Article Sharing");
                        switch (shareTo) {
                            case R.id.article_facebook:
                                articleShareHelper.shareOnFacebook();
                                HashMap<String,String> eventAttributes=new HashMap<String,String>();
                                eventAttributes.put("OS", "Android");
                                eventAttributes.put("Action", "ARP – Share - Footer - Facebook");
                                eventAttributes.put("Page", "Article Reader Page");
                                CommonUtils.trackAppClick(context, eventAttributes);
                                break;
                            case R.id.article_twitter:
                                articleShareHelper.shareOnTwitter();
                                HashMap<String,String> eventAttributes1=new HashMap<String,String>();
                                eventAttributes1.put("OS", "Android");
                                eventAttributes1.put("Action", "ARP – Share - Footer - Twitter");
                                eventAttributes1.put("Page", "Article Reader Page");
                                CommonUtils.trackAppClick(context, eventAttributes1);
                                break;
                            case R.id.article_mail:
                                articleShareHelper.shareByEmail("article");
                                HashMap<String,String> eventAttributes2 = new HashMap<String,String>();
                                eventAttributes2.put("OS", "Android");
                                eventAttributes2.put("Action", "ARP – Share - Footer - Email");
                                eventAttributes2.put("Page", "Article Reader Page");
                                CommonUtils.trackAppClick(context, eventAttributes2);
                                break;
                            case R.id.article_watsapp:
                                articleShareHelper.shareOnWhatsApp();
                                HashMap<String,String> eventAttributes3 = new HashMap<String,String>();
                                eventAttributes3.put("OS", "Android");
                                eventAttributes3.put("Action", "ARP – Share - Footer - Whatsapp");
                                eventAttributes3.put("Page", "Article Reader Page");
                                CommonUtils.trackAppClick(context, eventAttributes3);
                                break;
                            case R.id.article_more:
                                articleShareHelper.shareMore();
                                HashMap<String,String> eventAttributes4 = new HashMap<String,String>();
                                eventAttributes4.put("OS", "Android");
                                eventAttributes4.put("Action", "ARP – Share - Footer");
                                eventAttributes4.put("Page", "Article Reader Page");
                                CommonUtils.trackAppClick(context, eventAttributes4);
                                break;
                            case -1:
                                articleShareHelper.showSnackbar(mainLayout, "No Items found to share!.");
                                break;
                        }

                    }
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage(getResources().getString(com.facebook.common.R.string.com_facebook_loading));
                        if(progressDialog!=null&&!progressDialog.isShowing()){
                            progressDialog.show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline: no download or share starts, only a message.
                showMessage(getResources().getString(R.string.please_check_your_internet));
            }
        }
    }

    /**
     * Builds the page, and the order matters. The database and user load first, because readFlag
     * and the offline path depend on them. The views are found before setGoldBottom and before any
     * data loads, since setData and showNoInternet touch them. The screen size is measured before
     * setGoldBottom uses it. The article comes from the network, else from the database for
     * signed-in users, else the offline message is shown.
     */
    public void initViews() {
        dbHelper = new DatabaseHelper(getContext());
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }
        userDetails = dbHelper.getUserDetails();
        // The engine initializes asynchronously, and onInit configures it once ready.
        initTts();

        if (getContext() instanceof ArticlePageListener) {
            pageListener = (ArticlePageListener) getContext();
        }

        if (activityContext instanceof SelectionListener) {
            selectionListener = (SelectionListener) activityContext;
        }

        screenType = getResources().getString(R.string.screen_type);
        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.article_webview, null);
        webView = (CustomWebView) view.findViewById(R.id.article_web);
        scrollView = (ObservableScrollView) view.findViewById(R.id.article_scroll);
        articleLoginLayout = (LinearLayout) view.findViewById(R.id.article_login_layout);
        context = getContext();
        magazineDialog = new Dialog(activityContext);
        scrollView.setScrollViewListener(this);
        shareEnabled = PrefsManager.getInstance(activityContext).getBooleanValue("shareArticle");
        goldBottomLayout = (LinearLayout) view.findViewById(R.id.goldBottomLayout);
        goldSubscText = (AppCompatTextView) view.findViewById(R.id.txtGoldSubsc);
        goldLabel = (AppCompatTextView) view.findViewById(R.id.txtGoldLable);
        noInternetText = (AppCompatTextView) view.findViewById(R.id.nointernet);
        backArrow = (ImageView) view.findViewById(R.id.backarrow);
        loginButton = (AppCompatButton) view.findViewById(R.id.article_login_button);
        freeReadText = (AppCompatTextView) view.findViewById(R.id.article_free_read);
        freeContinueButton = (AppCompatButton) view.findViewById(R.id.article_free_continue_button);
        fontChangeLayout = (RelativeLayout) view.findViewById(R.id.font_change_layout);
        closeButton = (ImageView) view.findViewById(R.id.close);
        fontSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        fontSeekBar.setOnSeekBarChangeListener(this);
        // Progress starts at 0 with a maximum of 100. applyFontSize can later move it to match a
        // zoom value.
        fontSeekBar.setProgress(0);
        fontSeekBar.setMax(100);
        // Opens login with request code 111, the same code consumeFreeArticle uses. context must
        // be a MainActivity1.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginNewActivity.class);
                ((MainActivity1) context).startActivityForResult(intent, 111);
            }
        });
        progressView = (MProgress) view.findViewById(R.id.progress);

        // When the referral flag is set, the subscription button reads "Buy now".
        if (CommonUtils.isReferralFlagSet(activityContext)) {
            goldSubscText.setText("Buy now");
        }
        if (screenType.equals("1")) {
            goldSubscText.setPadding(25, 0, 25, 0);
        }
        screenWidth = getWidth1();
        screenHeight = getHeight1();
        setGoldBottom();
        // Paywall for readers who are not subscribed, have no share flag and have not spent a free
        // article. Scrolling past 500 px snaps back to 500 and shows the free-article,
        // subscription and login panels. Scrolling above 300 hides them again. Between 300 and 500
        // the panels keep their current state, so they do not flicker near the limit.
        webView.setOnScrollChangedCallback(new CustomWebView.ScrollChangedCallback() {

            @Override
            public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                if (!(String.valueOf(readFlag).equals("1")) && !shareEnabled && !freeArticleUsed) {
                    if (t > 500) {
                        webView.scrollTo(0, 500);
                        freeArticleLayout.setVisibility(VISIBLE);
                        goldBottomLayout.setVisibility(VISIBLE);
                        articleLoginLayout.setVisibility(VISIBLE);
                    } else if (t < 300) {
                        freeArticleLayout.setVisibility(GONE);
                        goldBottomLayout.setVisibility(GONE);
                        articleLoginLayout.setVisibility(GONE);
                    }
                }
            }
        });
        // A fixed user agent string replaces the WebView default for every request.
        userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";
        webView.setWebViewClient(new ArticleWebViewClient());
        chromeClient = new ArticleChromeClient();
        webView.setWebChromeClient(chromeClient);

        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        paginationLayout = (LinearLayout) view.findViewById(R.id.paginationMenu);
        magName = (TextView) view.findViewById(R.id.magName);
        freeArticleLayout = (RelativeLayout) view.findViewById(R.id.freearticle_layout);
        // A second helper is opened here and replaces the one made at the top of the method.
        dbHelper = new DatabaseHelper(context);
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }
        userDetails = dbHelper.getUserDetails();
        // Subscription type "1" for the user's UUID sets readFlag to 1 and lifts the paywall.
        if(dbHelper.hasSubscription(userDetails.getUuID(), "1")){
            readFlag = 1;
        }else {
            readFlag = 0;
        }

        // Online with a pager item, the article is fetched asynchronously. Otherwise, a signed-in
        // user (non-empty user ID) gets the stored copy, or the offline text if there is none.
        // Offline guests always see the offline text. When articleItem is null while online,
        // control still reaches the stored-copy branch.
        if (CommonUtils.isMobileOrWifiConnected(getContext()) && articleItem != null) {
            loadDetailedArticle(articleItem.getUrl());
        } else if(userDetails.getUserID() != null && !userDetails.getUserID().equals("")){
            currentArticle = dbHelper.getArticle(userDetails.getUuID(), articleItem.getArtid());
            if(currentArticle != null)
                setData(currentArticle);
            else showNoInternet();
        } else showNoInternet();

        // JavaScript runs the template script and the handleFollow calls. File and content access
        // let the asset base URL load bundled files.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(userAgent);
        webView.setLongClickable(false);
        // The starting zoom comes from the saved font size.
        webView.getSettings().setTextZoom(PrefsManager.getInstance(context).getFontSize());
        addView(view);
        paginationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectionListener != null) selectionListener.onSelectionConfirmed();
            }
        });
        goldSubscText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged only when the referral flag is not set. Either way, the host
                // is then told through onSelectionCleared.
                if (!CommonUtils.isReferralFlagSet(activityContext)) {
                    HashMap<String,String> eventAttributes=new HashMap<String,String>();
                    eventAttributes.put("OS", "Android");
                    eventAttributes.put("Type", "Gold Subscription Page");
                    eventAttributes.put("Action", "ARP - Try Free for 30 Days");
                    eventAttributes.put("Page", "Article Reader Page");
                    CommonUtils.trackAppClick(activityContext, eventAttributes);
                }
                if(selectionListener!=null){
                    selectionListener.onSelectionCleared();
                }
            }
        });

        magName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A magazine name of "Magazine" closes the activity, which must be a
                // MainActivity1. Otherwise, when online, a dialog shows the cover, the issue line
                // and a read button. The dialog is rebuilt each time it is not already showing.
                if (magazineName.equals("Magazine")) {
                    ((MainActivity1)activityContext).closeActivity();
                } else {
                    if (CommonUtils.isMobileOrWifiConnected(getContext())) {
                        if (!magazineDialog.isShowing()) {
                            magazineDialog = new Dialog(activityContext);
                            magazineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            magazineDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            magazineDialog.setContentView(R.layout.article_magazine_popup);
                            ImageView imageview_pdfIcon = (ImageView) magazineDialog.findViewById(R.id.mag_img);
                            LinearLayout btn = (LinearLayout) magazineDialog.findViewById(R.id.magazine_closebtn);
                            btn.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    if (magazineDialog.isShowing()) {
                                        magazineDialog.dismiss();
                                    }
                                }
                            });
                            imageLoader.loadImageNoAnimation(coverImage,imageview_pdfIcon);
                            // The cover image is sized 120 × 170 dp with 10 dp margins on the
                            // left, top and bottom.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)CommonUtils.dpToPx(120,activityContext),(int)CommonUtils.dpToPx(170,activityContext));
                            params.leftMargin = (int)CommonUtils.dpToPx(10,activityContext);
                            params.topMargin = (int)CommonUtils.dpToPx(10,activityContext);
                            params.bottomMargin = (int)CommonUtils.dpToPx(10,activityContext);
                            imageview_pdfIcon.setLayoutParams(params);
                            ((TextView) magazineDialog
                                    .findViewById(R.id.magazineTitle)).setText(magazineName);
                            ((TextView) magazineDialog
                                    .findViewById(R.id.magazineTitleTxt)).setText(Html.fromHtml("This article was featured in "+issueName+" of <b> " + magazineName+"</b>"));

                            ((TextView) magazineDialog
                                    .findViewById(R.id.readBtn))
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // If a magazine subscription of type "1" exists but no
                                            // user is signed in (null, empty or "0"), login is
                                            // requested. Otherwise the reader opens at this
                                            // article's page with request code 102, in library
                                            // mode when a library ID is stored.
                                            if (dbHelper.hasMagazineSubscription("1", "") && (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0"))) {
                                                if (actionListener != null)
                                                    actionListener.onLoginRequired();
                                            } else {
                                                Intent intent_pdfRead = new Intent(activityContext, PDFActivity.class);
                                                intent_pdfRead.putExtra("magazineId", magazineId);
                                                intent_pdfRead.putExtra("magazineName", magazineName);
                                                intent_pdfRead.putExtra("editionId", editionId);
                                                intent_pdfRead.putExtra("pNo", pageNo);
                                                String libraryId = PrefsManager.getInstance(getContext()).getStringOrEmpty("libraryId");
                                                if (libraryId != null && !libraryId.isEmpty()) {
                                                    intent_pdfRead.putExtra("isLib", true);
                                                    intent_pdfRead.putExtra("libraryId", libraryId);
                                                }
                                                ((Activity)activityContext).startActivityForResult(intent_pdfRead,102);
                                            }
                                        }
                                    });

                            ScrollView layout = (ScrollView) magazineDialog
                                    .findViewById(R.id.layout_magazine);
                            LinearLayout.LayoutParams layoutParams;
                            // Screen type "1" uses the full width. Other types use 60% of the
                            // screen width, for example 1200 px gives 720 px.
                            if (screenType.equalsIgnoreCase("1")) {
                                layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                            } else {
                                layoutParams = new LinearLayout.LayoutParams(
                                        (int) (CommonUtils.getScreenSize(activityContext).x * 0.6),
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                            }
                            layoutParams.gravity = Gravity.CENTER;
                            layout.setLayoutParams(layoutParams);

                            magazineDialog.show();
                        }
                    }
                }
            }
        });

        freeContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is ignored: on false, the login screen has already been launched.
                consumeFreeArticle(articleItem.getArtid());
            }
        });

        speechListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {

            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                super.onRangeStart(utteranceId, start, end, frame);
            }
        };
    }

    /**
     * Creates the engine with this page as its OnInitListener. Call it again after stopSpeech to
     * speak once more.
     */
    public void initTts(){
        tts = new TextToSpeech(activityContext, this);
    }

    /**
     * Hides the font-size panel for any view that uses this instance as its click listener.
     */
    @Override
    public void onClick(View v) {
        fontChangeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInit(int status) {
        // On success, completion callbacks go to onUtteranceCompleted and speech runs at 0.8 times
        // the normal rate. On failure the engine is left unconfigured.
        if (status == TextToSpeech.SUCCESS) {
            tts.setOnUtteranceCompletedListener(this);
            tts.setSpeechRate((float) 0.8);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Maps the seek position to one of six zoom percentages, saves it and applies it. The ranges
     * share endpoints and the first matching test wins, so 10 gives 80, 30 gives 95, 40 gives 110,
     * 90 gives 140 and 100 gives 155.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int x = seekBar.getProgress();
        if (x >= 0 && x <= 10) {
            PrefsManager.getInstance(activityContext).setFontSize(80);
            applyTextZoom();
        } else if (x >= 10 && x <= 30) {
            PrefsManager.getInstance(activityContext).setFontSize(95);
            applyTextZoom();
        } else if (x >= 30 && x <= 50) {
            PrefsManager.getInstance(activityContext).setFontSize(110);
            applyTextZoom();
        } else if (x >= 50 && x <= 70) {
            PrefsManager.getInstance(activityContext).setFontSize(125);
            applyTextZoom();
        } else if (x >= 70 && x <= 90) {
            PrefsManager.getInstance(activityContext).setFontSize(140);
            applyTextZoom();
        } else if (x >= 90) {
            PrefsManager.getInstance(activityContext).setFontSize(155);
            applyTextZoom();
        }
    }

    /**
     * Chains sentence playback. Each sentence is spoken with utterance ID "FINISHED", so its
     * completion returns here and starts the next one. speechText is split on periods: "One. Two."
     * gives ["One", " Two"], and once the index reaches 2 it resets to 0 and onSpeechFinished is
     * sent. QUEUE_FLUSH drops anything else queued. speechText must be set before the first
     * completion arrives.
     */
    @Override
    public void onUtteranceCompleted(String uttId) {

        if(uttId.equals("FINISHED") && autoSpeak) {
            String stringArray[] = speechText.split("\\.");
            if (speechIndex == stringArray.length) { speechIndex = 0;
                if (actionListener != null) {
                    actionListener.onSpeechFinished();
                }
            }
            else {
                HashMap<String, String> speakParams = new HashMap();
                speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");
                tts.speak(stringArray[speechIndex], TextToSpeech.QUEUE_FLUSH, speakParams);
                speechIndex++;
            }
        }
    }

    /**
     * Lays out the subscription banner. Screen type "1" stacks label and button at full width with
     * 27 dp side margins. Other types place them side by side, each with a width derived from
     * screenWidth, which initViews sets before calling this.
     */
    public void setGoldBottom() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        goldBottomLayout.setLayoutParams(params);
        LinearLayout.LayoutParams labelParams = null;
        LinearLayout.LayoutParams buttonParams = null;

        int p = (int) CommonUtils.dpToPx(7, activityContext);

        if (screenType.equals("1")) {
            goldBottomLayout.setOrientation(LinearLayout.VERTICAL);

            int margin = (int) CommonUtils.dpToPx(27, activityContext);
            int margin1 = (int) CommonUtils.dpToPx(5, activityContext);

            p = (int) CommonUtils.dpToPx(7, activityContext);
            labelParams = new LinearLayout.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams = new LinearLayout.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(margin, margin1, margin, margin1);
            buttonParams.setMargins(margin, margin1, margin,
                    (int) CommonUtils.dpToPx(10, activityContext));
        } else {
            goldBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            goldBottomLayout.setPadding(p, (int) CommonUtils.dpToPx(20, activityContext), p, (int) CommonUtils.dpToPx(20, activityContext));

            // The base value is a third of screenWidth in orientation 1. Otherwise it is
            // screenWidth/3.5 for type "2" and screenWidth/5 for other types. The chosen value
            // goes through dpToPx and is then cut to int; for example, screenWidth 1000 with type
            // "2" outside orientation 1 gives 285.7 before conversion.
            int margin = (int)CommonUtils.dpToPx(CommonUtils.getOrientation(activityContext) == 1 ? screenType.equals("2") ? screenWidth / 3 : (screenWidth / (float) 3) : screenType.equals("2") ? (screenWidth / 3.5f) : screenWidth / 5, activityContext);
            int margin1 = (int) CommonUtils.dpToPx(5, activityContext);

            p = (int) CommonUtils.dpToPx(10, activityContext);
            labelParams = new LinearLayout.LayoutParams( margin, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams = new LinearLayout.LayoutParams( margin, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(margin1, p, margin1, p);
            buttonParams.setMargins(margin1, p, margin1, (int) CommonUtils.dpToPx(10, activityContext));
        }

        // The label is held to two lines and the button to one, both centered. The button's
        // padding is 7 dp when stacked and 10 dp side by side.
        goldLabel.setLines(2);
        goldSubscText.setSingleLine(true);
        goldSubscText.setPadding(p, p, p, p);
        goldLabel.setLayoutParams(labelParams);
        goldSubscText.setLayoutParams(buttonParams);
        goldLabel.setGravity(Gravity.CENTER);
        goldSubscText.setGravity(Gravity.CENTER);
    }

    public void setLastItem(boolean b) {
        lastItem = b;
    }

    /**
     * Host callbacks, attached in the constructor when the context implements this interface.
     * onLoginRequired comes from follow links and the magazine dialog, and onSpeechFinished comes
     * when chained speech ends.
     */
    public interface ArticleActionListener {
        void onLoginRequired();
        void onSpeechFinished();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * setData overwrites this value whenever an article loads.
     */
    public void setMagazineName(String mag_Name) {
        this.magazineName = mag_Name;
    }
}
