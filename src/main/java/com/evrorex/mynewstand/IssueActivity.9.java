package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.IssueVersion;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.adapters.IssueDetailsPagerAdapter;
import host.IssueListHost;
import app.issues.GoldPlanDialog;
import app.issues.GoldPriceFragment;
import app.issues.SubscriptionDialogFragment;
import app.issues.SubscriptionOffersDialog;
import app.issues.VodafoneGoldFragment;
import java.util.ArrayList;
import java.util.HashMap;
import storage.DatabaseHelper;
import app.tasks.ForexPriceTask;
import app.tasks.PurchaseTracker;
import app.tasks.SingleIssuePurchase;
import app.tasks.SubscriptionPurchase;

public class IssueActivity extends AppCompatActivity implements IssueListHost, GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener,
        SingleIssuePurchase.SingleIssueListener, SubscriptionPurchase.SubscriptionListener,
        SubscriptionOffersDialog.SubscriptionPlanListener, SubscriptionDialogFragment.SubscriptionPlanListener,
        GoldPriceFragment.GoldPriceListener, VodafoneGoldFragment.VodafoneGoldListener,
        GoldPlanDialog.ISubscriptionPlanTapped, ForexPriceTask.PriceCallback,
        SubscriptionPaymentListener {

    private DatabaseHelper magazineService;
    private String pageNo, magazineId, issueId, editionId, paymentType, bannerTitle;
    private ViewPager viewPager;
    private MProgress progressView;

    private ArrayList issueList2;

    private UserDetails userDetails;
    private Dialog loadingDialog;
    private boolean isPurchasing;
    private ForexPrice forexPrice;
    private String magazineName, currency, currencyCode2, subscriptionPrice, lastProductPrice, currentPriceTier;

    private SubscriptionOffersDialog stripPopup;
    private VodafoneGoldFragment goldVodafoneDialog;

    private IssueDetailsPagerAdapter issuePagerAdapter;
    private GoldPaymentPresenter billingHelper;
    private IssueDownloadReceiver downloadReceiver;

    private String downloadUrl;
    private final int purchaseRequestCode;
    private final int loginRequestCode;

    private final int requestCodeF;

    private final int activityMode;

    public final String PAYMENT_MODE_KEY;

    private final int layoutPadding;

    @Override
    public void onSubscriptionPricesRequested(String magazine, String source) {
        showSubscriptionPrices(magazine);
    }

    @Override
    public void onPurchaseDismissed() {

    }

    /**
     * Order matters here. The strip popup is dismissed first, then users flagged as new
     * ("isNewUser" == "1") are sent to auto-login. Without a user id, Gold/Lite plans get a
     * background guest login and other plans go to the login screen. Only a user with an id
     * proceeds straight to purchase.
     */
    @Override
    public void onPlanTapped(String planCode, String planAlias, String planName, String planDetail,
                             boolean isGoldOrLite, int planCount) {
        if (stripPopup != null) {
            stripPopup.dismissDialog();
            stripPopup = null;
        }
        if (PrefsManager.getInstance(this)
                .getStringWithDefault("isNewUser", "0")
                .equals("1")) {
            CommonUtils.showAutoLoginDialog(this);
            return;
        }

        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            if (isGoldOrLite) {
                new AsyncTask<Void, Object, UserDetails>() {

                    @Override
                    protected UserDetails doInBackground(Void... params) {
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // This reads the country code before replacing the userDetails field. The
                        // field is reassigned on the background thread and may become null if the
                        // guest login fails.
                        userDetails = CommonUtils.guestLogin(IssueActivity.this, android_id, userDetails.getCountry_Code());
                        return userDetails;
                    }

                    @Override
                    protected void onPostExecute(UserDetails user) {
                        super.onPostExecute(user);
                        if (user == null) {
                            showMessage(getResources().
                                    getString(R.string.some_thing_went_wrong));
                            return;
                        }
                        String userId = user.getUserID();
                        // A guest login counts only if it yields a non-empty id other than "0".
                        // Otherwise the user sees an error and no purchase starts.
                        if (userId == null || userId.isEmpty() || userId.equals("0")) {
                            showMessage(getResources().
                                    getString(R.string.some_thing_went_wrong));
                            return;
                        }
                        savePurchaseType("MD_SubsPop_MGSub");
                        startPurchase(planCode, planAlias, planName, planDetail, isGoldOrLite, planCount);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                openLogin();
            }
            return;
        }
        savePurchaseType("MD_SubsPop_MGSub");

        startPurchase(planCode, planAlias, planName, planDetail, isGoldOrLite, planCount);
    }

    @Override
    public void onAnnualPlanTapped(String planCode, String monthOffset, int offerCount,
                                   String extraOffer) {
        currencyCode2 = monthOffset;
        purchaseGoldSubscription(planCode, offerCount, extraOffer);
    }

    @Override
    public void onMobileDataRequired() {
        startFortumoPayment("2");
    }

    @Override
    public void onTryFreeLitePurchase() {
        startFortumoPayment("3");
    }

    @Override
    public void onDialogCancelled() {

    }

    @Override
    public void showVodafoneGoldDialog() {
        if (CommonUtils.isVodafoneReferral(this)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            goldVodafoneDialog = VodafoneGoldFragment.newInstance(false);
            goldVodafoneDialog.show(fragmentManager, "gold_vodafone_subscription");
        } else {
            showGoldDialog();
        }
    }

    @Override
    public void onGoldLiteRequested(UserDetails x) {

        showGoldLiteDialog(x);
    }

    @Override
    public void onGoldSubscriptionSelected(String planId, String planName) { }

    @Override
    public void openLogin() {

        Intent loginIntent = new Intent(this, LoginNewActivity.class);
        loginIntent.putExtra("fromActivity", "IssueScreen");
        // Request code 500 is matched in onActivityResult, where result 111 reloads the purchase
        // status.
        startActivityForResult(loginIntent, 500);

    }

    /**
     * Gold purchase from the banner strip. It is tracked first and then the popup is closed. A
     * user with no id gets a guest login in the background, and the same payment starts once that
     * succeeds.
     */
    @Override
    public void purchaseOneYear(String planCode, String monthOffset, int offerCount,
                                String extraOffer) {
        HashMap<String, String> params = new HashMap<>();
        params.put("OS", "Android");
        params.put("Page", "Banner");
        params.put("Event", "Subscribe now");
        params.put("Button", "1 year with family");
        CommonUtils.trackGoldPopup(this, params);
        if (stripPopup != null) {
            stripPopup.dismissDialog();
            stripPopup = null;
        }
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            new AsyncTask<Void, Object, UserDetails>() {

                @Override
                protected UserDetails doInBackground(Void... params) {
                    String android_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    userDetails = CommonUtils.guestLogin(IssueActivity.this,
                            android_id, userDetails.getCountry_Code());
                    return userDetails;
                }

                @Override
                protected void onPostExecute(UserDetails user) {
                    super.onPostExecute(user);
                    // A null guest user returns without any message here, unlike onPlanTapped.
                    if (user == null) return;
                    String userId = user.getUserID();
                    if (userId == null || userId.isEmpty() || userId.equals("0")) {
                        showMessage(getResources().
                                getString(R.string.some_thing_went_wrong));
                        return;
                    }
                    currentPriceTier = "Gold";
                    bannerTitle = planCode + " " + monthOffset;
                    // lastProductPrice is "6" for Gold and "1" for Gold Lite.
                    lastProductPrice = "6";
                    // The free-trial product is used when "isFreeTrialAvailable" is "1" or was
                    // never stored. Only an explicit other value selects the plain GOLD product.
                    String productCode = PrefsManager.getInstance(IssueActivity.this)
                            .getStringWithDefault("isFreeTrialAvailable", "1")
                            .equals("1") ? ProductIds.GOLD_FREE_TRIAL : ProductIds.GOLD;

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    savePurchaseType("GldStrip_MD_SubsPop_Gold");
                    startPayment("2", null, "", "gold", user.getUserID(), user.getUsrEmail(),
                            productCode, "", false, offerCount, extraOffer);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        } else {

            currentPriceTier = "Gold";
            bannerTitle = planCode + " " + monthOffset;
            lastProductPrice = "6";
            String productCode = PrefsManager.getInstance(IssueActivity.this)
                    .getStringWithDefault("isFreeTrialAvailable", "1")
                    .equals("1") ? ProductIds.GOLD_FREE_TRIAL : ProductIds.GOLD;

            savePurchaseType("GldStrip_MD_SubsPop_Gold");
            startPayment("2", null, "", "gold", userDetails.getUserID(), userDetails.getUsrEmail(),
                    productCode, "", false, offerCount, extraOffer);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void purchaseLite(String planCode, String monthOffset, int offerCount,
                             String extraOffer) {

        HashMap<String, String> params = new HashMap<>();
        params.put("OS", "Android");
        params.put("Page", "Banner");
        params.put("Event", "Subscribe now");
        params.put("Button", "Gold lite");
        CommonUtils.trackGoldPopup(this, params);

        if (stripPopup != null) {
            stripPopup.dismissDialog();
            stripPopup = null;
        }
        // Gold Lite never falls back to a guest login. A user without an id always goes to the
        // login screen.
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
            openLogin();
            return;

        } else {

            currentPriceTier = "GoldLite";
            lastProductPrice = "1";
            bannerTitle = planCode + " " + monthOffset;
            String productCode = ProductIds.GOLD_LITE;

            savePurchaseType("GldStrip_MD_SubsPop_GoldLite");
            startPayment("2", null, "", "lite", userDetails.getUserID(), userDetails.getUsrEmail(),
                    productCode, "", false, offerCount, extraOffer);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public void showContent() {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        // Without an adapter the pager fades out completely. With one it is dimmed to half alpha
        // behind the progress view.
        if (viewPager.getAdapter() == null) {
            viewPager.animate().alpha(0.0f).setDuration(shortAnimTime).setListener(null);
        } else {
            viewPager.animate().alpha(0.5f).setDuration(shortAnimTime).setListener(null);
        }
        progressView.animate()
                .alpha(1f)
                .setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The progress view is made VISIBLE only when the fade-in animation ends.
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void checkRenewalStatus() {
        // Nothing happens without a user or with an empty or "0" uuid. The renewal lookups then
        // use the uuid of the user stored in the database, not the uuid of this field.
        if (userDetails == null ||
                userDetails.getUuID() == null ||
                userDetails.getUuID().isEmpty() ||
                userDetails.getUuID().equalsIgnoreCase("0")) {
            return;
        }
        boolean isRenewalAvailable = magazineService
                .hasRenewal(magazineService.getUserDetails().getUuID(), "2");
        if (isRenewalAvailable) {
            String renewalMessage = magazineService.getRenewalMessage(magazineService.getUserDetails().getUuID());
            // An empty renewal message means no dialog is shown, even when a renewal exists.
            if (!renewalMessage.equalsIgnoreCase("")) {
                showRenewalDialog(renewalMessage);
            }
        }
    }

    @Override
    public void onBannerClosed() {

    }

    @Override
    public void onBookmarkRequested(String partId, String pageNo, String thumbnailId) {
        // Only "1" marks a new user. A missing value reads as empty here and in onPlanTapped
        // defaults to "0", so neither case blocks.
        if (PrefsManager.getInstance(this)
                .getStringOrEmpty("isNewUser")
                .equals("1")) {
            CommonUtils.showAutoLoginDialog(this);
            return;
        }

        Intent bookmarkIntent = createPdfIntent(magazineId, partId, thumbnailId);
        bookmarkIntent.putExtra("user_selected", "bookmark");
        bookmarkIntent.putExtra("page", pageNo);
        bookmarkIntent.putExtra("isIssueScreen", true);
        // The reader is started with request code 250, and this activity finishes right after
        // launching it.
        startActivityForResult(bookmarkIntent, 250);
        finish();
    }

    /**
     * Every result except RESULT_CANCELED (0) goes through super and the request-code dispatch
     * below. A cancelled result skips super entirely. The codes used here are 500 for login, 250
     * for the reader, 120 and 310 for the payment screens, and 10001 for the Google Play purchase
     * flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            // A successful login (111) only reloads the purchase status, and the rest of the
            // dispatch is skipped.
            if (requestCode == 500 && resultCode == 111) {
                loadPurchaseStatus();
                return;
            }
            if (requestCode == 250 && resultCode == 150) {
                // This branch expects the reader to return extras with editionId and download. The
                // pager title is updated only once the adapter exists.
                String id = data.getExtras().getString("editionId");
                String downloadUrl = data.getExtras().getString("download");
                if (issuePagerAdapter != null) {
                    issuePagerAdapter.updateSectionTitle(id, downloadUrl);
                }
            } else if (requestCode == 120 && resultCode == 101) {
                String inAppSubscription = data.getExtras().getString("subscription");
                data.getExtras().getString("issueId");
                // "0" means a single issue and "1" means a subscription. Any other value is
                // treated as Gold or Gold Lite, chosen by currentPriceTier.
                if (inAppSubscription != null && inAppSubscription.equals("0")) {
                    //issue purchase
                    try {
                        clearPurchaseType("Braintree: " + userDetails.getUserID());
                        handlePurchaseError(getResources().getString(R.string.flurry_payment_type_single), "",
                                getResources().getString(R.string.flurry_payment_mode_braintree));
                        if (CommonUtils.isMobileOrWifiConnected(this)) {
                            showProgress(getString(R.string.verfying_your_purchase));
                            // isPurchasing is set only when a connection exists. Offline, this
                            // single-issue branch shows no message, whereas the subscription
                            // branch below shows the no-internet message.
                            isPurchasing = true;
                            AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID",
                                    "YOUR_CONVERSION_LABEL", "0.00", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                } else if (inAppSubscription.equals("1")) {
                    //subscription purchase
                    try {
                        clearPurchaseType("Braintree: " + userDetails.getUserID());
                        handlePurchaseError(getResources().getString(R.string.flurry_payment_type_subscription), "",
                                getResources().getString(R.string.flurry_payment_mode_braintree));
                        if (CommonUtils.isMobileOrWifiConnected(this)) {
                            showProgress(getString(R.string.verfying_your_purchase));
                            isPurchasing = true;
                            AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID",
                                    "YOUR_CONVERSION_LABEL", "0.00", true);
                        } else {
                            displayMessage(getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                } else {
                    //Gold / Gold Lite purchase
                    try {
                        clearPurchaseType("Braintree: " + userDetails.getUserID());
                        // currentPriceTier is only set by purchaseOneYear ("Gold") and
                        // purchaseLite ("GoldLite"), so one of them must have run before this
                        // result arrives. An exception here is caught below and only dismisses the
                        // progress dialog.
                        if (currentPriceTier.equalsIgnoreCase("Gold")) {
                            handlePurchaseError(getResources().getString(R.string.flurry_payment_type_gold), "",
                                    getResources().getString(R.string.flurry_payment_mode_braintree));
                        } else {
                            handlePurchaseError(getResources().getString(R.string.flurry_payment_type_gold_lite), "",
                                    getResources().getString(R.string.flurry_payment_mode_braintree));
                        }

                        if (CommonUtils.isMobileOrWifiConnected(this)) {
                            if(currentPriceTier.equalsIgnoreCase("Gold")) {
                                // Only a result tagged priceIdentifier "gold" reloads the user
                                // from the database. That user is then pushed into the pager and
                                // the billing helper before refresh(false), so the refresh works
                                // on the reloaded user. Every other Gold result refreshes with the
                                // stored auth token instead.
                                if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier")
                                        .equalsIgnoreCase("gold")) {
                                    userDetails =
                                        magazineService.getUserDetails();
                                    issuePagerAdapter.updateUserDetails(userDetails);
                                    billingHelper.setShowProgress(false);
                                    billingHelper.setActivity(this);
                                    billingHelper.setUserDetails(userDetails);
                                    billingHelper.refresh(false);
                                } else {
                                    String authToken = PrefsManager.getInstance(this).getUserToken(this);
                                    billingHelper.refreshWithToken(authToken);
                                }
                            }else{
                                String authToken = PrefsManager.getInstance(IssueActivity.this).getUserToken(IssueActivity.this);
                                billingHelper.refreshWithToken(authToken);
                            }
                        } else {
                            displayMessage(getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }
                }
            } else if ((10001 == requestCode && -1 == resultCode)) {
                String token = data.getStringExtra("INAPP_PURCHASE_DATA");
                String account = data.getStringExtra("com.googl.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
                String productId = "";
                if (issueId != null && (issueId.equalsIgnoreCase(ProductIds.GOLD_LITE)
                        || issueId.equalsIgnoreCase(ProductIds.LITE)
                        || issueId.equalsIgnoreCase(ProductIds.GOLD_PLAN)
                        || issueId.equalsIgnoreCase(ProductIds.GOLD_FREE_TRIAL)
                        || issueId.equalsIgnoreCase(ProductIds.GOLD)
                        || issueId.equalsIgnoreCase(ProductIds.GOLD_TAPJOY)
                        || issueId.equalsIgnoreCase(ProductIds.GOLD_OFFER))) {
                    showProgress(getString(R.string.verfying_your_purchase));
                    productId = issueId;
                    String userId = userDetails.getUserID();
                    String appId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    String countryCode = userDetails.getCountry_Code();
                    String paymentMode = getResources().getString(R.string.flurry_payment_type_gold);
                    // Worked mapping: GOLD_TAPJOY gives "Gold TapJoy"/"1". GOLD, GOLD_FREE_TRIAL
                    // and GOLD_OFFER give the gold type/"1". GOLD_LITE and LITE give the gold lite
                    // type/"2". GOLD_PLAN matches neither inner branch, so it keeps the gold
                    // type/"1" defaults.
                    String paymentMode1 = "1";
                    if (issueId.equalsIgnoreCase(ProductIds.GOLD_TAPJOY)) {
                        paymentMode = "Gold TapJoy";
                        paymentMode1 = "1";
                    } else if (issueId.equalsIgnoreCase(ProductIds.GOLD_FREE_TRIAL)
                            || issueId.equalsIgnoreCase(ProductIds.GOLD)
                            || issueId.equalsIgnoreCase(ProductIds.GOLD_OFFER)) {
                        paymentMode = getResources().getString(R.string.flurry_payment_type_gold);
                        paymentMode1 = "1";
                    } else {
                        if (issueId.equalsIgnoreCase(ProductIds.GOLD_LITE) || issueId.equalsIgnoreCase(ProductIds.LITE)) {
                            paymentMode = getResources().getString(R.string.flurry_payment_type_gold_lite);
                            paymentMode1 = "2";
                        }
                    }
                    PrefsManager.getInstance(this).getStringOrEmpty("PAYMENT_MODE");
                    handlePurchaseError(paymentMode, token,
                            getResources().getString(R.string.flurry_payment_mode_google));
                    new PurchaseTracker(this, userId, productId,
                            token, appId, paymentMode1, "", countryCode, account);
                } else {
                    // "0" is a single-issue purchase. "2", "4", "5" and "6" are subscriptions. Any
                    // other paymentType falls through with no progress shown and no purchase
                    // recorded.
                    if (paymentType.equals("0")) {
                        showProgress(getString(R.string.verfying_your_purchase));
                        productId = issueId;
                        String userId = userDetails.getUserID();
                        handlePurchaseError(getResources().getString(R.string.flurry_payment_type_single), token,
                                getResources().getString(R.string.flurry_payment_mode_google));
                        String issuePrice = AppConfig.getPrice();
                        String paymentMode = PrefsManager.getInstance(this).getStringOrEmpty("PAYMENT_MODE");
                        String countryCode = userDetails.getCountry_Code();
                        String currencyCode = forexPrice.getCurrencyCodes();
                        new SingleIssuePurchase(this, editionId, userId, issuePrice, token, account,
                                productId, magazineName, pageNo);
                    } else if (paymentType.equals("6") || paymentType.equals("5")
                            || paymentType.equals("4") || paymentType.equals("2")) {
                        try {
                            showProgress(getString(R.string.verfying_your_purchase));
                            String userId = userDetails.getUserID();
                            String productPrice = AppConfig.getPrice();
                            String paymentMode = PrefsManager.getInstance(this).getStringOrEmpty("PAYMENT_MODE");
                            String countryCode = userDetails.getCountry_Code();
                            String currencyCode = forexPrice.getCurrencyCodes();
                            String currency = this.currency;
                            handlePurchaseError(getResources().getString(R.string.flurry_payment_type_subscription), token,
                                    getResources().getString(R.string.flurry_payment_mode_google));
                            new SubscriptionPurchase(this, userId, magazineId, paymentType,
                                    subscriptionPrice, productPrice, paymentMode, token, countryCode, currencyCode, currency, account,
                                    issueId, magazineName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 310 && resultCode == 311) {
                if(goldVodafoneDialog != null && goldVodafoneDialog.isVisible()){
                    goldVodafoneDialog.dismiss();
                    goldVodafoneDialog = null;
                }
                if(stripPopup != null && stripPopup.isVisible()){
                    stripPopup.dismissDialog();
                    stripPopup = null;
                }
                // Both gold dialogs are closed first, so neither stays on screen over the
                // refreshed purchase state.
                String authToken = PrefsManager.getInstance(this).getUserToken(this);
                billingHelper.refreshWithToken(authToken);
            } else if (requestCode == 310 && resultCode == 312) {
                resetPurchaseState();
            } else if (resultCode != 601 && requestCode == 120 && resultCode == 102) {
                // Request 120 returning 102 clears the user session and replaces userDetails with
                // the result.
                userDetails = CommonUtils.clearUserSession(this);
            }
        } else {
            // A user-cancelled Play purchase records the cancellation and clears the user session.
            // This is the only case handled for RESULT_CANCELED.
            if (requestCode == 10001 && resultCode == 0) {
                resetPurchaseType(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = CommonUtils.clearUserSession(this);
            }else if (requestCode == 10001 && resultCode == 0) {
                resetPurchaseType(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = CommonUtils.clearUserSession(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which finishes the activity.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter may not exist yet when the configuration changes, so the refresh is skipped
        // in that case.
        if(issuePagerAdapter != null) {
            issuePagerAdapter.refreshRelatedMagazines();
        }
    }

    @Override
    public void onAction() { }

    /**
     * Plain holder for one issue's version, the issue list and its pages. The lists are untyped,
     * stored as given, and returned as the same references.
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
}
