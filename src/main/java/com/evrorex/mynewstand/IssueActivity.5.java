package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import app.api.ApiClientFactory;
import callbacks.ActivityCallback;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.GetSubscribedIssues;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.issues.VodafoneGoldFragment;
import listeners.IssueListHost;
import storage.DatabaseHelper;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is itself the callback target for the billing, purchase, pricing and plan-dialog
 * listeners it implements.
 */
public class IssueActivity extends AppCompatActivity implements IssueListHost, GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener, SingleIssuePurchase.SingleIssueListener, SubscriptionPurchase.SubscriptionListener, SubscriptionOffersDialog.SubscriptionPlanListener, SubscriptionDialogFragment.SubscriptionPlanListener, GoldPriceFragment.GoldPriceListener, VodafoneGoldFragment.VodafoneGoldListener, GoldPlanDialog.ISubscriptionPlanTapped, ForexPriceTask.PriceCallback, SubscriptionPaymentListener {

    // UI Components
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MProgress progressView;
    private RelativeLayout failureLayout;
    private TextView failureTextView;
    private ProgressDialog progressDialog;

    // Core Media/Content Data
    private ArrayList issueList;
    private ArrayList appConfigs;

    // Database & Network Services
    private DatabaseHelper magazineService;
    private ApiServices apiServices;
    private GoldPaymentPresenter billingHelper;
    private IssueDownloadReceiver downloadReceiver;

    // User & Subscription Context
    private UserDetails userDetails;
    private ArrayList<String> issueEditionIds;
    private String userId;
    private String couponType;
    private String goldLiteStatus;

    // Pricing Data
    private String liteMonthlyPrice, liteCurrencySymbol, convertedLitePrice;
    private String monthlyPrice, convertedMonthlyPrice, currencyCode, currencySymbol;
    private String annualPrice, convertedAnnualPrice;
    private String editionName, familyShareLink;
    private double[] prices;
    private ForexPrice forexPrice;

    // Ids & Selection State
    private String magazineId;
    private String currentMagazineId;
    private String issueLanguage;
    private String subscriptionId;

    // Device & Locale Context
    private String productPrice;
    private String countryCode;

    // Flags & Status
    private boolean isFavourite;
    private boolean forceUpdate;
    private boolean isLoadingDone;
    private boolean isPurchaseStarted;
    private boolean isPurchasing;
    private boolean isAmazonBilling;

    /**
     * A plain holder; the getters return the stored lists themselves, with no copy.
     */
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

    /**
     * These static helpers let other classes read or write single private fields of a given
     * activity, with no checks.
     */
    static String getLiteMonthlyPrice(IssueActivity activity) {
        return activity.liteMonthlyPrice;
    }

    static ArrayList getIssueList(IssueActivity activity) {
        return activity.issueList;
    }

    static UserDetails getUserDetails(IssueActivity activity) {
        return activity.userDetails;
    }

    static ViewPager getViewPager(IssueActivity activity) {
        return activity.viewPager;
    }

    static void setSubscriptionId(IssueActivity activity, String subscriptionId) {
        activity.subscriptionId = subscriptionId;
    }

    static void setPrices(IssueActivity activity, double[] prices) {
        activity.prices = prices;
    }

    static void setForceUpdate(IssueActivity activity, boolean forceUpdate) {
        activity.forceUpdate = forceUpdate;
    }

    static void setFavourite(IssueActivity activity, boolean isFavourite) {
        activity.isFavourite = isFavourite;
    }

    static void setLoadingDone(IssueActivity activity, boolean isLoadingDone) {
        activity.isLoadingDone = isLoadingDone;
    }

    static void setPurchasing(IssueActivity activity, boolean isPurchasing) {
        activity.isPurchasing = isPurchasing;
    }

    static void setCurrentMagazineId(IssueActivity activity, String currentMagazineId) {
        activity.currentMagazineId = currentMagazineId;
    }

    static void setForexPrice(IssueActivity activity, ForexPrice forexPrice) {
        activity.forexPrice = forexPrice;
    }

    static void setAppConfigs(IssueActivity activity, ArrayList appConfigs) {
        activity.appConfigs = appConfigs;
    }

    static void setEditionName(IssueActivity activity, String editionName) {
        activity.editionName = editionName;
    }

    static void setFamilyShareLink(IssueActivity activity, String familyShareLink) {
        activity.familyShareLink = familyShareLink;
    }

    static void setIssueLanguage(IssueActivity activity, String issueLanguage) {
        activity.issueLanguage = issueLanguage;
    }

    /**
     * Returns the edition ids of issues published strictly inside any subscribed period for
     * magazineId. An issue dated exactly on a start or end date is left out, because compareTo
     * must give 1 against the start and -1 against the end. Each match is also appended to
     * issueEditionIds, which must be non-null by then. An issue that falls inside two overlapping
     * periods is added once per period, so both lists can hold duplicates. A null or empty list on
     * either side gives an empty result.
     */
    private ArrayList<String> filterIssues(ArrayList<Issues> issues) {
        ArrayList<String> free = new ArrayList<>();
        ArrayList<GetSubscribedIssues> subscribedIssues = magazineService.getSubscribedIssues(magazineId);
        if (subscribedIssues != null && subscribedIssues.size() > 0 && issues != null && issues.size() > 0) {
            for (int i = 0; i < subscribedIssues.size(); i++) {
                for (int j = 0; j < issues.size(); j++) {
                    try {
                        // If editionPublished is not a plain long, the catch below skips that
                        // issue only and the loops go on.
                        Long editionPublishedDate = Long.parseLong(issues.get(j).getEditionPublished());
                        int startDate = editionPublishedDate.compareTo(subscribedIssues.get(i).getStartDate());
                        int endDate = editionPublishedDate.compareTo(subscribedIssues.get(i).getEndDate());
                        // -1 : Smaller : Less than
                        // 1 : Greater : More than
                        // 0 : Equal : =
                        if (startDate == 1 && endDate == -1) {
                            free.add(issues.get(j).getEditionId());
                            issueEditionIds.add(issues.get(j).getEditionId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return free;
    }

    /**
     * The result comes back to onActivityResult under request code 310, so a change here must
     * match there. The isGold value is passed on as a string.
     */
    private void startFortumoPayment(String str) {
        Intent intent = new Intent(IssueActivity.this, FortumoPaymentActivity.class);
        intent.putExtra("isGold", str);

        startActivityForResult(intent, 310);
    }

    /**
     * This does nothing once the activity is finishing. The pager fades in while the progress view
     * fades out, and the progress view is set to GONE only when its fade ends, so it stays laid
     * out until then.
     */
    private void crossFadeViews() {
        if (!this.isFinishing()) {
            if (viewPager != null) {
                // Passing a null listener clears any listener left on the pager's animator by an
                // earlier animation.
                viewPager.animate().alpha(1.0f).setDuration(this.getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            }
            if (progressView != null) {
                progressView.animate().alpha(0.0f).setDuration(this.getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        IssueActivity.getProgressView(IssueActivity.this).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * This runs at most once per activity instance, because isAmazonBilling is set to true before
     * the work, and only for a Vodafone referral. Only the first magazine entry is read. An empty
     * list throws inside the try and is caught, so the flag stays set anyway.
     */
    private void sendMagazineAnalytics(ArrayList<GetMagazineData> magazinesData) {
        if (CommonUtils.isVodafoneReferral(this)) {
            if (!isAmazonBilling) {
                isAmazonBilling = true;
                SharedPreferences referrerPrefs = getSharedPreferences("referral", Context.MODE_PRIVATE);
                // If no referrer was stored, the empty-string default goes into the property.
                String referrer = referrerPrefs.getString("referrer", "");
                try {
                    JSONObject props = new JSONObject();
                    props.put("Magazine Name", magazinesData.get(0).getMag_Name());
                    props.put("Language", magazinesData.get(0).getMagLanguage());
                    props.put("P Category", magazinesData.get(0).getPcat());
                    props.put("S Category", magazinesData.get(0).getScat());
                    props.put("Referrer", referrer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * An empty URL from the database means nothing is started. getDownloadUrl must not return
     * null, since equals is called on the result.
     */
    private void startBulkDownload(String edition_id) {
        String bulkUrl = magazineService.getDownloadUrl(magazineId, "1", edition_id);
        if (!bulkUrl.equals("")) {
            Intent startInt = new Intent(this, DownloadService.class);
            startInt.setAction("com.talvarex.evrorex.IDownloadService");
            startInt.putExtra("type", 4);
            startInt.putExtra("url", bulkUrl);
            startInt.putExtra("bulk_download", true);
            startService(startInt);
        }
    }

    private void logPurchaseEvent(String pType, String amount, String currencyCode, String issue_type, String globalIssueId, String tapSource) {

    }

    /**
     * The isFinishing guard stops a dismiss on a window that is being torn down; the dialog must
     * also be showing.
     */
    private void dismissProgressDialog() {
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The layout must contain issue_coordinator. The snackbar text is centered and set to white
     * for contrast on the snackbar background.
     */
    private void displayMessage(String message) {
        Snackbar snackbar = Snackbar.make(this.findViewById(R.id.issue_coordinator), message, Snackbar.LENGTH_LONG);
        final View view = snackbar.getView();
        TextView textView = view.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * The pager is hidden so the failure layout and its message take its place.
     */
    private void displayErrorMessage(String message) {
        viewPager.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        failureTextView.setText(message);
    }

    private void onPlanSelected(String plan) {
    }

    private void handlePurchaseError(String source, String message, String detail) {
    }

    private void clearPurchaseType(String orderId) {
        PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
    }

    private void resetPurchaseType(String userId, String failureReason) {
        if (isPurchaseStarted) {
            userDetails.getUserID();
            PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
        }
    }

    private void resetPurchaseState() {
    }

    /**
     * resetPurchaseType acts only after this has set isPurchaseStarted.
     */
    private void markPurchaseStarted() {
        isPurchaseStarted = true;
        PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
    }

    /**
     * A launch from a push with isPush "1" goes back through SplashActivity and sets no result.
     * Otherwise one result code is set: a purchase in progress wins over finished loading, and
     * neither flag gives 421.
     */
    private void finishWithResult() {
        if (getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            // The order matters: isPurchasing is checked first, so a purchase that starts after
            // loading finishes still reports 420.
            if (isPurchasing) {
                setResult(420, new Intent());
            } else if (isLoadingDone) {
                setResult(422, new Intent());
            } else {
                setResult(421, new Intent());
            }
        }
        this.finish();
    }

    // Sets the GOLD Lite price fields for the user's currency and returns the offer text as HTML.
    private String getGoldLitePriceText() {
        String currencyCodes = forexPrice.getCurrencyCodes();
        String forexDcr = forexPrice.getForexDcr();
        if (currencyCodes.equals("INR")) {
            liteMonthlyPrice = "249.00";
            currencyCode = "INR";
            // The rounding keeps two decimals. For example, a forexDcr of "0.012" times 249.00 is
            // 2.988; times 100 is 298.8; Math.round gives 299; divided by 100.0 it is 2.99.
            // String.valueOf drops trailing zeros, so a whole result reads "3.0", not "3.00".
            // forexDcr must parse as a float or this throws NumberFormatException.
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "\u20b9";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>\u20b9" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("ZAR")) {
            liteMonthlyPrice = "49.99";
            currencyCode = "ZAR";
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "R";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>R" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("AUD")) {
            liteMonthlyPrice = "4.99";
            currencyCode = "AUD";
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "$";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>$" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("CAD")) {
            liteMonthlyPrice = "4.99";
            currencyCode = "CAD";
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "$";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>$" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("SGD")) {
            liteMonthlyPrice = "5.99";
            currencyCode = "SGD";
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "$";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>$" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("GBP")) {
            liteMonthlyPrice = "4.99";
            currencyCode = "GBP";
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "\u00a3";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>\u00a3" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("USD")) {
            liteMonthlyPrice = "4.99";
            currencyCode = "USD";
            // The USD branch and the fallback at the end never parse forexDcr; they store the
            // local price itself as the converted price.
            convertedLitePrice = "4.99";
            liteCurrencySymbol = "$";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>$" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        if (currencyCodes.equals("EUR")) {
            liteMonthlyPrice = "4.99";
            currencyCode = "EUR";
            convertedLitePrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(liteMonthlyPrice) * 100.0) / 100.0);
            liteCurrencySymbol = "\u20ac";
            return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>\u20ac" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
        }
        // Any currency not matched above gets USD pricing, so currencyCode can differ from
        // forexPrice's currency code.
        liteMonthlyPrice = "4.99";
        currencyCode = "USD";
        convertedLitePrice = "4.99";
        liteCurrencySymbol = "$";
        return "<font color='#1ea4e2'>GOLD Lite: </font>" + getResources().getString(R.string.get_gold_dec_lite) + " <font color='red'>$" + liteMonthlyPrice + "</font> " + getResources().getString(R.string.per_month);
    }

    // Sets the GOLD price fields for the user's currency; the annual price only when withAnnualPrice is "1".
    private String getGoldPriceText(String withAnnualPrice) {
        String currencyCodes = forexPrice.getCurrencyCodes();
        String forexDcr = forexPrice.getForexDcr();
        if (currencyCodes.equals("INR")) {
            monthlyPrice = "399.00";
            currencyCode = "INR";
            convertedMonthlyPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(monthlyPrice) * 100.0) / 100.0);
            currencySymbol = "\u20b9";
            if (withAnnualPrice.equals("1")) {
                // The pref defaults to "1", so a missing value counts as a trial being available
                // and picks the higher annual price. Any other stored value selects the lower one.
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "999";
                } else {
                    annualPrice = "3999.00";
                }
                // This uses the same two-decimal rounding as the monthly price, e.g. 3999.00 at a
                // rate of 0.012 gives 47.99.
                convertedAnnualPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(annualPrice) * 100.0) / 100.0);
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        if (currencyCodes.equals("ZAR")) {
            monthlyPrice = "79.99";
            currencyCode = "ZAR";
            convertedMonthlyPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(monthlyPrice) * 100.0) / 100.0);
            currencySymbol = "R";
            if (withAnnualPrice.equals("1")) {
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "449";
                } else {
                    annualPrice = "699.99";
                }
                convertedAnnualPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(annualPrice) * 100.0) / 100.0);
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        if (currencyCodes.equals("AUD")) {
            monthlyPrice = "9.99";
            currencyCode = "AUD";
            convertedMonthlyPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(monthlyPrice) * 100.0) / 100.0);
            currencySymbol = "$";
            if (withAnnualPrice.equals("1")) {
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "49.99";
                } else {
                    annualPrice = "99.99";
                }
                convertedAnnualPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(annualPrice) * 100.0) / 100.0);
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        if (currencyCodes.equals("SGD")) {
            monthlyPrice = "9.99";
            currencyCode = "SGD";
            convertedMonthlyPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(monthlyPrice) * 100.0) / 100.0);
            currencySymbol = "$";
            if (withAnnualPrice.equals("1")) {
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "49.99";
                } else {
                    annualPrice = "99.99";
                }
                convertedAnnualPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(annualPrice) * 100.0) / 100.0);
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        if (currencyCodes.equals("GBP")) {
            monthlyPrice = "9.99";
            currencyCode = "GBP";
            convertedMonthlyPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(monthlyPrice) * 100.0) / 100.0);
            currencySymbol = "\u00a3";
            if (withAnnualPrice.equals("1")) {
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "49.99";
                } else {
                    annualPrice = "99.99";
                }
                convertedAnnualPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(annualPrice) * 100.0) / 100.0);
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        if (currencyCodes.equals("USD")) {
            monthlyPrice = "9.99";
            currencyCode = "USD";
            convertedMonthlyPrice = "9.99";
            currencySymbol = "$";
            if (withAnnualPrice.equals("1")) {
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "49.99";
                    convertedAnnualPrice = "49.99";
                } else {
                    annualPrice = "99.99";
                    convertedAnnualPrice = "99.99";
                }
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        if (currencyCodes.equals("EUR")) {
            monthlyPrice = "9.99";
            currencyCode = "EUR";
            convertedMonthlyPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(monthlyPrice) * 100.0) / 100.0);
            currencySymbol = "\u20ac";
            if (withAnnualPrice.equals("1")) {
                if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                    annualPrice = "49.99";
                } else {
                    annualPrice = "99.99";
                }
                convertedAnnualPrice = String.valueOf(Math.round(Float.parseFloat(forexDcr) * Float.parseFloat(annualPrice) * 100.0) / 100.0);
            }
            return getResources().getString(R.string.get_gold_dec);
        }
        monthlyPrice = "9.99";
        currencyCode = "USD";
        convertedMonthlyPrice = "9.99";
        currencySymbol = "$";
        if (withAnnualPrice.equals("1")) {
            if (!PrefsManager.getInstance(this).getStringWithDefault("isFreeTrialAvailable", "1").equals("1")) {
                annualPrice = "49.99";
                convertedAnnualPrice = "49.99";
            } else {
                annualPrice = "99.99";
                convertedAnnualPrice = "99.99";
            }
        }
        return getResources().getString(R.string.get_gold_dec);
    }

    private void initializeScreen() {
        Toolbar toolbar = findViewById(R.id.issue_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        magazineService = new DatabaseHelper(this);
        // The database must be open before the user lookup below and before any query made through
        // loadIssueDetails.
        if (!magazineService.getDatabase().isOpen()) {
            magazineService.open();
        }
        // The unique id is applied before getUserDetails, so that lookup already sees it.
        if (getIntent().hasExtra("uniqId")) {
            String uniqueId = getIntent().getStringExtra("uniqId");
            if (uniqueId != null && !uniqueId.isEmpty()) {
                magazineService.setUniqueId(uniqueId);
            }
        }
        tabLayout = findViewById(R.id.issue_activity_tab);
        viewPager = findViewById(R.id.issue_activity_viewpager);
        progressView = findViewById(R.id.issue_activity_progress);
        failureLayout = findViewById(R.id.issue_activity_failure_layout);
        failureTextView = findViewById(R.id.issue_activity_failure_text_view);
        userDetails = magazineService.getUserDetails();
        FirebaseCrashlytics.getInstance().setCustomKey("MagazineId", magazineId);
        FirebaseCrashlytics.getInstance().setCustomKey("CountryCode", userDetails.getCountry_Code());
        // "0" and an empty id both mean no signed-in user, and Crashlytics gets no user id then.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
        }

        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
            couponType = userDetails.getGender();
            goldLiteStatus = userDetails.getYear();
        } else {
            userId = "0";
            couponType = "0";
            goldLiteStatus = "0";
        }
        // If the user has no country code, countryCode keeps its previous value.
        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        }
        // A screen_type resource of "1" counts as a phone, and anything else as a tablet.
        if (this.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            productPrice = "Mobile";
        } else {
            productPrice = "Tablet";
        }
        // progressDialog has to exist before GoldPaymentPresenter is built, because the presenter
        // receives it.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        apiServices = ApiClientFactory.createDevClApi();
        billingHelper = new GoldPaymentPresenter(this, progressDialog, magazineService, new ActivityCallback(this));
        billingHelper.setUserDetails(userDetails);
        // This runs last, after every view, id and service field above has been set.
        loadIssueDetails();
    }
}
