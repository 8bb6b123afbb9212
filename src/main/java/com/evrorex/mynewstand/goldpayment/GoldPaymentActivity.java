/*
 * Runs the gold subscription screen: it loads the stored user and currency, fetches plan prices in
 * the background, shows them, and turns the user's plan choice into a purchase. A purchase goes
 * either through a WebViewActivity checkout, started by openBraintree, or through an in-app
 * billing result that onActivityResult receives. Either way, success leads to one of two
 * follow-ups picked by the "isFromIssueActivity" extra: a BackgroundSyncTask subscription sync
 * that ends in onSyncFinished ("yes"), or a presenter verification that ends in
 * onPurchaseCompleted ("no"). Both finish with result 65. The fields priceIdentifier, productCode,
 * planName, duration and familySelected are shared state: the card listeners, startPurchase and
 * selectPlan write them before openBraintree and onActivityResult read them.
 */
package com.evrorex.mynewstand.goldpayment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.tasks.PurchaseTracker;
import app.api.ApiClientFactory;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.GoldPaymentPresenter.PaymentCallback;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.Values;
import com.evrorex.mynewstand.WebViewActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.SubscriptionPricesAndIdentifiers;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.task.BackgroundSyncTask;
import com.evrorex.yctbooks.R;

import dialogs.ProgressDialogFragment;
import storage.DatabaseHelper;
import callbacks.ActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the listener interfaces that PurchaseTracker, BackgroundSyncTask,
 * GoldPaymentPresenter and PaymentOptionsDialog call back into. Each of the four plan-choice
 * callbacks funnels into selectPlan.
 */
public class GoldPaymentActivity extends AppCompatActivity implements
                                                             PurchaseTracker.PurchaseResultListener ,
                                                             BackgroundSyncTask.TaskCallback ,
                                                             PaymentCallback,
                                                             PaymentOptionsDialog.OptionsListener
{
        /**
         * Opened in initViews if it is not already open, then shared with the presenter and the
         * sync task. Reloaded user details always come from here.
         */
        private DatabaseHelper db;
        private UserDetails userDetails;
        private TextView  unlimitedAccessText, afterFreeTrialText, firstMonthFreeText, familyAccessPriceText,familyAccessSavePriceText, fallbackPrice, personalAccessPriceText,personalAccessSavePriceText;
        private ImageView closeImage,familySelectedImage,personalSelectedImage;
        private Values values;
        /**
         * currency and currencyRate come from the first Forex row for the user's country, or
         * default to "USD" and "1". currency is sent as the "cur" request parameter. The *Amount
         * fields hold the numbers that parsePrices splits out of the raw price strings.
         */
        private String currency,currencyRate,currencySymbol, familyOfferPrice, monthPriceFallback,familyPriceAmount,monthlyPriceAmount,personalPriceAmount;
        /**
         * Raw list; each element is cast to Forex when read.
         */
        private ArrayList forexList = new ArrayList<>();
        /**
         * Only "yes" or "no" (any case) choose a post-purchase path. Absent or other values give
         * an error dialog in onPurchaseResult and no follow-up in checkPendingPurchase.
         */
        private String fromIssueActivity;
        private CardView familyCard,personalCard;
        private RelativeLayout personalLayout,familyLayout;
        private GoldPaymentPresenter presenter ;
        /**
         * duration is rewritten by every buy* method and sent to the checkout screen as the
         * "duration" extra.
         */
        private String planType, selectedPrice, duration = "1";
        /**
         * familySelected starts true to match the family card, which initViews highlights first.
         * It decides which yearly plan startPurchase picks.
         */
        private boolean familySelected = true,optionSelected = false ;
        private String purchasedProductId;
        private ActivityCallback activityCallback;
        /**
         * In-app billing results come back on this request code. resultOkCode equals the
         * framework's RESULT_OK value, -1.
         */
        private final int purchaseRequestCode = 10001;
        private final int resultOkCode = -1;
        /**
         * A login result of loginSuccessCode is ignored by onActivityResult, so the user has to
         * tap a plan again after signing in.
         */
        private final int loginRequestCode = 500;
        private final int loginSuccessCode = 111;
        public final String paymentModeKey = "PAYMENT_MODE";
        /**
         * Set to "-1" each time the checkout screen is opened.
         */
        private String paymentStatus = "0";
        /**
         * The checkout screen is started with request 120 and answers 101 for success or 102 for
         * cancel.
         */
        private final int braintreeSuccessCode = 101;
        private final int braintreeRequestCode = 120;
        private final int braintreeCancelCode = 102;
        private LinearLayout parentLayout;
        private RelativeLayout goldFrameLayout;
        /**
         * The resource value read in onCreate replaces this initial value.
         */
        private String screenType = "1";
        private String magazineId;
        private String magazineName = "";
        private FrameLayout animateLayout;
        /**
         * Set once checkout has been launched; recordPaymentEvent only acts after that.
         */
        private boolean purchaseRecorded;
        private ProgressDialogFragment progressDialog;
        private Button subscribeButton,tryFreeButton;
        private Handler handler = new Handler();
        /**
         * priceIdentifier is the plan id sent to checkout, planName is the label passed to
         * PaymentOptionsDialog, and productCode is set by selectPlan. The referral, personal,
         * family and yearly labels are matched case-insensitively against dialog choices.
         */
        private String priceIdentifier,planName ,productCode,subscriptionProductId = "com.andr.magz.sub.10.gold",referralPlan="REFERRAL", personalPlan="PERSONAL", familyPlan ="FAMILY", yearlyPlan="YEARLY";
        private boolean sendMagclevertap = false;
        /**
         * Raw price strings in the form "<symbol> <amount>", from the server response or
         * setDefaultPrices.
         */
        private String familyPrice,monthlyPrice,personalPrice,yearlyPrice,yearlyPriceAmount;
        private TextView personalOriginalPriceText,familyAccessOriginalPriceText ;


        /**
         * Shows the loading overlay, builds the views (which starts the price fetch), and only
         * then reads the intent extras. This order is fine because the extras are read only once a
         * purchase returns.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

                screenType = getResources().getString(R.string.screen_type);

                setContentView(R.layout.activity_gold_payment);

                // Only the presence of the extra matters, not its value. It switches every
                // click-tracking event between the "MGP" and "GP" labels.
                if(getIntent().hasExtra("sendMagclevertap")){
                        sendMagclevertap = true;
                }else{
                        sendMagclevertap = false;
                }
                goldFrameLayout = findViewById(R.id.gold_frame_layout);
                animateLayout = findViewById(R.id.gold_animate_layout);
                // The overlay stays up until refreshPriceViews calls hideLoading once prices are
                // in, whether fetched or default.
                animateLayout.setVisibility(View.VISIBLE);


                initValues();
                initViews();


                // Each extra is read only if present. Otherwise fromIssueActivity and magazineId
                // stay null and magazineName stays "".
                if (getIntent() != null && getIntent().hasExtra("isFromIssueActivity")) {
                        fromIssueActivity = getIntent().getStringExtra("isFromIssueActivity");
                }

                if (getIntent() != null && getIntent().hasExtra("magazineId")) {
                        magazineId = getIntent().getStringExtra("magazineId");
                }

                if (getIntent() != null && getIntent().hasExtra("magazineName")) {
                        magazineName = getIntent().getStringExtra("magazineName");
                }
        }


        /**
         * Passes id 999 to the framework's managed-dialog mechanism when the presenter asks for
         * it.
         */
        @Override
        public void onShowDialogRequest() {
                showDialog(999);
        }


        /**
         * Receives the presenter's verification answer after verifyPurchase. Any value other than
         * "0" (compared without case) counts as purchased and closes with result 65. "0" hides the
         * overlay, resets the session and shows the failure message. A null argument throws a
         * NullPointerException.
         */
        @Override
        public void onPurchaseCompleted(final String alreadyPurchased) {
                if (!(alreadyPurchased.equalsIgnoreCase("0"))) {
                        setResult(65);
                        finish();
                } else {
                        hideLoading();
                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                        showStatusDialog(getResources().getString(R.string.is_purchased_failed));
                }
        }

        /**
         * Skipped while the activity is finishing, so a login screen is never stacked on a closing
         * payment screen.
         */
        public void openLoginScreen() {
                if (!isFinishing()) {
                        Intent intent = new Intent(this, LoginNewActivity.class);
                        intent.putExtra("fromActivity","Register");
                        startActivityForResult(intent, loginRequestCode);
                }
        }

        @Override
        public void onPurchaseStatus(String alreadyPurchased, String currency) {

        }

        /**
         * The four plan callbacks (picked, chosen, selected, tapped) all do the same thing: they
         * hand the dialog's label to selectPlan.
         */
        @Override
        public void onPlanPicked(int optionView, String price_txt) {
                selectPlan(optionView,price_txt);
        }

        @Override
        public void onPlanChosen(int optionView,String price_txt) {
                selectPlan(optionView,price_txt);
        }

        /**
         * Called when the sync started by syncUserData completes. It returns 65, the same code the
         * presenter success path uses, so the caller cannot tell the two paths apart.
         */
        @Override
        public void onSyncFinished() {
                if (!this.isFinishing()) {
                        setResult(65);
                        finish();
                }
        }


        @Override
        public void onPlanSelected(int optionView, String price_txt) {
                selectPlan(optionView,price_txt);
        }


        @Override
        public void onPlanTapped(int optionView, String price_txt) {
                selectPlan(optionView,price_txt);
        }

        /**
         * Outcome of the PurchaseTracker started in onActivityResult. "1" is success, "-2" is a
         * network failure, and anything else is treated as a server failure.
         */
        @Override
        public void onPurchaseResult(String purchaseStatus, String purchaseData) {
                if (!this.isFinishing()) {
                        // equalsIgnoreCase("yes") already rules out null and empty, so this branch
                        // runs only for "yes" in any case.
                        if ((fromIssueActivity != null && !fromIssueActivity.equalsIgnoreCase("")) && fromIssueActivity.equalsIgnoreCase("yes")) {
                                if (purchaseStatus.equalsIgnoreCase("1")) {

                                        // On success from the issue screen, the user is reloaded
                                        // and synced; onSyncFinished then closes the activity. The
                                        // stored failed-purchase record is also cleared.
                                        userDetails = db.getUserDetails();
                                        syncUserData();
                                        clearPurchaseType(purchaseData);
                                        clearFailedPurchase();
                                } else if (purchaseStatus.equalsIgnoreCase("-2")) {
                                        // On a network failure the failed-purchase record written
                                        // by recordPurchaseData is not cleared, so it stays in
                                        // preferences.
                                        hideLoading();
                                        showStatusDialog(getResources().getString(R.string.please_check_your_internet));
                                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                                        recordPaymentEvent("Internet Failure", purchaseData);
                                } else {
                                        hideLoading();
                                        showStatusDialog(getResources().getString(R.string.is_purchased_failed));
                                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                                        clearFailedPurchase();
                                        recordPaymentEvent("Server Failure", purchaseData);
                                }
                        } else if ((fromIssueActivity != null && !fromIssueActivity.equalsIgnoreCase("")) && fromIssueActivity.equalsIgnoreCase("no")) {
                                // On success, the presenter is asked to verify with the saved user
                                // token; the answer arrives in onPurchaseCompleted.
                                if (purchaseStatus.equalsIgnoreCase("1")) {
                                        clearFailedPurchase();
                                        clearPurchaseType(purchaseData);
                                        presenter.verifyPurchase(PrefsManager.getInstance(GoldPaymentActivity.this).getUserToken(GoldPaymentActivity.this));
                                } else if (purchaseStatus.equalsIgnoreCase("-2")) {
                                        recordPaymentEvent(getResources().getString(R.string.flurry_record_no_internet), purchaseData);
                                        showStatusDialog(getResources().getString(R.string.please_check_your_internet));
                                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                                        hideLoading();
                                } else {
                                        clearFailedPurchase();
                                        recordPaymentEvent(getResources().getString(R.string.flurry_record_server_validation_failed), purchaseData);
                                        showStatusDialog("Server validation failed");
                                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                                        hideLoading();

                                }
                        } else {
                                // Reached when fromIssueActivity is missing or is neither "yes"
                                // nor "no"; no verification runs.
                                showStatusDialog("SomeThing Went Wrong... Please Contact Us...");
                                hideLoading();
                        }
                }
        }


        /**
         * resultCode 0 is the framework's RESULT_CANCELED. Only a cancelled in-app billing request
         * gets cleanup here. Cancels for other request codes fall through silently.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if(resultCode != 0){
                        if (!(requestCode == loginRequestCode && resultCode == loginSuccessCode)) {
                                if ((requestCode == braintreeRequestCode) && (resultCode == braintreeSuccessCode)) {
                                        // Needs userDetails to be non-null. planType was set by
                                        // whichever buy* method launched the checkout.
                                        clearPurchaseType("Braintree: " + userDetails.getUserID());
                                        if (planType.equalsIgnoreCase("Gold")) {
                                                logPurchaseFlurry(getResources().getString(R.string.flurry_payment_type_gold),"",getResources().getString(R.string.flurry_payment_mode_braintree));
                                        } else {
                                                logPurchaseFlurry(getResources().getString(R.string.flurry_payment_type_gold_lite), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                                        }
                                        // The verifying overlay is shown before
                                        // checkPendingPurchase, whose sync or presenter answer
                                        // later hides it or closes the screen.
                                        showVerifying("Verifying Your Purchase... Please Wait");
                                        checkPendingPurchase();
                                } else if ((requestCode == braintreeRequestCode) && (resultCode == braintreeCancelCode)) {
                                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                                } else if (purchaseRequestCode == requestCode && resultOkCode == resultCode) {
                                        // purchaseData is the billing JSON, and its "productId"
                                        // field identifies the bought plan.
                                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                                        String account = data.getStringExtra("com.googl.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");

                                        try {
                                                String product = new JSONObject(purchaseData).getString("productId");
                                                purchasedProductId = product;
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }

                                        // An unrecognised product returns before any overlay,
                                        // record or tracker, so nothing is verified.
                                        if (!ProductIds.isKnownProduct(purchasedProductId)) {
                                                return;
                                        }
                                        showVerifying("Verifying Your Purchase... Please Wait");

                                        String userId = userDetails.getUserID();
                                        String productCode = purchasedProductId;
                                        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                        String countryCode = userDetails.getCountry_Code();
                                        String productType = getResources().getString(R.string.flurry_payment_type_gold);

                                        // magId takes the parsed amount of the matching plan. For
                                        // example, a GOLD_YEARLY purchase with yearlyPrice "$
                                        // 99.99" gives magId "99.99". Both gold lite ids instead
                                        // set duration "2", an empty magId and the lite product
                                        // type. The referral id sets its own product type label.
                                        String magId = "";
                                        String duration = "1";
                                        if(purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_YEARLY)) {
                                                magId = yearlyPriceAmount;
                                                duration = "1";
                                        }
                                        else if(purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_FAMILY_YEARLY)){
                                                magId = familyPriceAmount;
                                                duration = "1";
                                        }
                                        else if(purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_PERSONAL_YEARLY)){
                                                magId = personalPriceAmount;
                                                duration = "1";
                                        }
                                        else if (purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_MONTHLY)){
                                                magId = monthlyPriceAmount;
                                                duration = "1";

                                        }else if (purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_REFERRAL_MONTHLY)){
                                                magId = monthlyPriceAmount;
                                                productType = "Gold TapJoy";
                                                duration = "1";
                                        }else if (purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_LITE_PRIMARY) || purchasedProductId.equalsIgnoreCase(ProductIds.GOLD_LITE_SECONDARY)){
                                                productType = getResources().getString(R.string.flurry_payment_type_gold_lite);
                                                duration = "2";
                                                magId = "";
                                        }

                                        String googleMode = getResources().getString(R.string.flurry_payment_mode_google);
                                        logPurchaseFlurry(productType, purchaseData, googleMode);

                                        // The purchase is saved as a failed-purchase record before
                                        // verification starts. It is cleared on success or server
                                        // failure and kept on a network failure.
                                        recordPurchaseData(userId, productCode, purchaseData, androidId, duration, magId, countryCode, account);

                                        // The activity passes itself as the first argument and
                                        // implements PurchaseTracker.PurchaseResultListener. Its
                                        // onPurchaseResult handles the outcome.
                                        new PurchaseTracker(this, userId, productCode, purchaseData, androidId, duration, "", countryCode, account);
                                }
                        }

                }else if (requestCode == purchaseRequestCode) {
                        recordPaymentEvent(getResources().getString(R.string.flurry_record_user_cancelled), "");
                        userDetails = CommonUtils.clearUserSession(GoldPaymentActivity.this);
                        hideLoading();
                }

        }

        private void initValues(){
                values = new Values();
                values.init();
        }

        /**
         * Binds the views, opens the database, loads the user and currency, wires the listeners,
         * creates the presenter and finally starts the price fetch. The fetch needs currency,
         * which is set above it.
         */
        private void initViews(){
                parentLayout = (LinearLayout) findViewById(R.id.parent_gold_layout);
                // The plan content stays hidden until refreshPriceViews has prices to show.
                parentLayout.setVisibility(View.GONE);

                unlimitedAccessText = findViewById(R.id.txt_unlimited_access);
                afterFreeTrialText = findViewById(R.id.txt_after_free_trail);
                firstMonthFreeText = findViewById(R.id.txt_first_month_free);
                familyAccessPriceText = findViewById(R.id.txt_family_access_price);
                familyAccessSavePriceText = findViewById(R.id.txt_family_access_save_price);
                personalAccessPriceText = findViewById(R.id.txt_personal_access_price);
                personalAccessSavePriceText = findViewById(R.id.txt_personal_access_save_price);

                fallbackPrice = findViewById(R.id.txt_terms_and_conditions);

                tryFreeButton = findViewById(R.id.btn_try_free_for_30_days);
                // Try-free buys the monthly plan. With the referral flag set, it uses the referral
                // monthly id. Users whose country code is "IN" get the payment options dialog
                // first; its choice comes back through selectPlan to buyReferral. Everyone else
                // goes straight to buyReferral. A null country code takes the direct route.
                tryFreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (CommonUtils.isMobileOrWifiConnected(GoldPaymentActivity.this)) {

                                        if(sendMagclevertap){
                                                HashMap<String, Object> hashMap = new HashMap();
                                                hashMap.put("OS", "Android");
                                                hashMap.put("Type", "Payment Page");
                                                hashMap.put("Action", "MGP - Try Free For 30 Days");
                                                hashMap.put("Page", "Mgz Gold Subscription Page");
                                                CommonUtils.trackAppClick(GoldPaymentActivity.this, hashMap);
                                        }else{
                                                HashMap<String, Object> hashMap = new HashMap();
                                                hashMap.put("OS", "Android");
                                                hashMap.put("Type", "Payment Page");
                                                hashMap.put("Action", "GP - Try Free For 30 Days");
                                                hashMap.put("Page", "Gold Subscription Page");
                                                CommonUtils.trackAppClick(GoldPaymentActivity.this, hashMap);
                                        }


                                        if(CommonUtils.isReferralFlagSet(GoldPaymentActivity.this)) {
                                                priceIdentifier = ProductIds.GOLD_REFERRAL_MONTHLY;
                                                if(userDetails.getCountry_Code() != null &&
                                                   userDetails.getCountry_Code().equalsIgnoreCase("IN")){
                                                        PaymentOptionsDialog paymentOptionsDialog = PaymentOptionsDialog.newInstance(referralPlan);
                                                        paymentOptionsDialog.show(getSupportFragmentManager(), "payments");
                                                }else{
                                                        buyReferral(1);
                                                }
                                        } else {
                                                priceIdentifier = ProductIds.GOLD_MONTHLY;
                                                buyReferral(1);
                                        }
                                }
                                else {
                                        showStatusDialog("No Internet Connection");
                                }
                        }

                });

                subscribeButton = findViewById(R.id.btn_subscribe_now);

                familyCard = findViewById(R.id.card_view_family_access);
                personalCard = findViewById(R.id.card_view_personal_access);
                personalLayout = findViewById(R.id.personal_access_relative_layout);
                familyLayout = findViewById(R.id.family_access_relative_layout);

                closeImage = findViewById(R.id.close_dialog);
                familySelectedImage = findViewById(R.id.img_family_access_selected_img);
                personalSelectedImage = findViewById(R.id.img_personal_access_selected_img);
                familySelectedImage.setVisibility(View.GONE);
                personalSelectedImage.setVisibility(View.GONE);

                familyAccessOriginalPriceText = findViewById(R.id.txt_family_access_original_price);
                personalOriginalPriceText = findViewById(R.id.txt_personal_access_original_price);

                // Opened here because userDetails and the forex list are read from it right away.
                db = new DatabaseHelper(this);
                if (!db.getDatabase().isOpen())
                        db.open();

                // activityCallback is built on a pool thread. syncUserData reads it later and gets
                // null if that task has not run yet.
                initActivityCallback();
                userDetails = db.getUserDetails();
                forexList = db.getForexList(userDetails.getCountry_Code());

                // An empty forex list falls back to USD at rate "1". Otherwise the first row's
                // currency code and rate are used.
                if(forexList.size() == 0){
                        currency = "USD";
                        currencyRate = "1";
                }else{
                        currency = ((Forex)forexList.get(0)).getCurrencyCode();
                        currencyRate = ((Forex)forexList.get(0)).getDcr();
                }

                // Highlights the family card at start, matching familySelected = true.
                familyLayout.setBackgroundColor(getResources().getColor(R.color.green_new_transparent));
                familySelectedImage.setImageResource(R.drawable.select_green);

                // Selecting a card only updates familySelected and the highlight colours. Nothing
                // is bought until Subscribe is pressed.
                personalCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                familySelected = false;
                                optionSelected = true;
                                personalSelectedImage.setImageResource(R.drawable.select_green);
                                familySelectedImage.setImageResource(R.drawable.select_grey);
                                personalLayout.setBackgroundColor(getResources().getColor(R.color.green_new_transparent));
                                familyLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                });

                familyCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                familySelected = true;
                                optionSelected = true;
                                personalSelectedImage.setImageResource(R.drawable.select_grey);
                                familySelectedImage.setImageResource(R.drawable.select_green);
                                familyLayout.setBackgroundColor(getResources().getColor(R.color.green_new_transparent));
                                personalLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                });

                // For country code "IN", startPurchase(1, false) only records priceIdentifier and
                // planName. The options dialog then opens for that plan, and its choice returns
                // through selectPlan, which calls startPurchase with true. Other countries buy at
                // once. If startPurchase picked no plan, planName can still be null and no dialog
                // opens.
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (CommonUtils.isMobileOrWifiConnected(GoldPaymentActivity.this)) {

                                        if(userDetails.getCountry_Code() != null &&
                                           userDetails.getCountry_Code().equalsIgnoreCase("IN")){
                                               startPurchase(1, false);

                                               if(planName != null) {
                                                       PaymentOptionsDialog paymentOptionsDialog = PaymentOptionsDialog.newInstance(planName);
                                                       paymentOptionsDialog.show(getSupportFragmentManager(), "payments");
                                               }
                                        }else{
                                                startPurchase(1, true);
                                        }
                                }
                                else {
                                        showStatusDialog("No Internet Connection");
                                }

                        }
                });

                closeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                GoldPaymentActivity.this.finish();
                        }
                });

                // Without the offer, the personal card and the family card's savings and
                // original-price texts are hidden. fetchPrices then shows the one-year price on
                // the family card.
                if (!CommonUtils.isGoldOfferAvailable(this)){
                        personalCard.setVisibility(View.GONE);
                        familyAccessSavePriceText.setVisibility(View.GONE);
                        familyAccessOriginalPriceText.setVisibility(View.GONE);

                }
                else{
                        personalCard.setVisibility(View.VISIBLE);
                }



                // Verification results from this presenter come back through the PaymentCallback
                // methods this activity implements.
                presenter = new GoldPaymentPresenter(this, null,db,new ActivityCallback(this));
                presenter.init(userDetails);

                fetchPrices();
        }

        /**
         * A user counts as logged in only with a non-null, non-empty ID other than "0". For
         * example, an ID of "0" makes every buy* method open the login screen instead of checkout.
         */
        private boolean isUserLoggedIn() {
                return userDetails != null &&
                       userDetails.getUserID() != null &&
                       !userDetails.getUserID().isEmpty() &&
                       !userDetails.getUserID().equalsIgnoreCase("0");
        }

        /**
         * The buy* methods set planType and the duration extra, then open checkout with the
         * current priceIdentifier, or the login screen when no user is signed in.
         */
        private void buyFamilyOffer(int optionView) {
                planType = "Gold";
                selectedPrice = familyOfferPrice;
                duration = "6";

                if (isUserLoggedIn()) {
                        openBraintree(priceIdentifier,optionView, productCode);
                } else {
                        // open login screen
                        openLoginScreen();
                }
        }

        private void buyGoldLite(int optionView) {
                planType = "Gold";
                selectedPrice = monthPriceFallback;
                duration = "6";

                if (isUserLoggedIn()) {
                        openBraintree(priceIdentifier,optionView, productCode);
                } else {
                        // open login screen
                        openLoginScreen();
                }
        }

        /**
         * Same as the other buy* methods, but it also sends a tracking event for the one-year
         * family button first.
         */
        private void buyFamilyYearly(int optionView) {
                duration = "6";
                planType = "Gold";

                HashMap<String, Object> hashMap = new HashMap();
                hashMap.put("OS", "Android");
                hashMap.put("Page", "Banner");
                hashMap.put("Event", "Subscribe now");
                hashMap.put("Button", "1 year with family");
                CommonUtils.trackGoldPopup(this, hashMap);

                if (isUserLoggedIn()) {
                        openBraintree(priceIdentifier,optionView, productCode);
                } else {
                        // open login screen
                        openLoginScreen();
                }
        }

        /**
         * The monthly plan sends duration "1" to checkout. The referral path reaches it too,
         * through buyReferral.
         */
        private void buyMonthly(int optionView) {
                planType = "Gold";
                duration = "1";
                if (isUserLoggedIn()) {
                        openBraintree(priceIdentifier, optionView, productCode);
                } else {
                        // open login screen
                        openLoginScreen();
                }
        }


        /**
         * Each call makes a new dialog. Only the latest one is kept in progressDialog, which is
         * the only one hideLoading can dismiss.
         */
        private void showLoading(String message) {
                progressDialog = ProgressDialogFragment.newInstance(message, true);
                progressDialog.show(getSupportFragmentManager(), "progress");
        }

        /**
         * Joins the eight values with ",," after each one, trailing pair included. For example,
         * user "42", product "gold1year" and so on give "42,,gold1year,,<json>,,...,,". The string
         * is stored as the pending failed purchase.
         */
        private void recordPurchaseData(String userId, String productCode, String purchaseData, String androidId, String duration, String magId, String countryCode, String account) {

                String payments1 = userId + ",," + productCode + ",," + purchaseData + ",," +
                                   androidId + ",," + duration  + ",," + magId + ",," +
                                   countryCode + ",," + account + ",,";
                PrefsManager.getInstance(this).setFailedPurchase(payments1);
        }


        /**
         * Saves the payment mode, then launches WebViewActivity with mostly fixed extras plus
         * priceIdentifier, country code, email and the duration field set by the calling buy*
         * method. The result returns to onActivityResult under braintreeRequestCode.
         */
        private void openBraintree(String priceIdentifier, int optionView, String productCode){
                paymentStatus = "-1";

                if (isUserLoggedIn()) {
                        String userId = userDetails.getUserID();
                        String usrEmail = userDetails.getUsrEmail();

                        /* Save Payment Mode*/
                        PrefsManager.getInstance(GoldPaymentActivity.this).putString(paymentModeKey, "Brain Tree");

                        Intent intent = new Intent(this, WebViewActivity.class);

                        intent.putExtra("userId", userId);
                        intent.putExtra("magId", "");
                        intent.putExtra("issueId", "0");
                        intent.putExtra("subscDuration", "" );
                        intent.putExtra("editionPrice", "");
                        intent.putExtra("subscription", "2");
                        intent.putExtra("itemId", "3");
                        intent.putExtra("isNewstand", "0");
                        intent.putExtra("priceIdentifier", priceIdentifier);
                        intent.putExtra("cc_code", userDetails.getCountry_Code());
                        intent.putExtra("email", usrEmail);
                        intent.putExtra("duration", duration);
                        intent.putExtra("flurry", "MD_SubsPop_Gold");
                        startActivityForResult(intent, braintreeRequestCode);
                        // Marked after launching, so purchaseRecorded is true by the time any
                        // later payment event is recorded.
                        markPurchaseStarted();
                        logPaymentMode(planType);

                }
                else{
                        openLoginScreen();
                }

        }

        /**
         * Maps a dialog label to productCode, then buys. An unknown label does nothing. For the
         * personal, family and yearly labels, the plan bought is decided by startPurchase from
         * familySelected and the offer flag, not from the label.
         */
        private void selectPlan(int optionView, String price_txt){

                if(price_txt.equalsIgnoreCase(referralPlan) ) {
                        productCode = "gold1month";
                        buyReferral(optionView);
                } else if(price_txt.equalsIgnoreCase(personalPlan)){
                        productCode = "goldOneYearOffer";
                        startPurchase(optionView, true);
                } else if(price_txt.equalsIgnoreCase(familyPlan)) {
                        productCode = "gold1yearfamily";
                        startPurchase(optionView, true);
                } else if(price_txt.equalsIgnoreCase(yearlyPlan)) {
                        productCode = "gold1year";
                        startPurchase(optionView, true);
                }
        }

        /**
         * Relies on priceIdentifier having been set already, for example by the try-free listener.
         */
        private void buyReferral(int optionView) {
                buyMonthly(optionView);
        }

        /**
         * Logs the card choice, then records the plan. With the offer, family gives
         * GOLD_FAMILY_YEARLY and personal gives GOLD_PERSONAL_YEARLY. Without it, family gives
         * GOLD_YEARLY and personal sets nothing. When isStartPurchase is false only the choice is
         * recorded; nothing is bought.
         */
        private void startPurchase( int optionView, boolean isStartPurchase) {
                if(familySelected){
                        if(sendMagclevertap){
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("OS", "Android");
                                hashMap.put("Type", "Payment Page");
                                hashMap.put("Action", "MGP - Family Access");
                                hashMap.put("Page", "Mgz Gold Subscription Page");
                                CommonUtils.trackAppClick(this, hashMap);
                        }else{
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("OS", "Android");
                                hashMap.put("Type", "Payment Page");
                                hashMap.put("Action", "GP - Family Access");
                                hashMap.put("Page", "Gold Subscription Page");
                                CommonUtils.trackAppClick(this, hashMap);
                        }
                }else{
                        if(sendMagclevertap){
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("OS", "Android");
                                hashMap.put("Type", "Payment Page");
                                hashMap.put("Action", "MGP - Single Access");
                                hashMap.put("Page", "Mgz Gold Subscription Page");
                                CommonUtils.trackAppClick(this, hashMap);
                        }else{
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("OS", "Android");
                                hashMap.put("Type", "Payment Page");
                                hashMap.put("Action", "GP - Single Access");
                                hashMap.put("Page", "Gold Subscription Page");
                                CommonUtils.trackAppClick(this, hashMap);
                        }
                }

                if(CommonUtils.isGoldOfferAvailable(this)){

                        if (familySelected) {
                              priceIdentifier = ProductIds.GOLD_FAMILY_YEARLY;
                                planName = familyPlan;
                                if(isStartPurchase) buyFamilyOffer(optionView);
                        }
                        else {
                                priceIdentifier = ProductIds.GOLD_PERSONAL_YEARLY;
                                planName = personalPlan;
                                if(isStartPurchase) buyGoldLite(optionView);
                        }

                }
                else{
                                // With no offer and personal selected, priceIdentifier and
                                // planName keep their previous values.
                                if (familySelected) {
                                        priceIdentifier = ProductIds.GOLD_YEARLY;
                                        planName = yearlyPlan;
                                        if(isStartPurchase) buyFamilyYearly(optionView);
                                }
                }
        }

        private void logPurchaseFlurry(String productType, String purchaseData, String paymentMode){
        }

        private void logPaymentMode(String planType) {
        }

        private void recordPaymentEvent(String flurry_record_user_cancelled, String purchaseData) {
            if (purchaseRecorded) {
                    userDetails.getUserID();
                    PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
            }
        }

        /**
         * Called right after the checkout screen is launched.
         */
        private void markPurchaseStarted() {
            purchaseRecorded = true;
            PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
        }

        private void clearPurchaseType(String data) {
                PrefsManager.getInstance(this).getStringWithDefault("purchase_type", "");
        }


        /**
         * executeOnExecutor with the thread pool runs this alongside other tasks instead of
         * queuing it behind them.
         */
        private void initActivityCallback() {
                new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                                activityCallback = new ActivityCallback(GoldPaymentActivity.this);

                                return null;
                        }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Reloads the user so the sync uses the latest ID, uuid and token. The activity is passed
         * as the sync callback, so completion lands in onSyncFinished.
         */
        private void syncUserData() {
                userDetails = db.getUserDetails();

                BackgroundSyncTask syncTask = new BackgroundSyncTask();
                syncTask.setupWithSync(this, activityCallback, db,
                        userDetails.getUserID(),
                        userDetails.getUuID(),
                        PrefsManager.getInstance(this).getUserToken(this),
                        null);
                syncTask.startSubscriptionSync(true);
        }

        /**
         * Runs after checkout success with the same "yes"/"no" split as onPurchaseResult. For any
         * other value nothing further runs and the verifying dialog stays open.
         */
        private void checkPendingPurchase() {
                if ((fromIssueActivity != null && !fromIssueActivity.equalsIgnoreCase("")) && fromIssueActivity.equalsIgnoreCase("yes")) {
                        userDetails = db.getUserDetails();
                        syncUserData();

                }else if ((fromIssueActivity != null && !fromIssueActivity.equalsIgnoreCase("")) && fromIssueActivity.equalsIgnoreCase("no")) {
                        presenter.verifyPurchase(PrefsManager.getInstance(GoldPaymentActivity.this).getUserToken(GoldPaymentActivity.this));
                }
        }

        // Prices arrive as "<symbol> <amount>"; keep the amount without thousands separators.
        private void parsePrices(){
                try {
                        // For example, "$ 1,299.00" splits on whitespace into "$" and "1,299.00",
                        // giving the amount "1299.00". A price with no whitespace or a null price
                        // throws, and the catch leaves the later amounts unset. currencySymbol is
                        // overwritten each time, so it ends with the personal price's symbol.
                        familyPriceAmount = familyPrice.split("\\s")[1];
                        familyPriceAmount = familyPriceAmount.replace(",", "");
                        currencySymbol = familyPrice.split("\\s")[0];
                        currencySymbol = currencySymbol.replace(",", "");

                        monthlyPriceAmount = monthlyPrice.split("\\s")[1];
                        monthlyPriceAmount = monthlyPriceAmount.replace(",", "");
                        currencySymbol = monthlyPrice.split("\\s")[0];
                        currencySymbol = currencySymbol.replace(",", "");

                        personalPriceAmount = personalPrice.split("\\s")[1];
                        personalPriceAmount = personalPriceAmount.replace(",", "");
                        currencySymbol = personalPrice.split("\\s")[0];
                        currencySymbol = currencySymbol.replace(",", "");

                        // yearlyPriceAmount becomes the magId recorded for GOLD_YEARLY in-app
                        // purchases. familyPriceAmount holds the offer price or the one-year
                        // price, depending on the flag used in fetchPrices.
                        yearlyPriceAmount = yearlyPrice.split("\\s")[1].replace(",", "");
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Shows the plans with the prices in the user's currency and takes the loading overlay
         * away.
         */
        private void refreshPriceViews(){
                // This runs from onPostExecute, possibly after the screen has started closing, so
                // it stops before touching the views.
                if (isFinishing()) {
                        return;
                }
                firstMonthFreeText.setText(R.string.gold_first_month_free);
                // The format strings take the raw price strings, symbol included, such as "$
                // 9.99".
                afterFreeTrialText.setText(getString(R.string.gold_after_free_trial, monthlyPrice));
                familyAccessPriceText.setText(getString(R.string.gold_family_price, familyPrice));
                personalAccessPriceText.setText(getString(R.string.gold_personal_price, personalPrice));
                parentLayout.setVisibility(View.VISIBLE);
                hideLoading();
        }


        /**
         * Requests prices for the current currency on a pool thread. An unsuccessful HTTP response
         * gives a null body. An exception also ends in null after setting defaults on the worker
         * thread. Either way onPostExecute applies the defaults again on the main thread, then
         * parses and shows them.
         */
        private void fetchPrices(){
                new BackgroundTask<Void, Void, SubscriptionPricesAndIdentifiers>() {
                        @Override
                        protected void onPreExecute() {
                                super.onPreExecute();
                        }

                        @Override
                        protected SubscriptionPricesAndIdentifiers doInBackground(Void... params) {
                                try {
                                        ApiServices api = ApiClientFactory.createDevClApi();
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("cur",currency);
                                        Call<SubscriptionPricesAndIdentifiers> call = api.getGoldPriceForSubscription(map);
                                        Response<SubscriptionPricesAndIdentifiers> response = call.execute();
                                        return response.body();
                                }catch (Exception e){
                                        e.printStackTrace();
                                        setDefaultPrices();
                                }
                                return null;
                        }

                        @Override
                        protected void onPostExecute(SubscriptionPricesAndIdentifiers subscriptionPricesAndIdentifiers) {
                                super.onPostExecute(subscriptionPricesAndIdentifiers);
                                if (subscriptionPricesAndIdentifiers != null) {
                                        // With the offer, the family card shows the family price;
                                        // without it, the one-year price.
                                        if(CommonUtils.isGoldOfferAvailable(GoldPaymentActivity.this)) {
                                                familyPrice = subscriptionPricesAndIdentifiers.getFamilyPrice();
                                        } else {
                                                familyPrice = subscriptionPricesAndIdentifiers.getOneYearPrice();
                                        }
                                        monthlyPrice = subscriptionPricesAndIdentifiers.getOneMonthPrice();
                                        personalPrice = subscriptionPricesAndIdentifiers.getPersonalPrice();
                                        yearlyPrice = subscriptionPricesAndIdentifiers.getOneYearPrice();
                                        parsePrices();
                                        refreshPriceViews();
                                } else {
                                        setDefaultPrices();
                                        parsePrices();
                                        refreshPriceViews();
                                }

                        }
                }.executeOnExecutor(BackgroundTask.threadPoolExecutor);
        }

        /**
         * The defaults are USD amounts in the same "<symbol> <amount>" form parsePrices expects.
         */
        private void setDefaultPrices() {
                // currency is reset to USD so it matches the "$" defaults below. With the offer,
                // the family default is "$ 59.99"; without it, "$ 99.99".
                currency = "USD";
                if(CommonUtils.isGoldOfferAvailable(GoldPaymentActivity.this)) {
                        familyPrice = "$ 59.99";
                } else {
                        familyPrice = "$ 99.99";
                }
                monthlyPrice = "$ 9.99";
                personalPrice = "$ 49.99";
                yearlyPrice = "$ 99.99";
        }


        /**
         * Returns early while finishing, since the fragment manager may not accept a new dialog
         * then. animateLayout becomes GONE when its short fade ends, so the progress dialog
         * carries the message.
         */
        private void showVerifying(String message) {
                if (isFinishing()) {
                        return;
                }

                goldFrameLayout.animate().alpha(1f)
                        .setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(null);

                animateLayout.animate().alpha(1f)
                        .setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                        animateLayout.setVisibility(View.GONE);
                                }
                        });
                showLoading(message);
        }


        /**
         * Empties the record that recordPurchaseData stored.
         */
        private void clearFailedPurchase() {
                PrefsManager.getInstance(this).setFailedPurchase("");
        }


        /**
         * Fades the overlay to transparent over the long animation time, then removes it from
         * layout. The progress dialog is dismissed only if it is currently added, so a second call
         * is harmless.
         */
        private void hideLoading() {
                if (isFinishing()) {
                        return;
                }
                goldFrameLayout.animate().alpha(1f)
                        .setDuration(this.getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(null);

                animateLayout.animate().alpha(0f)
                        .setDuration(this.getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                        animateLayout.setVisibility(View.GONE);
                                }
                        });
                if (progressDialog != null && progressDialog.isAdded()) {
                        progressDialog.dismiss();
                }
        }

        /**
         * Uses the same "progress" tag but is not kept in progressDialog, so hideLoading never
         * dismisses a status dialog.
         */
        private void showStatusDialog(String message) {
                ProgressDialogFragment.newInstance(message, false)
                        .show(getSupportFragmentManager(), "progress");
        }


}
