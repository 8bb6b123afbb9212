package com.evrorex.mynewstand;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.talvarex.evrorex.utils.ToolbarStyler;
import com.talvarex.evrorex.utils.Values;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Flag;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetPriceResult;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.search.SearchNewActivity;
import com.evrorex.mynewstand.views.AdjustSizeScroll;
import com.evrorex.yctbooks.R;

import app.adapters.IssueDetailsPagerAdapter;
import callbacks.IssueListHost;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.issues.VodafoneGoldFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.api.ApiClientFactory;
import retrofit2.Call;
import storage.DatabaseHelper;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;

public class IssueActivity extends AppCompatActivity implements IssueListHost, GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener, SingleIssuePurchase.SingleIssueListener, SubscriptionPurchase.SubscriptionListener, SubscriptionOffersDialog.SubscriptionPlanListener, SubscriptionDialogFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, VodafoneGoldFragment.VodafoneGoldListener, GoldPlanDialog.ISubscriptionPlanTapped, ForexPriceTask.PriceCallback, com.talvarex.evrorex.utils.SubscriptionPaymentListener {

    private boolean forceUpdate;
    private Values appValues;
    private UserDetails userDetails;
    private RelativeLayout failureLayout;

    private ViewPager viewPager;
    private String currentIssueId;

    private ImageLoader downloadManager;

    private IssueDownloadReceiver downloadReceiver;

    private IntentFilter downloadFilter;

    private boolean isGeoBlocked;

    private GoogleApiClient apiClient;

    private String magazineTitle;
    private String magazineDescription;
    private String indexUrl;

    private String issueId;

    private String libraryId;

    private IssueDetailsPagerAdapter issuePagerAdapter;

    private DatabaseHelper magazineService;

    private ForexPrice forexPrice;

    private GoldPaymentPresenter billingHelper;

    private VodafoneGoldFragment goldVodafoneDialog;

    private String magazineId;

    private String magazineName;

    private String goldLayoutType;
    public final String tag;
    private final int requestCode;
    private final int dialogLayoutRes;
    private final int dialogTextRes;

    private final int purchaseRequestCode;

    private final int requestCodeBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_issue);
        setStatusBar(R.color.magazineStatusColor);

        appValues = Values.getInstance();

        downloadManager = new ImageLoader(getApplicationContext());

        downloadReceiver = new IssueDownloadReceiver();
        downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.talvarex.evrorex");

        // The cache is cleared only in Google store builds on devices with Play Services.
        if (AppConfig.getStore().equals("Google")) {
            if (CommonUtils.isPlayServicesAvailable(this)) {
                clearCache();
            }
        }


        // screen_type "1" locks the screen to portrait. The same value is kept as goldLayoutType.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getIntent() != null) {
            magazineId = getIntent().getStringExtra("magazine_id");

            if (getIntent().hasExtra("isPush")) {
                String msg = getIntent().getStringExtra("message");
                Map<String, Object> app_event = new HashMap<>();
                app_event.put("af_message", msg);
            }
            if (getIntent().hasExtra("libraryId")) {
                libraryId = getIntent().getStringExtra("libraryId");
            }
            if (getIntent().hasExtra("geoBlock")) {
                // The default of true applies only if the extra exists but is not a boolean.
                isGeoBlocked = getIntent().getBooleanExtra("geoBlock", true);
            }

            // Without a magazine id the screen is not initialised. The Crashlytics key is still
            // set, possibly to null.
            if (magazineId != null && !magazineId.isEmpty()) {
                initializeScreen();
            }
            FirebaseCrashlytics.getInstance().setCustomKey("magazineId", magazineId);
        }

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // indexUrl is always non-null from here, so the check in onStop always passes.
        this.indexUrl = "http://www.publisher.example/share/mag/"+magazineId;
        goldLayoutType=getResources().getString(R.string.screen_type);

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // 999 is the id that showDatePicker passes to showDialog.
            case 999:


                DatePickerDialog dpd = new DatePickerDialog(this, CommonUtils.dateSetListener, CommonUtils.year, CommonUtils.year, CommonUtils.dayOfMonth);
                // The maximum date is now, so future dates cannot be picked.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dpd;
        }
        return null;

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated only when libraryId is empty.
        if(libraryId.isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_issue, menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.issue_activity_search) {
            // Search opens only if ToolbarStyler allows it. Only searchIntent is started, tagged
            // with search_from 2.
            ToolbarStyler.getInstance().runIfAllowed(this, new ToolbarStyler.SearchListener() {
                @Override
                public void onAllowed() {

                    Intent mIntent = new Intent(IssueActivity.this, SearchNewActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Intent searchIntent = new Intent(IssueActivity.this, SearchNewActivity.class);
                    searchIntent.putExtra("search_from", 2);
                    startActivity(searchIntent);
                }
            });
        } else if (id == android.R.id.home) {
            // Up navigation finishes with a result rather than a plain finish.
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, for example if
        // registration failed in onResume. The catch keeps onPause from crashing.
        try {
            if (downloadReceiver != null)
                unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppEventsLogger.deactivateApp(this, getString(R.string.app_id));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        AppEventsLogger.activateApp(this, getString(R.string.app_id));
        try {
            // Registered before super.onResume() and balanced by the unregister in onPause.
            if (downloadReceiver != null && downloadFilter != null)
                registerReceiver(downloadReceiver, downloadFilter);
        } catch (Exception E) {
            E.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The app-index action is ended before the client disconnects, and both happen before
        // super.onStop().
        if (magazineTitle != null || magazineDescription != null || indexUrl != null) {
            AppIndex.AppIndexApi.end(apiClient, createAppIndexAction());
            apiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public void startGoldOneYearOfferPayment(int position, String title, String productId, String currencyCode) {
        // Reorders the arguments into onAnnualPlanTapped's order: title, product id, position,
        // currency.
        onAnnualPlanTapped(title, productId, position, currencyCode);

    }

    @Override
    public void onGoldPlansClicked() {

        HashMap<String, String> properties = new HashMap<>();
        properties.put("OS", "Android");
        properties.put("Page", "Mag Subscription popup - Gold");

        CommonUtils.trackPageVisit(this, properties);
        // A dialog is not shown on a finishing activity. Vodafone referrals get the Vodafone gold
        // dialog, and everyone else gets the forex-priced gold dialog.
        if (!isFinishing()) {
            if (CommonUtils.isVodafoneReferral(this)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                goldVodafoneDialog = VodafoneGoldFragment.newInstance(false);
                goldVodafoneDialog.show(fragmentManager, "gold_vodafone_subscription");
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                GoldPriceFragment goldSubscription = GoldPriceFragment.newInstance(forexPrice, this.magazineName);
                goldSubscription.show(fragmentManager, "gold_subscription");
            }
        }

    }

    /**
     * Describes this magazine as a completed schema.org ViewAction for app indexing, using the
     * title, description and share URL.
     */
    public Action createAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName(magazineTitle)
                .setDescription(magazineDescription)
                .setUrl(Uri.parse(indexUrl))
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onSubscriptionPurchased(Flag flag, String productId) {
        // Results arriving after the activity starts finishing are ignored.
        if (!isFinishing()) {
            // A null flag means no response and is recorded as "Internet Failure". A flag other
            // than "1" is recorded as "Server Failure". Only "1" completes the purchase.
            if (flag != null) {
                if (flag.getFlag().equalsIgnoreCase("1")) {
                    clearPurchaseType(productId);
                } else {
                    resetPurchaseType("Server Failure", productId);
                    displayMessage(getResources().getString(R.string.some_thing_went_wrong));
                    dismissProgressDialog();
                }
            } else {
                resetPurchaseType("Internet Failure", productId);
                displayMessage(getResources().getString(R.string.some_thing_went_wrong));
                dismissProgressDialog();
            }
        }
    }

    /**
     * The share text is whatever fetchGoldStatus returns for the source and plan duration.
     */
    public String buildShareText(String from, String planDuration) {
        return fetchGoldStatus(from, planDuration);
    }

    @Override
    public void showMagazineDescription(String magDescriptionTitle, String magTitleValue, String magDescriptionTo, String magDescriptionValue) {

        // Kept for the app-index action built in onStop.
        this.magazineDescription = magDescriptionValue;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.issue_description);
        int mHeight = getResources().getDisplayMetrics().heightPixels;
        AdjustSizeScroll issueDesScroll = (AdjustSizeScroll) dialog.findViewById(R.id.mag_description_scroll_view);
        issueDesScroll.setVerticalScrollBarEnabled(false);
        issueDesScroll.setHorizontalScrollBarEnabled(false);
        // The scroll view is capped at 75% of screen height, e.g. 1920 px gives 1440 px.
        issueDesScroll.setMaxHeight((int) (mHeight * 0.75));
        TextView descriptionTxt = (TextView) dialog.findViewById(R.id.mag_description_value);
        issueDesScroll.scrollTo(0, 0);
        String desc = "";
        // The title block is added only for a non-empty title, and the description block only for
        // a non-empty description. If both are empty the text stays empty.
        if (!magDescriptionTitle.equalsIgnoreCase("")) {
            desc = "<b>" + magDescriptionTitle + "</b> <br /> <br />";
            desc += magTitleValue + "<br /> <br />";
        }
        if (!magDescriptionValue.equalsIgnoreCase("")) {
            desc += "<b>" + magDescriptionTo + "</b> <br /> <br />"
                    + magDescriptionValue;
        }
        descriptionTxt.setText(Html.fromHtml(desc));

        LinearLayout btnLay = (LinearLayout) dialog
                .findViewById(R.id.dummyBtnLayout);
        btnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onPriceComputed(GetPriceResult priceResult) {

        // An empty or null price list changes nothing. Special issues replace the special list.
        // Others update the sections between the start and end positions.
        if (!isFinishing())
            if (issuePagerAdapter != null && priceResult != null && priceResult.getPriceArrayList().size() > 0) {
                if (priceResult.isSpecialIssue())
                    issuePagerAdapter.updateSpecialList(priceResult.getPriceArrayList());
                else
                    issuePagerAdapter.updateSectionPositions(priceResult.getPriceArrayList(), priceResult.getStartPosition(), priceResult.getEndPosition());
            }
    }

    @Override
    public void onPurchaseResult(String status,String productId) {
        if(!isFinishing()) {
            // "1" means success, and the user token is stored before the purchase type is cleared.
            // "-2" is an internet failure and anything else a server failure. Both failure paths
            // clear the user session.
            if (status.equalsIgnoreCase("1")) {
                billingHelper.storeToken(PrefsManager.getInstance(this).getUserToken(this));
                clearPurchaseType(productId);
            } else if (status.equalsIgnoreCase("-2")) {
                dismissProgressDialog();
                displayMessage(getResources().getString(R.string.please_check_your_internet));
                userDetails = CommonUtils.clearUserSession(this);
                resetPurchaseType("Internet Failure", productId);
            } else {
                dismissProgressDialog();
                displayMessage(getResources().getString(R.string.some_thing_went_wrong));
                userDetails = CommonUtils.clearUserSession(this);
                resetPurchaseType("Server Failure", productId);
            }
        }
    }

    /**
     * Carries the background results to onPostExecute: the raw response, the filtered price pages
     * and the filtered issue list.
     */
    class IssueData {
        private IssueVersion issueVersion;
        private ArrayList pages;
        private ArrayList issueList;

        public IssueVersion getIssueVersion() {
            return issueVersion;
        }

        public ArrayList getPages() {
            return pages;
        }

        public ArrayList getIssueList() {
            return issueList;
        }

        public void setIssueVersion(IssueVersion issueVersion) {
            this.issueVersion = issueVersion;
        }

        public void setPages(ArrayList pages) {
            this.pages = pages;
        }

        public void setIssueList(ArrayList issueList) {
            this.issueList = issueList;
        }

    }

    public void loadIssueDetails(IssueDetailsHolder issueDetailsHolder, String issueVersion, String mediaId, String mediaVersion) {
        // A holder's own CDN version overrides the issueVersion argument. The argument is used
        // only when no holder is passed.
        String issueVersionValue = "";
        if (issueDetailsHolder != null)
            issueVersionValue = issueDetailsHolder.getMetaData().getMag_cdn_ver();
        else
            issueVersionValue = issueVersion;
        final String finalIssueVersion = issueVersionValue;
        final IssueDetailsHolder finalIssueDetailsHolder = issueDetailsHolder;
        // Runs off the UI thread. The params are, in order: magazine id, issue version, media id,
        // media version and "android", matching the executeOnExecutor call below.
        new AsyncTask<String, Void, IssueData>() {

            @Override
            protected IssueData doInBackground(String... params) {
                IssueData values = null;
                IssueVersion issueVersion = null;

                callApplyValues(IssueActivity.this, "issue service request", getUserDetails(IssueActivity.this).getUserID(), "", params[1], "", "");
                ApiServices services = ApiClientFactory.createDevClApi();
                Call<IssueVersion> issuesCall;
                try {
                    // An empty media id selects the three-argument request keyed by issue version.
                    // Otherwise the request is keyed by media id and media version.
                    if (params[2].isEmpty())
                        issuesCall = services.getIssues(params[0], params[1], params[4]);
                    else
                        issuesCall = services.getIssues(params[0], params[2], params[3], params[4]);
                    issueVersion = issuesCall.execute().body();
                } catch (Exception e) {
                    // A failed request is retried once with the same arguments. If the retry also
                    // throws, issueVersion stays null and onPostExecute shows the no-internet
                    // message.
                    try {
                        if (params[2].isEmpty())
                            issuesCall = services.getIssues(params[0], params[1], params[4]);
                        else
                            issuesCall = services.getIssues(params[0], params[2], params[3], params[4]);
                        issueVersion = issuesCall.execute().body();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    e.printStackTrace();
                }

                // A response with no edition details counts as a failure, so values stays null.
                if (issueVersion != null && issueVersion.getEdt_details() != null && issueVersion.getEdt_details().size() > 0) {
                    callApplyValues(IssueActivity.this, "issue service response", getUserDetails(IssueActivity.this).getUserID(), "", params[1], "", "Issue name= " + issueVersion.getEdt_details().get(0).getEditionName());
                    values = new IssueData();

                    if (isFree(IssueActivity.this)) {
                        setRequestPending(IssueActivity.this, false);
                        getLibraryStore(IssueActivity.this).updateIssueFlag(getMagazineId(IssueActivity.this), "1");

                    }

                    // The issue version is cached only for the version-keyed request. A
                    // media-keyed request still saves the edition list.
                    if (params[2].isEmpty())
                        getLibraryStore(IssueActivity.this).saveIssueVersion(params[0], issueVersion.getMag_iss_ver());
                    getLibraryStore(IssueActivity.this).saveIssueList(params[0], "0", issueVersion.getEdt_details());
                    values.setPages(filterIssueList2(IssueActivity.this, issueVersion.getEdt_details()));
                    values.setIssueList(filterIssueList(IssueActivity.this, issueVersion.getEdt_details()));
                    values.setIssueVersion(issueVersion);
                }
                return values;
            }

            @Override
            protected void onPostExecute(IssueData issueData) {
                super.onPostExecute(issueData);
                // With a holder, the whole screen is filled from it. Without one, only the payment
                // controller's issue lists are refreshed.
                if (issueData != null && issueData.getIssueVersion() != null) {
                    if (finalIssueDetailsHolder != null) {
                        finalIssueDetailsHolder.setIssueList(issueData.getIssueVersion().getEdt_details());

                        finalIssueDetailsHolder.setSubscribedIssueListArray(issueData.getIssueList());
                        finalIssueDetailsHolder.setIssuePriceList(issueData.getPages());
                        // When special issues are flagged "1" but none are loaded yet, they are
                        // fetched first. Otherwise the details are applied directly.
                        if (finalIssueDetailsHolder.getMetaData().getIsSpecialIssueAvailable().equalsIgnoreCase("1")) {
                            if (finalIssueDetailsHolder.getSpecialIssueList() != null && finalIssueDetailsHolder.getSpecialIssueList().size() > 0)
                                applyDetails(IssueActivity.this, finalIssueDetailsHolder);
                            else
                                loadSpecialIssuesFor(IssueActivity.this, finalIssueDetailsHolder);
                        } else
                            applyDetails(IssueActivity.this, finalIssueDetailsHolder);

                    } else {
                        getPaymentController(IssueActivity.this).updateIssues(issueData.getIssueVersion().getEdt_details(), issueData.getIssueList(), issueData.getPages());
                        hideLoading(IssueActivity.this);
                    }
                } else {
                    hideLoading(IssueActivity.this);
                    // A holder means the first load, so the error replaces the screen. A refresh
                    // only shows a message.
                    if (finalIssueDetailsHolder != null)
                        showErrorMessage(IssueActivity.this, getResources().getString(R.string.no_internet));
                    else
                        showMessage(IssueActivity.this, getResources().getString(R.string.no_internet));
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, finalIssueVersion, mediaId, mediaVersion, "android");
    }

    @Override
    public void showDatePicker() {
        showDialog(999);
    }

    /**
     * Listens for "com.talvarex.evrorex" broadcasts. It is registered in onResume and unregistered in
     * onPause, so only a visible screen receives updates.
     */
    class IssueDownloadReceiver extends DownloadReceiver {
        private void handleDownloadIntent(Intent intent) {
            if (intent != null && intent.getAction().equals("com.talvarex.evrorex")) {
                String issueId = "";
                int type = intent.getIntExtra("type", -1);
                String issueValues;
                // "zero_pdf_position" holds "<issue id>,<magazine id>"
                try {
                    String position = intent.getStringExtra("zero_pdf_position");
                    if (!position.equalsIgnoreCase("")) {
                        issueId = position.split(",")[0];
                        issueValues = position.split(",")[1];
                    } else {
                        issueValues = "";
                        issueId = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    issueValues = "";
                }

                // Broadcasts for another magazine, or without both ids, change nothing.
                if (!issueId.isEmpty() && !issueValues.isEmpty()) {
                    switch (type) {
                        // Type 0 only updates an issue's progress. It is the one type that does
                        // not set the return-to-library flag.
                        case 0:
                            if (getMagazineId(IssueActivity.this).equalsIgnoreCase(issueValues)) {
                                if (getPaymentController(IssueActivity.this) != null) {
                                    getPaymentController(IssueActivity.this).updateIssueStatus(issueId, intent.getStringExtra("process_progress"));
                                }
                            }
                            break;
                        case 6:
                            if (getMagazineId(IssueActivity.this).equalsIgnoreCase(issueValues)) {
                                if (getPaymentController(IssueActivity.this) != null) {
                                    getPaymentController(IssueActivity.this).refreshFeed(issueId, getLibraryStore(IssueActivity.this).getEditionList(getMagazineId(IssueActivity.this), "1"));
                                }
                                setReturnToLibrary(IssueActivity.this, true);
                            }
                            break;
                        case 4:
                            if (getMagazineId(IssueActivity.this).equals(issueValues)) {
                                if (getPaymentController(IssueActivity.this) != null) {
                                    // A progress of "0" is passed on as an empty string.
                                    if (!intent.getStringExtra("process_progress").equals("0"))
                                        getPaymentController(IssueActivity.this).refreshIssueSections(issueId, intent.getStringExtra("process_progress"), getLibraryStore(IssueActivity.this).getEditionList(getMagazineId(IssueActivity.this), "1"));
                                    else
                                        getPaymentController(IssueActivity.this).refreshIssueSections(issueId, "", getLibraryStore(IssueActivity.this).getEditionList(getMagazineId(IssueActivity.this), "1"));
                                }
                                setReturnToLibrary(IssueActivity.this, true);
                            }
                            break;
                        case 1:
                            if (getMagazineId(IssueActivity.this).equals(issueValues)) {
                                if (getPaymentController(IssueActivity.this) != null) {
                                    getPaymentController(IssueActivity.this).refreshSectionList(issueId, getLibraryStore(IssueActivity.this).getEditionList(getMagazineId(IssueActivity.this), "1"));
                                }
                                setReturnToLibrary(IssueActivity.this, true);
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            handleDownloadIntent(intent);
        }
    }
}
