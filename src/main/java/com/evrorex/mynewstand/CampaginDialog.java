/*
 * Shows a subscription upsell screen styled as a dialog and runs the purchase that follows from
 * it. onCreate picks the layout from the "campagin" extra and reads the text extras. initViews
 * then loads the stored user and currency rate, sizes the banner and panel for the screen type and
 * orientation, and builds the payment presenter, and setupClickListeners wires the accept and
 * dismiss actions. A purchase first runs a guest login, the login screen (request 111), a web
 * checkout (request 120), an external payment activity (request 310) or store billing, and
 * onActivityResult routes each result that comes back. The priceIdentifier and purchasePending
 * fields carry state from the start of a purchase to its result, and web checkout, external
 * payment and onPaymentComplete success all set result code 101 and finish.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.PaymentMethodDialog;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.talvarex.evrorex.utils.Values;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import callbacks.ActivityCallback;
import storage.DatabaseHelper;
import app.tasks.PurchaseTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The overridden callback methods below let the presenter, the purchase tracker and the payment
 * dialogs it creates call back into this activity instead of a separate listener object.
 */
public class CampaginDialog extends AppCompatActivity implements GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener, SubscriptionPaymentListener {

    private ImageView vodafoneBannerImage, bannerImage, titleImage;
    private TextView descriptionView, acceptButton, cancelButton, oneYearButton, limitedOfferView, vodafoneOfferView;
    private LinearLayout goldParentLayout, cancelLayout, offerLayout;
    /**
     * screenType comes from a resource and is compared against "1" and "2" for layout sizing;
     * campaign comes from the "campagin" extra and decides both the layout and what the accept
     * button does.
     */
    private String screenType, campaign, description, acceptText, cancelText, imageUrl;
    /**
     * Filled once in initViews and read only there, to derive banner heights and panel widths from
     * the screen width in pixels.
     */
    private DisplayMetrics displayMetrics;
    private ProgressDialog progressDialog;
    private Values appValues;
    private GoldPaymentPresenter paymentHelper;
    private UserDetails userDetails;
    private DatabaseHelper userDataStore;
    /**
     * currencyCode and currencyRate come from the first stored forex row for the user's country,
     * or "USD" and "1" when there is none; computePrices turns them into the two display price
     * strings.
     */
    private String monthlyPrice, yearlyPrice, currencyCode, currencyRate;
    /**
     * Default to empty strings so the category screen still receives both extras when the
     * launching intent did not supply them.
     */
    private String categoryName = "", categoryId = "";
    private ArrayList forexList = new ArrayList();
    /**
     * Request code used to launch the external payment activity; 311 and 312 are the success and
     * failure result codes it is checked against.
     */
    private final int fortumoRequestCode = 310;
    private final int fortumoSuccessCode = 311;
    private final int fortumoFailureCode = 312;
    /**
     * Result code from the web checkout (request 120) that counts as a user cancel.
     */
    private final int webViewCancelCode = 102;
    /**
     * Store billing request code checked in onActivityResult; resultOkCode -1 has the same value
     * as Activity.RESULT_OK.
     */
    private final int googleBillingRequestCode = 10001;
    private final int resultOkCode = -1;
    public final String paymentModeKey = "PAYMENT_MODE";
    /**
     * Holds the product id of the purchase in progress, set in startGoldPurchase and read back as
     * the productId when a store billing result arrives.
     */
    private String priceIdentifier;

    /**
     * Set by markPurchaseStarted and cleared by logPurchaseCancelled, so a cancel is acted on only
     * once per started purchase.
     */
    private boolean purchasePending = false;

    @Override
    public void onBackPressed() {
        // super runs first and closes the screen; the analytics event after it still fires, and
        // any exception it throws is printed and swallowed so it cannot disturb navigation.
        super.onBackPressed();

        try {

            HashMap flurryMap = new HashMap();
            flurryMap.put("OS", "Android");
            flurryMap.put("Page", "Auto");
            flurryMap.put("Event", "Not Now");
            flurryMap.put("Button", "1 month");

            CommonUtils.trackGoldPopup(CampaginDialog.this, flurryMap);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancelable by back or outside touch, so the user cannot dismiss it while a guest
        // login runs; the same instance is handed to GoldPaymentPresenter in initViews.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        screenType = getResources().getString(R.string.screen_type);

        campaign = getIntent().getStringExtra("campagin");

        // Both accepted values load the same layout; initViews relies on a layout being set
        // because it looks up every view by id.
        if (campaign != null && !campaign.equalsIgnoreCase("")) {
            if (campaign.equals("Gold")) {
                setContentView(R.layout.campagin_gold);
            } else if (campaign.equals("category")) {
                setContentView(R.layout.campagin_gold);
            }
        }

        // On screen type "1" the activity is locked to portrait only on API levels below 26.
        if (getResources().getString(R.string.screen_type).equals("1")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // description is later parsed with Html.fromHtml, so it may carry simple HTML tags; accept
        // and cancel become the two button labels.
        description = getIntent().getStringExtra("description");
        acceptText = getIntent().getStringExtra("accept");
        cancelText = getIntent().getStringExtra("cancel");
        imageUrl = getIntent().getStringExtra("imageURL");
        // The hasExtra guards keep the empty-string defaults instead of overwriting them with
        // null.
        if (getIntent().hasExtra("categoryname")) {
            categoryName = getIntent().getStringExtra("categoryname");
        }
        if (getIntent().hasExtra("categoryid")) {
            categoryId = getIntent().getStringExtra("categoryid");
        }

        // initViews must run before setupClickListeners, because the listeners are attached to
        // views it finds and read the userDetails it loads.
        initViews();
        setupClickListeners();

        // Sent on every creation, including recreation after a configuration change.
        HashMap<String, String> childMap = new HashMap<String, String>();
        childMap.put("Page", "Mag Subscription popup - Gold");
        childMap.put("OS", "Android");

        CommonUtils.sendEvent(this, childMap);
    }

    private void releaseBilling() {
    }

    private void logPaymentSuccess(String purchaseType, String receiptCode, String paymentMethod) {
    }

    private void logPurchaseCancelled(String reason, String orderId) {
        // Only the first cancel after markPurchaseStarted passes this check; later calls for the
        // same purchase leave the state as it is.
        if (purchasePending) {
            purchasePending = false;
            PrefsManager prefsManager = PrefsManager.getInstance(this);
            userDetails.getUserID();
            prefsManager.getStringWithDefault("purchase_type", "");
        }
    }

    private void markPurchaseStarted() {
        purchasePending = true;
        PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
    }

    private void clearPurchaseType(String orderId) {
        PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
    }

    /**
     * For each listed currency except USD, multiplies currencyRate by a fixed base amount and
     * rounds to two places with Math.round(x * 100.0) / 100.0. The string is built from a double,
     * so trailing zeros are dropped: a rate of "0.5" with the INR base 399.00 gives 199.5, stored
     * as "199.5". Float.parseFloat throws NumberFormatException if the stored rate is not numeric,
     * and currencyCode must already be set by initViews.
     */
    private void computePrices() {
        if (currencyCode.equals("INR")) {
            String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("399.00"));

            // The yearly base drops to the offer amount only when isGoldOfferAvailable returns
            // true; the monthly base never changes.
            String goldOfferYearlyPrice = "3999.00";
            if (CommonUtils.isGoldOfferAvailable(this)) {
                goldOfferYearlyPrice = "999";
            }

            // With rate "1" and no offer this yields monthlyPrice "399.0" and yearlyPrice
            // "3999.0".
            monthlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat("399.00")) * 100.0) / 100.0;
            yearlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat(goldOfferYearlyPrice)) * 100.0) / 100.0;
        } else if (currencyCode.equals("ZAR")) {
            String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("79.99"));

            String goldOfferYearlyPrice = "699";
            if (CommonUtils.isGoldOfferAvailable(this)) {
                goldOfferYearlyPrice = "449";
            }

            monthlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat("79.99")) * 100.0) / 100.0;
            yearlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat(goldOfferYearlyPrice)) * 100.0) / 100.0;
        } else if (currencyCode.equals("AUD")) {
            String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));

            String goldOfferYearlyPrice = "99.99";
            if (CommonUtils.isGoldOfferAvailable(this)) {
                goldOfferYearlyPrice = "49.99";
            }

            monthlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat("9.99")) * 100.0) / 100.0;
            yearlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat(goldOfferYearlyPrice)) * 100.0) / 100.0;
        } else if (currencyCode.equals("SGD")) {
            String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));

            String goldOfferYearlyPrice = "99.99";
            if (CommonUtils.isGoldOfferAvailable(this)) {
                goldOfferYearlyPrice = "49.99";
            }

            monthlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat("9.99")) * 100.0) / 100.0;
            yearlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat(goldOfferYearlyPrice)) * 100.0) / 100.0;
        } else if (currencyCode.equals("GBP")) {
            String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));

            String goldOfferYearlyPrice = "99.99";
            if (CommonUtils.isGoldOfferAvailable(this)) {
                goldOfferYearlyPrice = "49.99";
            }

            monthlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat("9.99")) * 100.0) / 100.0;
            yearlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat(goldOfferYearlyPrice)) * 100.0) / 100.0;
        } else if (currencyCode.equals("USD")) {

            // USD prices are fixed strings; currencyRate is not applied, which matches the "1"
            // rate initViews assigns when no forex row exists.
            if (CommonUtils.isGoldOfferAvailable(CampaginDialog.this)) {
                yearlyPrice = "49.99";
            } else {
                yearlyPrice = "99.99";
            }

            monthlyPrice = "9.99";
        } else if (currencyCode.equals("EUR")) {
            String.format("%.2f", Float.parseFloat(currencyRate) * Float.parseFloat("9.99"));

            String goldOfferYearlyPrice = "99.99";
            if (CommonUtils.isGoldOfferAvailable(this)) {
                goldOfferYearlyPrice = "49.99";
            }

            monthlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat("9.99")) * 100.0) / 100.0;
            yearlyPrice = "" + Math.round((Float.parseFloat(currencyRate) * Float.parseFloat(goldOfferYearlyPrice)) * 100.0) / 100.0;
        } else {
            // Any currency code not listed above gets the same fixed USD amounts, again without
            // using the rate.
            if (CommonUtils.isGoldOfferAvailable(CampaginDialog.this)) {
                yearlyPrice = "49.99";
            } else {
                yearlyPrice = "99.99";
            }
            monthlyPrice = "9.99";
        }
    }

    private void loadAppValues() {
        // appValues must be assigned before this call; initViews sets it to Values.getInstance()
        // right before calling here.
        appValues.load();
    }

    private void setupClickListeners() {

        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // This label is the exact text initViews sets when the offer row is shown, so the
                // extra click event is sent only in that state.
                if (acceptButton.getText().toString().equals("Try FREE for 30 Days now!")) {
                    HashMap flurryMap = new HashMap();
                    flurryMap.put("OS", "Android");
                    flurryMap.put("Type", "Gold Subscription Page");
                    flurryMap.put("Action", "MG Pop Up - Try Free");
                    flurryMap.put("Page", "MG Pop Up");

                    CommonUtils.trackAppClick(CampaginDialog.this, flurryMap);
                }

                // When the alternate-banner extra is true the external payment path is taken
                // whatever the campaign is; the referral check picks the "3" or "2" argument
                // passed to it.
                if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                    if (CommonUtils.isVodafoneRedReferral(CampaginDialog.this)) {
                        startFortumoPayment("3");
                    } else {
                        startFortumoPayment("2");
                    }
                } else {

                    // Only "Gold" leads to a purchase; every other campaign value, including
                    // "category", goes to the category screen.
                    if (campaign.equals("Gold")) {

                        // Only null or "" counts as signed out here; a stored id of "0" passes
                        // this check and is then rejected by startGoldPurchase with an error
                        // toast.
                        if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                            // A guest login is attempted only on the "Google" store with Play
                            // services; otherwise the login screen opens with request 111, whose
                            // result onActivityResult handles.
                            if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(CampaginDialog.this)) {
                                // Runs on the thread-pool executor, so it is not queued behind
                                // other AsyncTasks on the default serial executor.
                                new AsyncTask<Void, Void, UserDetails>() {

                                    @Override
                                    protected UserDetails doInBackground(Void... params) {

                                        // Runs off the main thread. onPostExecute reads the
                                        // returned value and stores it in the userDetails field on success.
                                        return CommonUtils.guestLogin(CampaginDialog.this, PrefsManager.getInstance(CampaginDialog.this).getStringOrEmpty("androidid"), userDetails.getCountry_Code());
                                    }

                                    @Override
                                    protected void onPostExecute(UserDetails userDetails) {
                                        super.onPostExecute(userDetails);
                                        // Skips the purchase when the activity is already closing
                                        // by the time the background login returns.
                                        if (!isFinishing()) {
                                            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("")) {
                                                // The callback parameter shadows the field of the
                                                // same name, so the qualified assignment is what
                                                // stores the new user on the activity.
                                                CampaginDialog.this.userDetails = userDetails;

                                                try {

                                                    HashMap flurryMap = new HashMap();
                                                    flurryMap.put("OS", "Android");
                                                    flurryMap.put("Page", "Auto");
                                                    flurryMap.put("Event", "Subscribe now");
                                                    flurryMap.put("Button", "1 month");
                                                    CommonUtils.trackGoldPopup(CampaginDialog.this, flurryMap);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    CrashReporter.logException(e);
                                                }

                                                // Routing: with the referral flag set, country code
                                                // "IN" opens the payment-method dialog for
                                                // "gold1month" and other countries buy the referral
                                                // product id; without the flag the monthly product
                                                // is bought.
                                                if (CommonUtils.isReferralFlagSet(CampaginDialog.this)) {

                                                    if (userDetails.getCountry_Code().equals("IN")) {

                                                        new PaymentMethodDialog(CampaginDialog.this, "", "", "gold1month").show();
                                                    } else {
                                                        startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_TAPJOY, 1, "");
                                                    }

                                                } else {
                                                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY, 1, "");
                                                }


                                            } else {
                                                // On a failed login only the progress dialog is
                                                // cancelled and the user stays on this screen;
                                                // nothing else is retried.
                                                if (progressDialog != null) {
                                                    progressDialog.cancel();
                                                }
                                            }


                                        }

                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // Shown before the background login starts and kept up
                                        // while it runs, since the dialog cannot be cancelled by
                                        // the user.
                                        if (progressDialog != null) {
                                            progressDialog.show();
                                        }
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } else {
                                startActivityForResult(new Intent(CampaginDialog.this, LoginNewActivity.class).putExtra("fromActivity", "Register"), 111);
                            }

                        } else {
                            // An already signed-in user gets the same analytics event and the same
                            // three-way product routing as the post-login path.
                            try {

                                HashMap flurryMap = new HashMap();
                                flurryMap.put("OS", "Android");
                                flurryMap.put("Page", "Auto");
                                flurryMap.put("Event", "Subscribe now");
                                flurryMap.put("Button", "1 month");
                                CommonUtils.trackGoldPopup(CampaginDialog.this, flurryMap);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (CommonUtils.isReferralFlagSet(CampaginDialog.this)) {

                                if (userDetails.getCountry_Code().equals("IN")) {

                                    new PaymentMethodDialog(CampaginDialog.this, "", "", "gold1month").show();
                                } else {
                                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_TAPJOY, 1, "");
                                }

                            } else {
                                startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_MONTHLY, 1, "");
                            }
                        }

                    } else {
                        // finish runs before startActivity, so this screen is removed and back
                        // from the category screen does not return here; flag 4 is passed along
                        // with the category name and id.
                        finish();
                        Intent mIntent = new Intent(CampaginDialog.this, MagazineCategoryActivity.class);
                        mIntent.putExtra("categoryname", categoryName);
                        mIntent.putExtra("categoryid", categoryId);
                        mIntent.putExtra("flag", 4);
                        startActivity(mIntent);
                    }

                }

            }
        });

        // Sends two analytics events and reports any exception to the crash reporter, then always
        // closes the screen, even if tracking failed.
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {

                    HashMap flurryMap = new HashMap();
                    flurryMap.put("OS", "Android");
                    flurryMap.put("Type", "Home Page");
                    flurryMap.put("Action", "MG Pop Up - Not Now");
                    flurryMap.put("Page", "MG Pop Up");
                    CommonUtils.trackAppClick(CampaginDialog.this, flurryMap);

                    HashMap flurryMap1 = new HashMap();
                    flurryMap1.put("OS", "Android");
                    flurryMap1.put("Page", "Auto");
                    flurryMap1.put("Event", "Not Now");
                    flurryMap1.put("Button", "1 month");

                    CommonUtils.trackGoldPopup(CampaginDialog.this, flurryMap1);

                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.logException(e);
                }

                finish();
            }
        });

    }

    /**
     * Only userId is checked. Null, empty or "0" counts as not signed in and shows a generic error
     * toast. The product (fortumoGoldServiceId) is kept in the priceIdentifier field, which the
     * purchase result reads.
     */
    private void startGoldPurchase(String priceIdentifier, final String userId, final String usrEmailId, String fortumoGoldServiceId, int duration, String flurry) {

        if (userId != null && !userId.isEmpty() && !userId.equals("0")) {
            // The field takes the product id, not the priceIdentifier parameter, because a store
            // billing result later reads it as the productId.
            this.priceIdentifier = fortumoGoldServiceId;
            // The web checkout opens only when the store is not "Google" or Play services are
            // missing; on the store path nothing is launched here and only the bookkeeping below
            // runs.
            if (!AppConfig.getStoreName().equals("Google") || !CommonUtils.isPlayServicesAvailable(this)) {
                //purchase through webview
                Intent intent = new Intent(CampaginDialog.this, WebViewActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("magId", "");
                intent.putExtra("issueId", "");
                intent.putExtra("subscDuration", "");
                intent.putExtra("editionPrice", "");
                intent.putExtra("subscription", "2");
                intent.putExtra("itemId", "3");
                intent.putExtra("isNewstand", "0");
                // This extra carries the priceIdentifier parameter, which every call in this class
                // passes as "gold"; onActivityResult forwards a returned priceIdentifier only when
                // it equals "gold", ignoring case.
                intent.putExtra("priceIdentifier", priceIdentifier);
                intent.putExtra("cc_code", userDetails.getCountry_Code());
                intent.putExtra("email", usrEmailId);
                intent.putExtra("dration", "1");

                // The analytics tag is fixed here; the flurry parameter of this method is not put
                // on the intent.
                intent.putExtra("flurry", "Gold_Ad_Popup");

                // Request 120 results are handled in onActivityResult: result 101 with data means
                // success, and 102 is the cancel code.
                startActivityForResult(intent, 120);

            }

            // Runs on both the web and store paths, before any result arrives, so the purchase
            // type is saved and the pending flag is set for the cancel and result handlers.
            savePurchaseType("Gold_Ad_Popup");
            markPurchaseStarted();
        } else {
            Toast.makeText(CampaginDialog.this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
        }


    }

    private void savePurchaseType(String type) {
        // Written under "purchase_type", the same key the pending, cancel and result helpers read.
        PrefsManager.getInstance(this).putString("purchase_type", type);
    }


    private void startFortumoPayment(String gold) {

        // The external payment activity opens only when Wi-Fi is not connected; on Wi-Fi the user
        // is asked to switch to mobile data and no payment starts.
        if (!CommonUtils.isWifiConnected(CampaginDialog.this)) {
            Intent intent = new Intent(CampaginDialog.this, FortumoPaymentActivity.class);
            intent.putExtra("isGold", gold);
            startActivityForResult(intent, fortumoRequestCode);
        } else {
            showMobileDataDialog();
        }
    }

    private void showPaymentFailed() {

        try {
            // If building or showing the alert throws, the catch falls back to a plain toast so
            // the failure is still reported.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Sorry");
            builder.setMessage("Payment Failed!");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CampaginDialog.this, "Payment Failed", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Requires setContentView to have run and screenType to be set, both done in onCreate before
     * this is called.
     */
    private void initViews() {

        userDataStore = new DatabaseHelper(CampaginDialog.this);

        // Opens the database only when it is not already open, then reads the stored user, which
        // later code in this class assumes is non-null.
        if (!userDataStore.getDatabase().isOpen()) {
            userDataStore.open();
        }

        userDetails = userDataStore.getUserDetails();
        // The forex lookup is keyed by the user's country code and only the first row is used; an
        // empty list falls back to USD at rate "1", which sends computePrices to its fixed-price
        // branch.
        forexList = userDataStore.getForexList(userDetails.getCountry_Code());
        if (forexList.size() == 0) {
            currencyCode = "USD";
            currencyRate = "1";
        } else {
            currencyCode = ((Forex) forexList.get(0)).getCurrencyCode();
            currencyRate = ((Forex) forexList.get(0)).getDcr();
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        vodafoneBannerImage = findViewById(R.id.mImgBannerVoda);
        bannerImage = findViewById(R.id.mImgBanner);
        titleImage = findViewById(R.id.mTxtTitle);
        descriptionView = findViewById(R.id.mTxtDescription);
        acceptButton = findViewById(R.id.mBtnAccpet);
        cancelButton = findViewById(R.id.mBtnCancel);
        goldParentLayout = findViewById(R.id.mLinearGoldParent);
        cancelLayout = findViewById(R.id.mLinearCancel);
        offerLayout = findViewById(R.id.offer_layout);
        oneYearButton = findViewById(R.id.mbtn_oneyear);
        limitedOfferView = findViewById(R.id.limitedoffer);
        vodafoneOfferView = findViewById(R.id.vodafone_offer_lite_desc);

        // With the alternate-banner extra set, the standard banner is hidden and the alternate
        // banner, title image and spacer view are shown instead.
        if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
            bannerImage.setVisibility(View.GONE);
            vodafoneBannerImage.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.VISIBLE);
            findViewById(R.id.mImgVodaDummyView).setVisibility(View.VISIBLE);
        }

        // Screen type "1": the standard banner height is width/1.5, for example 1080 px gives 720;
        // the alternate banner uses width/1.3 (830) with a panel of width/1.2 (900).
        if (screenType.equals("1")) {

            if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.3));
                vodafoneBannerImage.setLayoutParams(imgparams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.2), FrameLayout.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.5));
                bannerImage.setLayoutParams(imgparams);
            }

        } else if (screenType.equals("2")) {

            // Screen type "2": portrait uses banner height width/2.5 and panel width width/1.7;
            // landscape uses integer width/4 and width/3, for example 2560 px gives 640 and 853.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //portrait
                LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 2.5));
                bannerImage.setLayoutParams(imgparams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.7), FrameLayout.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(params);
            } else {
                //land scape
                LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                bannerImage.setLayoutParams(imgparams);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
                goldParentLayout.setLayoutParams(params);

            }

        } else {

            // Any other screen type matches type "2" except that the portrait panel is width/1.8,
            // applied to whichever banner is visible.
            if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //portrait
                    LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 2.5));
                    vodafoneBannerImage.setLayoutParams(imgparams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.8), FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);
                } else {
                    //land scape
                    LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                    vodafoneBannerImage.setLayoutParams(imgparams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);

                }
            } else {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //portrait
                    LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 2.5));
                    bannerImage.setLayoutParams(imgparams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (displayMetrics.widthPixels / 1.8), FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);
                } else {
                    //land scape
                    LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 4);
                    bannerImage.setLayoutParams(imgparams);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 3, FrameLayout.LayoutParams.WRAP_CONTENT);
                    goldParentLayout.setLayoutParams(params);

                }

            }

        }

        // Builds the description followed by a red struck-through old price, a space, a red new
        // price and "/month!".
        if (getIntent().hasExtra("vodafone") && getIntent().getBooleanExtra("vodafone", false)) {

            try {
                Spannable spannable1 = new SpannableString("₹ 249.00");
                // The span range 0 to 8 covers the whole 8-character string, so both the colour
                // and the strike apply to the entire old price.
                spannable1.setSpan(new ForegroundColorSpan(Color.RED), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable1.setSpan(new StrikethroughSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                CharSequence cs = TextUtils.concat(Html.fromHtml(description), spannable1, " ", Html.fromHtml("<font color='red'> ₹ 49.00</font>"), "/month!");
                descriptionView.setText(cs);

            } catch (Exception e) {
                e.printStackTrace();
                // If building the spans throws, the same text is rebuilt as one HTML string,
                // without the strikethrough on the old price.
                String localText = description + "<font color='red'> ₹ 49.00</font>" + "/month!";
                descriptionView.setText(Html.fromHtml(localText));
            }
        } else {
            descriptionView.setText(Html.fromHtml(description));
        }
        // The first test is true whenever the extra is present, even when it is false, so the
        // offer row appears only when the extra is absent, the referral flag is not set and the
        // offer is available.
        if (getIntent().hasExtra("vodafone") || getIntent().getBooleanExtra("vodafone", false) || CommonUtils.isReferralFlagSet(this) || !CommonUtils.isGoldOfferAvailable(this)) {
            offerLayout.setVisibility(View.GONE);

            acceptButton.setText(acceptText);
        } else {
            // This exact label is what the accept listener compares against before sending its
            // extra analytics event.
            acceptButton.setText("Try FREE for 30 Days now!");
            offerLayout.setVisibility(View.VISIBLE);

            oneYearButton.setText("GET 1 YEAR ACCESS FOR ₹ 999.00");
            limitedOfferView.setVisibility(View.VISIBLE);
        }

        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the accept button, this check also treats "0" as signed out; after
                // sign-in it always buys the yearly offer product, with no referral routing.
                if (userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                    if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(CampaginDialog.this)) {
                        new AsyncTask<Void, Void, UserDetails>() {

                            @Override
                            protected UserDetails doInBackground(Void... params) {

                                return CommonUtils.guestLogin(CampaginDialog.this, PrefsManager.getInstance(CampaginDialog.this).getStringOrEmpty("androidid"), userDetails.getCountry_Code());
                            }

                            @Override
                            protected void onPostExecute(UserDetails result) {
                                super.onPostExecute(result);

                                // Any user with a non-empty id is kept and proceeds to the yearly
                                // offer purchase. The progress dialog is hidden only on failure.
                                if (result != null && result.getUserID() != null && !result.getUserID().equalsIgnoreCase("")) {
                                    userDetails = result;
                                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_YEARLY_OFFER, 1, "");
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.cancel();
                                    }
                                }

                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                if (progressDialog != null) {
                                    progressDialog.show();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        startActivityForResult(new Intent(CampaginDialog.this, LoginNewActivity.class).putExtra("fromActivity", "Register"), 111);
                    }
                } else {
                    startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_YEARLY_OFFER, 1, "");
                }
            }
        });
        cancelButton.setText(cancelText);

        // The presenter shares this activity's progress dialog and database helper and receives
        // the user loaded above.
        paymentHelper = new GoldPaymentPresenter(this, progressDialog, userDataStore, new ActivityCallback(this));
        paymentHelper.setUserDetails(userDetails);
        goldParentLayout.setVisibility(View.VISIBLE);

        // Prices and app values are computed only on the "Google" store with Play services; on
        // other paths monthlyPrice and yearlyPrice stay null.
        if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            computePrices();
            appValues = Values.getInstance();
            loadAppValues();
        }

    }

    @Override
    public void startGoldLitePayment(int duration, String device, String appVersion, String flurry) {
    }

    @Override
    public void startGold1MonthPayment(int duration, String device, String appVersion, String flurry) {
        // Buys the referral product id for the current user and passes the duration and flurry
        // arguments straight through.
        startGoldPurchase("gold", userDetails.getUserID(), userDetails.getUsrEmail(), ProductIds.GOLD_TAPJOY, duration, flurry);
    }

    @Override
    public void startGold1YearPayment(int duration, String device, String appVersion, String flurry) {
    }

    @Override
    public void startGold1YearFamilyPayment(int duration, String device, String appVersion, String flurry) {
    }

    @Override
    public void startGoldOneYearOfferPayment(int duration, String device, String appVersion, String flurry) {
    }

    @Override
    public void startMagazineSubscriptionPayment(int duration, String currencyCode, String magId, String issueId, String editionPrice, boolean isFree) {
    }

    @Override
    public void onPaymentComplete(String resultCode) {
        // Reports result 101 to the caller and closes, whatever resultCode string was passed in.
        setResult(101, new Intent());
        finish();
    }

    @Override
    public void onPaymentStatus(String action, String message) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For non-zero request codes every branch below needs data to be non-null; a result
        // without data is passed to super and then ignored.
        if (requestCode != 0) {
            if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(CampaginDialog.this)) {

                super.onActivityResult(requestCode, resultCode, data);

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

            if (data != null) {

                // Store billing success: the product id comes from the priceIdentifier field set
                // when the purchase started.
                if (googleBillingRequestCode == requestCode && resultOkCode == resultCode) {

                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String purchaseToken = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");

                    String userId = userDetails.getUserID();

                    String productId = priceIdentifier;
                    // The device's ANDROID_ID is sent as the unique key with the purchase.
                    String unique_key = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String planCode = "1";
                    String voucherCode = "";

                    String paymentMethod = getResources().getString(R.string.flurry_payment_type_gold);
                    // The payment label defaults to a string resource and is replaced only when
                    // the product in progress is the referral product.
                    if (priceIdentifier.equalsIgnoreCase(ProductIds.GOLD_TAPJOY)) {
                        paymentMethod = "Gold TapJoy";
                    } else {
                        CommonUtils.isGoldOfferAvailable(this);
                    }

                    String countryCode = userDetails.getCountry_Code();

                    // CampaginDialog.this implements PurchaseTracker.PurchaseResultListener, whose
                    // onPurchaseResult below handles the tracker's status codes.
                    new PurchaseTracker(CampaginDialog.this, userId, productId, purchaseData, unique_key, planCode, voucherCode, countryCode, purchaseToken);

                    logPaymentSuccess(paymentMethod, purchaseData, getResources().getString(R.string.flurry_payment_mode_google));
                } else if (requestCode == fortumoRequestCode && resultCode == fortumoSuccessCode) {
                    setResult(101, new Intent());
                    finish();
                } else if (requestCode == fortumoRequestCode && resultCode == fortumoFailureCode) {
                    showPaymentFailed();
                } else if (requestCode == 111 && resultCode == 111) {
                    userDetails = userDataStore.getUserDetails();
                    if (userDataStore.hasSubscription(userDetails.getUuID(), "1")) {
                        finish();
                    }
                } else if (requestCode == 120 && resultCode == 101) {
                    Intent returnIntent = new Intent();
                    if (data.hasExtra("priceIdentifier") && data.getStringExtra("priceIdentifier").equalsIgnoreCase("gold")) {
                        returnIntent.putExtra("priceIdentifier", "" + data.getStringExtra("priceIdentifier"));
                    }
                    setResult(101, returnIntent);
                    finish();
                } else if ((requestCode == googleBillingRequestCode && resultCode == Activity.RESULT_CANCELED)) {
                    logPurchaseCancelled(getResources().getString(R.string.flurry_record_user_cancelled), "");
                    userDetails = CommonUtils.clearUserSession(CampaginDialog.this);
                }

            }

        } else {
            if ((requestCode == googleBillingRequestCode && resultCode == Activity.RESULT_CANCELED)) {
                logPurchaseCancelled(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = CommonUtils.clearUserSession(CampaginDialog.this);
            } else if (requestCode == 120 && resultCode == webViewCancelCode) {
                logPurchaseCancelled(getResources().getString(R.string.flurry_record_user_cancelled), "");
                userDetails = CommonUtils.clearUserSession(CampaginDialog.this);
            }
        }

    }

    @Override
    public void onPurchaseResult(String status, String orderId) {
        // Switching on a String throws NullPointerException if status is null. "1" counts as
        // success and refreshes the user through the presenter with the stored token, "-2" is
        // treated as no internet, and every other status is treated as a server validation
        // failure.
        switch (status) {
            case "1":
                clearPurchaseType(orderId);
                String token = PrefsManager.getInstance(this).getUserToken(this);
                paymentHelper.refreshUser(token);
                break;
            case "-2":
                logPurchaseCancelled(getResources().getString(R.string.flurry_record_no_internet), orderId);
                Toast.makeText(this, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                // Both failure branches record the cancel reason, clear the session and replace
                // userDetails with the returned value; they differ only in the reason and the
                // toast text.
                userDetails = CommonUtils.clearUserSession(this);
                break;
            default:
                logPurchaseCancelled(getResources().getString(R.string.flurry_record_server_validation_failed), orderId);
                userDetails = CommonUtils.clearUserSession(this);
                Toast.makeText(this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Billing is released only under the same store condition used when the screen was set up,
        // and before super.onDestroy.
        if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(CampaginDialog.this)) {
            releaseBilling();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
    }

    private void showMobileDataDialog() {
        try {
            // The positive button opens the system Settings screen so the user can turn on mobile
            // data; if the dialog cannot be built, a toast with the same request is shown instead.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Enable Vodafone mobile data");
            builder.setMessage("We see that your device is connected to a Wi-Fi connection. Please enable Vodafone mobile data on your device to claim this offer and proceed with the payment process.");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CampaginDialog.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CampaginDialog.this, getResources().getString(R.string.enable_mobile), Toast.LENGTH_LONG).show();
        }
    }

}
