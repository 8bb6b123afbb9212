package com.evrorex.mynewstand;
import android.app.Dialog;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.Formats;
import com.evrorex.mynewstand.models.GetMagGold;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.IsIssuePurchased;
import com.evrorex.mynewstand.models.IssueDetailsHolder;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.MagazineMetaData;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;

import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.issues.VodafoneGoldFragment;
import java.util.ArrayList;
import listeners.IssueListHost;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;
import tracking.EventTracker;

public class IssueActivity extends AppCompatActivity implements IssueListHost,
        GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener,
        SingleIssuePurchase.SingleIssueListener, SubscriptionPurchase.Listener, GoldPlanDialog.Listener,
        GoldPriceFragment.Listener, SubscriptionDialogFragment.Listener, SubscriptionOffersDialog.Listener,
        VodafoneGoldFragment.Listener, ForexPriceTask.Listener, SubscriptionPaymentListener {
    private EventTracker eventTracker;
    private String issueId;
    private Dialog dialog;
    private boolean forceUpdate;
    private ImageView coverImage;
    private GoldPaymentPresenter billingHelper;
    private String magazineName;
    private UserDetails userDetails;
    private ForexPrice forexPrice;
    private ImageLoader imageLoader;
    private double[] prices;
    private String issueType;
    private String editionName;
    private String currencyCode;
    private String familyShareLink;
    private String goldLiteCode;
    private String planTitle;
    private String screenName;
    private String currentPriceTier;
    private String bannerTitle;
    private MProgress progress;
    private DatabaseHelper magazineService;
    private String magazineId;
    private final int downloadRequestCode;
    private final int purchaseRequestCode;
    private String libraryId;
    private ArrayList issueList2;
    private IssueDownloadReceiver downloadReceiver;
    private String lastEditionId;
    private boolean isPurchasing;
    private boolean isPurchaseStarted;
    private String pendingAction;
    private String orderReference;
    private String purchaseEditionId;
    private String currentIssueId;
    private boolean isPromptShown;

    class IssueData {
        private IssueVersion issueVersion;
        private ArrayList issueList;
        private ArrayList pages;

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

    static void setMagazineName(IssueActivity activity, String name) {
        activity.magazineName = name;
    }

    static void setPurchaseStarted(IssueActivity activity, boolean started) {
        activity.isPurchaseStarted = started;
    }

    // "0": no gold access, "1": full gold, "2": restricted plan that includes this magazine,
    // "3": restricted plan that still has room for this magazine
    private String fetchGoldStatus(String userId, String uuid) {
        String goldStatus = "0";
        String goldMids = "";
        boolean isGoldMag = false;

        // Gold status is worked out only outside library mode, and only when stored magazine data
        // exists and marks the magazine as gold ("1"); every other path returns "0".
        if (libraryId.isEmpty()) {
            ArrayList arrMagazineData = magazineService.getMagazineData(magazineId);
            if (arrMagazineData != null && arrMagazineData.size() > 0) {
                if (((GetMagazineData) arrMagazineData.get(0)).getMag_gold().equalsIgnoreCase("1")) {
                    if (magazineService.isGoldPlan(uuid, "1"))
                        goldStatus = "1";
                    else if (magazineService.isGoldPlan(uuid, "2")) {
                        ArrayList arrGetMagGold = magazineService.getGoldMagazines(uuid, "2");
                        if (arrGetMagGold.size() > 0) {
                            goldMids = ((GetMagGold)arrGetMagGold.get(0)).getMids();
                            // The restricted plan keeps its magazine ids as one comma-separated
                            // string, e.g. "12,34" splits into two entries.
                            String[] thisArray = goldMids.split(",");
                            // Only lists of at most five entries are scanned, so a longer list
                            // never yields "2".
                            if (thisArray.length <= 5) {
                                for (int i = 0; i < thisArray.length; i++) {
                                    // Ids are compared as strings, with no trimming, so "12, 34"
                                    // would not match "34".
                                    if (thisArray[i].equals("" + magazineId)) {
                                        isGoldMag = true;
                                        goldStatus = "2";
                                        break;
                                    }
                                }
                            }
                            //check if gold have mag restrictions
                            if (!isGoldMag && thisArray.length < 5) {
                                goldStatus = "3";
                            }
                        }
                    }
                }
            }
        }
        return goldStatus;
    }

    static void setUserDetails(IssueActivity activity, UserDetails details) {
        activity.userDetails = details;
    }

    private boolean checkFavourite(String eid) {
        return magazineService.isFavourite(eid);
    }

    static ArrayList callBuildIssuePrices(IssueActivity activity, ArrayList issues) {
        return activity.buildIssuePrices(issues);
    }

    /**
     * In library mode (non-empty libraryId) library issues are read. Without a database adapter
     * the result is an empty list, never null.
     */
    private ArrayList getStoredIssues(String mid) {
        if (magazineService != null) {
            if (libraryId.isEmpty()) {
                return magazineService.getIssues(mid, "0", "");
            }
            return magazineService.getLibraryIssues(mid, "0");
        }
        return new ArrayList<>();
    }

    static boolean callCheckForUpdate(IssueActivity activity, IssueDetailsHolder holder) {
        return activity.checkForUpdate(holder);
    }

    /**
     * A null adapter gives an empty list rather than null.
     */
    private ArrayList loadMagazineData(String mid) {
        DatabaseHelper adapter = magazineService;
        if (adapter != null) {
            return adapter.getMagazineData(mid);
        }
        return new ArrayList<>();
    }

    static boolean callIsAgeAllowed(IssueActivity activity, String userAgeRating, String currentAgeRating) {
        return activity.isAgeAllowed(userAgeRating, currentAgeRating);
    }

    static void callStartPayment(IssueActivity activity, String s1, Issues issues, String s2, String s3, String s4,
            String s5, String s6, String s7, boolean z1, int i2, String s8) {
        activity.startPayment(s1, issues, s2, s3, s4, s5, s6, s7, z1, i2, s8);
    }

    private void loadMagazineMetaData(final IssueDetailsHolder holder) {
        String mag_version = magazineService.getMagazineVersion(magazineId);

        // An empty stored version is sent as "1.0", so the request always carries a version.
        if (mag_version.equals(""))
            mag_version = "1.0";

        // Runs on the thread pool. The params are, in order, magazineId, "android" and
        // mag_version, which are read below as params[0], params[1] and params[2].
        new AsyncTask<String, String, MagazineMetaData>(){

            @Override
            protected MagazineMetaData doInBackground(String... params) {

                callApplyValues(IssueActivity.this, "MagMetaTable service request",
                        getUserDetails(IssueActivity.this).getUserID(), params[2], "", "", "");
                MagazineMetaData metaData = null;
                try {
                    metaData = getApiServices(IssueActivity.this).getMagazineMetaData(params[0], params[1], params[2])
                            .execute().body();
                } catch (Exception e) {
                    // Any failure of the first call gets exactly one retry. If that fails too,
                    // metaData stays null and the user is shown the no-internet message.
                    try {
                        metaData = getApiServices(IssueActivity.this).getMagazineMetaData(params[0], params[1], params[2])
                                .execute().body();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                if (metaData != null){
                    callApplyValues(IssueActivity.this, "MagMetaTable service response",
                            getUserDetails(IssueActivity.this).getUserID(),
                            "" + metaData.getVersionNumber(), "", "", "");
                    // The loading flag is cleared and the meta is saved only when hasAccess holds;
                    // the cache call below runs for every non-null response.
                    if (hasAccess(IssueActivity.this)) {
                        setLoading(IssueActivity.this, false);
                        getLibraryStore(IssueActivity.this).saveMagazineMeta(getMagazineId(IssueActivity.this));
                    }

                    getLibraryStore(IssueActivity.this).cacheMagazineMeta(params[0], null);
                }
                return metaData;
            }


            // Called from onPostExecute on the UI thread. Null meta shows no_internet, and missing
            // stored magazine data shows some_thing_went_wrong.
            protected void applyMetaData(MagazineMetaData metaData) {
                super.onPostExecute(metaData);

                if (metaData != null) {
                    ArrayList magInfo = getLibraryStore(IssueActivity.this)
                            .getMagazineData(getMagazineId(IssueActivity.this));
                    if (magInfo != null && magInfo.size() > 0) {
                        setMagazineName(IssueActivity.this, ((GetMagazineData) magInfo.get(0)).getMag_Name());
                        holder.setMetaData((GetMagazineData) magInfo.get(0));
                        setSubAvailable(IssueActivity.this, ((GetMagazineData) magInfo.get(0)).getIsSubAvailable());

                        // Gold resolution runs only when no issue name is set, so an opened issue
                        // keeps its existing status.
                        if (getIssueName(IssueActivity.this).isEmpty()) {
                            // A signed-in user has a user ID that is non-null, non-empty and not
                            // "0"; anyone else goes through the guest branch below.
                            if (getUserDetails(IssueActivity.this) != null
                                    && getUserDetails(IssueActivity.this).getUserID() != null
                                    && !getUserDetails(IssueActivity.this).getUserID().isEmpty()
                                    && !getUserDetails(IssueActivity.this).getUserID().equals("0")) {
                                String goldStatus = callFetchGoldStatus(IssueActivity.this,
                                        getUserDetails(IssueActivity.this).getUserID(),
                                        getUserDetails(IssueActivity.this).getUuID());
                                // A non-zero gold status wins over geo gold. Geo gold is checked
                                // only when the plan status is "0".
                                if (!goldStatus.equals("0")) {
                                    holder.setGoldStatus(goldStatus);
                                } else {
                                    if (getLibraryStore(IssueActivity.this).hasGeoGold(getMagazineId(IssueActivity.this))) {
                                        holder.setGeoBasedGoldUser(true);
                                    } else {
                                        holder.setGoldStatus("0");
                                    }
                                }
                            } else {
                                // For guests, geo gold counts only if the magazine itself is
                                // flagged gold ("1").
                                if (getLibraryStore(IssueActivity.this).hasGeoGold(getMagazineId(IssueActivity.this))) {
                                    if (magInfo.size() > 0 && ((GetMagazineData) magInfo.get(0)).getMag_gold().equalsIgnoreCase("1")) {
                                        holder.setGeoBasedGoldUser(true);
                                    } else {
                                        holder.setGoldStatus("0");
                                    }
                                } else {
                                    holder.setGoldStatus("0");
                                }
                            }
                        }

                        if (((GetMagazineData) magInfo.get(0)).getRelatedMagazines() != null &&
                                !((GetMagazineData) magInfo.get(0)).getRelatedMagazines().isEmpty()) {
                            holder.setRelatedMagazineList(createEmptyIssueList(IssueActivity.this,
                                    ((GetMagazineData) magInfo.get(0)).getRelatedMagazines()));
                        }

                        // Geo blocking applies only while loading with no issue name. It is a
                        // substring test: the default store code just has to appear anywhere in
                        // the geoblock string.
                        if (isLoading(IssueActivity.this) && getIssueName(IssueActivity.this).isEmpty()
                                && metaData.getGeoblock() != null && !metaData.getGeoblock().equals("")
                                && metaData.getGeoblock().contains(PrefsManager.getInstance(IssueActivity.this)
                                .getString("defaultStore"))) {
                            //Issue Blocked
                            hideLoading(IssueActivity.this);
                            showErrorMessage(IssueActivity.this,
                                    getResources().getString(com.evrorex.yctbooks.R.string.geo_block_text));
                        } else {
                            // getUserDetails() and getMetaData() on the holder must be non-null
                            // here; the meta data was set on the holder above.
                            String userAgeRating = holder.getUserDetails().getAgeRating();
                            String currentAgeRating = holder.getMetaData().getAge_rate();
                            // Age rating is enforced only when no issue name is set, as with geo
                            // blocking.
                            if (getIssueName(IssueActivity.this).isEmpty()
                                    && !callIsAgeAllowed(IssueActivity.this, userAgeRating, currentAgeRating)) {
                                hideLoading(IssueActivity.this);
                                showErrorMessage(IssueActivity.this,
                                        getResources().getString(com.evrorex.yctbooks.R.string.blocked_under_age_rate));
                            } else {
                                // Paid magazines with a non-empty issue list are applied right
                                // away. If special issues are flagged "1" but not yet loaded,
                                // those are fetched first. Free magazines and empty lists reload
                                // issue details with empty filters.
                                if (!isFree(IssueActivity.this) && holder.getIssueList() != null
                                        && holder.getIssueList().size() != 0) {
                                    if (holder.getMetaData().getIsSpecialIssueAvailable().equalsIgnoreCase("1")) {
                                        if (holder.getSpecialIssueList() != null && holder.getSpecialIssueList().size() > 0) {
                                            applyDetails(IssueActivity.this, holder);
                                        } else {
                                            loadSpecialIssuesFor(IssueActivity.this, holder);
                                        }
                                    } else {
                                        applyDetails(IssueActivity.this, holder);
                                    }
                                } else {
                                    IssueActivity.this.loadIssueDetails(holder, "", "", "");
                                }
                            }
                        }

                        // Reached whenever stored magazine data exists, including after a geo or
                        // age block.
                        callApplyList(IssueActivity.this, magInfo);
                    } else {
                        hideLoading(IssueActivity.this);
                        showErrorMessage(IssueActivity.this,
                                getResources().getString(com.evrorex.yctbooks.R.string.some_thing_went_wrong));
                    }
                } else {
                    hideLoading(IssueActivity.this);
                    showErrorMessage(IssueActivity.this,
                            getResources().getString(com.evrorex.yctbooks.R.string.no_internet));
                }
            }

            @Override
            protected void onPostExecute(MagazineMetaData metaData) {
                applyMetaData(metaData);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, "android", mag_version);
    }

    @Override
    public void onUserDetailsLoaded(UserDetails userDetails, ForexPrice forexPrice,
                                    GetMagazineData metaData, String errorMessage) {

    }

    @Override
    public void startGold1YearFamilyPayment(int price, String goldPlanTitle, String goldCurrency, String defaultPrice) {
        startGoldFamilyPurchase(goldPlanTitle, goldCurrency, price, defaultPrice);
    }

    @Override
    public void onViewPlansClicked(String tag) {
        // Opening the plans on a finishing activity is skipped.
        if (!isFinishing()) {
            showSubscriptionPrices(tag);
        }
    }

    @Override
    public void onOptionSelected(String action) {

    }

    @Override
    public void onPdfRequested(String issueName, String issueId, String authToken) {
        // An issue already in the downloaded list with flag "1" also starts a bulk download. The
        // PDF screen opens either way, with request code 250.
        if (magazineService.getDownloadedIssueIds(magazineId, "1").contains(issueId)) {
            startBulkDownload(issueId);
        }

        startActivityForResult(createPdfIntent(magazineId, issueId, authToken), 250);
    }

    @Override
    public void onOneMonthVodafonePurchase() {
        startFortumoPayment("1");
    }

    @Override
    public void onRecordResult(boolean purchaseStatus, String eid) {
        handlePurchaseRecord(purchaseStatus, eid);
    }

    @Override
    public void onIdentifierReceived(GetPriceFromIdentifier identifier) {

        // The current forexPrice is handed to the task together with the identifier, and this
        // activity is the listener.
        new ForexPriceTask(this, forexPrice, identifier);

    }

    @Override
    public void onIssueSelected(final Issues currentIssue, final String issueName, String authorName,
                                final boolean isIssueUpdated, final boolean isAutoStart) {

        // There are three branches. An issue already downloaded with flag "1" goes to the bulk
        // download. A partial download resumes. Otherwise the purchase status is checked online.
        if (magazineService.getDownloadedIssueIds(magazineId, "1").contains(currentIssue.getEditionId())) {
            startBulkDownload(currentIssue.getEditionId());
        } else if (!currentIssue.getDownloadPercentage().isEmpty()
                && !currentIssue.getDownloadPercentage().equalsIgnoreCase("0")) {
            // At "100", and in library mode, this branch does nothing.
            if (!currentIssue.getDownloadPercentage().equalsIgnoreCase("100") && libraryId.isEmpty()) {
                if (CommonUtils.isNetworkAvailable(this)) {
                    downloadIssue(currentIssue, isIssueUpdated);
                    if (isAutoStart) {
                        formatIssueDate(currentIssue, issueName);
                    }
                } else {
                    displayMessage(getResources().getString(com.evrorex.yctbooks.R.string.no_internet));
                }
            }
        } else if (CommonUtils.isNetworkAvailable(this)) {
            final String eid = currentIssue.getEditionId();
            final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            final String authName = authorName;
            // The registration id defaults to "0" when not stored.
            final String regId = PrefsManager.getInstance(this).getStringOrDefault("reg_id", "0");
            // Positional keys are key[0]="1", key[1]=author, key[2]=magazineId, key[3]=edition id,
            // key[4]=device id, key[5]=issue name and key[6]=reg id. Keep this order in step with
            // the execute call.
            new AsyncTask<String, Void, IsIssuePurchased>() {

                @Override
                protected IsIssuePurchased doInBackground(String... key) {
                    ApiServices apiServices = ApiClientFactory.create();
                    IsIssuePurchased isPurchased = null;
                    try {
                        String versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                        // The dev and live endpoints take the same arguments; only the endpoint
                        // differs.
                        if (AppConfig.isDevMode)
                            isPurchased = apiServices.getIsUserPurchasedDev(key[0], key[1], key[2], key[3], "", "0", key[4], "android", "android", key[5], key[6], versionCode, "500")
                                    .execute().body();
                        else
                            isPurchased = apiServices.getIsUserPurchased(key[0], key[1], key[2], key[3], "", "0", key[4], "android", "android", key[5], key[6], versionCode, "500")
                                    .execute().body();

                    } catch (Exception e) {
                        // Any failure leaves the result null, which is reported as a connectivity
                        // problem.
                        e.printStackTrace();

                    }
                    return isPurchased;
                }

                @Override
                protected void onPostExecute(IsIssuePurchased s) {
                    super.onPostExecute(s);
                    // Loading is hidden on every outcome, including failure.
                    hideLoading(IssueActivity.this);
                    if (s != null) {
                        // Results "0" and "-1" both mean the purchase check failed. The server
                        // message is shown unless it is empty or "0".
                        if (s.getResult().equals("0") || s.getResult().equals("-1")) {
                            if (s.getMsg() != null && !s.getMsg().isEmpty() && !s.getMsg().equals("0")) {
                                showMessage(IssueActivity.this, s.getMsg());
                            } else {
                                showMessage(IssueActivity.this,
                                        getResources().getString(com.evrorex.yctbooks.R.string.is_purchased_failed));
                            }
                        } else {
                            String editionId = currentIssue.getEditionId();
                            // Only the first format is read, so getFormats() must hold at least
                            // one entry. The fp and pw values are saved only for SEI issues.
                            if (((Formats) currentIssue.getFormats().get(0)).getIs_sei().equals("1")) {
                                getLibraryStore(IssueActivity.this).saveSeiPurchase(getMagazineId(IssueActivity.this),
                                        editionId, s.getFp(), s.getPw());
                            }
                            // The issue is updated only when no issue name is set. Auto-start
                            // still formats the date either way.
                            if (getIssueName(IssueActivity.this).isEmpty())
                                updateIssue(IssueActivity.this, currentIssue, isIssueUpdated);
                            if (isAutoStart)
                                formatIssueDateFor(IssueActivity.this, currentIssue, issueName);
                        }
                    } else {
                        showMessage(IssueActivity.this,
                                getResources().getString(com.evrorex.yctbooks.R.string.please_check_your_internet));
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showContent();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", authName, magazineId, eid, deviceId, issueName, regId);
        } else
            displayMessage(getResources().getString(com.evrorex.yctbooks.R.string.please_check_your_internet));
    }

    @Override
    public void onPurchaseRequested(final String magazineName, final Issues
            currentIssue, boolean autoBuy) {

        if (CommonUtils.isNetworkAvailable(this)) {

            // The edition id is kept in purchaseEditionId before the purchase starts, so later
            // callbacks can find it.
            String issueId = currentIssue.getEditionId();
            purchaseEditionId = issueId;
            // The user, mid, muid and xmid ids are all passed as "0" for a single-issue purchase.
            String userId = "0";
            String mid = "0";
            String muid = "0";
            String xmid = "0";
            savePurchaseType("MD_SI");
            // Commas are stripped from the magazine name before it is handed to the purchase.
            startPurchase(currentIssue, magazineName.replace(",", ""),
                    userDetails, userId, mid, muid, xmid, "", autoBuy, 1);

        } else {
            displayMessage(getResources().getString(com.evrorex.yctbooks.R.string.no_internet));
        }

    }

    @Override
    public void onGoldLiteSelected(String goldLiteName, String code, int daysToExpire, String sourcePage) {
        // The code is stored first because startGoldLitePurchase runs after it and needs it.
        goldLiteCode = code;
        startGoldLitePurchase(goldLiteName, daysToExpire, sourcePage);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void startGold1MonthPayment(int price, String goldPlanTitle, String goldCurrency, String defaultPrice) {
        startGoldMonthlyPurchase(goldPlanTitle, goldCurrency, price, defaultPrice);
    }

    @Override
    public void startGold1YearPayment(int price, String goldPlanTitle, String goldCurrency, String defaultPrice) {
        startGoldYearlyPurchase(goldPlanTitle, goldCurrency, price, defaultPrice);
    }

    @Override
    public void startGoldLitePayment(int daysToExpire, String goldLiteName, String goldCurrency, String defaultPrice) {
        onGoldLiteSelected(goldLiteName, goldCurrency, daysToExpire, defaultPrice);
    }

    @Override
    public void onMonthlyPlanTapped(final String monthlyPrice, String yearlyPrice, final String currency) {
        // The yearly price is kept in familyShareLink.
        familyShareLink = yearlyPrice;
        // userDetails must be non-null. This check accepts any non-empty ID, while the refetch
        // path below also rejects "0".
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

            currentPriceTier = "Gold";
            bannerTitle = currencyCode + " " + editionName;
            // The payment fields are set before startPayment, which runs after them.
            currentIssueId = "1";
            savePurchaseType("Issue_Family_Share_Popup");
            startPayment("2", null, "", "gold",
                    userDetails.getUserID(), userDetails.getUsrEmail(), monthlyPrice, "", false, 1, currency);

        } else {

            new AsyncTask<Void, Void, UserDetails>() {

                @Override
                protected UserDetails doInBackground(Void... voids) {
                    // Refetches user details in the background using the current country code, so
                    // getUserDetails() must be non-null when this starts.
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    setUserDetails(IssueActivity.this, CommonUtils.fetchUserDetails(IssueActivity.this, deviceId,
                            getUserDetails(IssueActivity.this).getCountry_Code()));
                    return getUserDetails(IssueActivity.this);
                }

                @Override
                protected void onPostExecute(UserDetails details) {
                    super.onPostExecute(details);
                    if (details != null) {
                        String userId = details.getUserID();
                        // Payment starts only for a refetched ID that is non-null, non-empty and
                        // not "0". A null result shows nothing.
                        if (userId != null && !userId.isEmpty() && !userId.equals("0")) {
                            setCurrentPriceTier(IssueActivity.this, "Gold");
                            setBannerTitle(IssueActivity.this,
                                    getCurrencyCode(IssueActivity.this) + " " + getEditionName(IssueActivity.this));
                            setCurrentIssueId(IssueActivity.this, "1");
                            callSavePurchaseType(IssueActivity.this, "Issue_Family_Share_Popup");
                            callStartPayment(IssueActivity.this, "2", null, "",
                                    "gold", details.getUserID(), details.getUsrEmail(), monthlyPrice, "",
                                    false, 1, currency);
                            // The open dialog is dismissed only after the payment has been
                            // started.
                            if (getDialog2(IssueActivity.this) != null &&
                                    getDialog2(IssueActivity.this).isShowing()) {
                                getDialog2(IssueActivity.this).dismiss();
                            }
                        } else {
                            showMessage(IssueActivity.this,
                                    getResources().getString(com.evrorex.yctbooks.R.string.some_thing_went_wrong));
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    @Override
    public void onPurchaseStarted() {
        isPurchasing = true;
    }

    @Override
    public void onDetailsUpdated(String magazineName, int goldStatus) {

    }

}
