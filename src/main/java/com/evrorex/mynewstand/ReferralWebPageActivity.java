/*
 * Shows a referral web page in a WebView whose address is built from the stored user's store ID
 * and the currency code for their country, and turns one special link on that page into a
 * one-month purchase. The purchase path makes sure a user ID exists (running a guest login on a
 * background thread if not), records a purchase type in preferences and opens
 * PaymentWebViewActivity for a result. onActivityResult then either starts PurchaseTracker
 * verification, which reports back through onPurchaseResult, or goes straight to GoldSyncTask.
 * GoldSyncTask refreshes the stored gold magazines and finishes the activity. The userDetails
 * field is shared by all these paths and is replaced by several of them, and onCreate must open
 * the database before initViews reads from it.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PaymentMethodDialog;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.SubscriptionPaymentListener;
import com.talvarex.evrorex.utils.Values;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

import app.tasks.PurchaseTracker;
import storage.DatabaseHelper;
import callbacks.ActivityCallback;

/**
 * Of the SubscriptionPaymentListener callbacks, only startGold1MonthPayment has a body; it
 * forwards the payment type to startPurchase.
 */
public class ReferralWebPageActivity extends Activity implements PurchaseTracker.PurchaseResultListener, SubscriptionPaymentListener {
	WebView webView;
	private DatabaseHelper database;
	ImageView backArrow;
	private ProgressDialog progressDialog;

	/**
	 * Applied to the WebView in initViews, so every device sends this same agent string to the
	 * page.
	 */
	private final String userAgent = "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36" + "(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
	/**
	 * Request code checked in onActivityResult for the purchase-verification branch.
	 */
	private final int purchaseRequestCode = 10001;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private final int resultOkCode = -1;

	/**
	 * Passed to PurchaseTracker and, from startTapjoyPurchase, to the payment page.
	 */
	private String priceIdentifier = ProductIds.GOLD_PRICE_IDENTIFIER;
	/**
	 * Replaced in initViews by the database's forex rows for the user's country.
	 */
	private ArrayList forexList = new ArrayList();
	public final String paymentModeKey = "PAYMENT_MODE";
	private UserDetails userDetails;
	private AppBarLayout appBar;
	/**
	 * Set by beginPurchaseTracking and cleared by handlePurchaseFailure, so one started purchase
	 * is marked failed at most once.
	 */
	private boolean purchaseInProgress = false;
	/**
	 * Compared against the result code, not the request code: a result of 101 from the payment
	 * page means payment went through.
	 */
	private final int braintreeRequestCode = 101;
	/**
	 * Request code used by openPaymentWebView and matched in onActivityResult.
	 */
	private final int paymentRequestCode = 120;

	class SpecialPurchaseWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only this exact address, ignoring case, is intercepted; every other URL loads
			// normally.
			if (url.equalsIgnoreCase("http://www.newsstand.example/mg_special_purchase")) {
				// Users with country code IN pick a payment method in the dialog; everyone else
				// starts payment type 1 directly.
				if (userDetails.getCountry_Code().equals("IN")) {
					PaymentMethodDialog paymentsDialog = new PaymentMethodDialog(ReferralWebPageActivity.this, "", "", "gold1month");
					paymentsDialog.show();
				} else {
					startPurchase(1);
				}
				// Returning true stops the WebView from loading the intercepted URL.
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

    /**
     * The argument is the payment type. A guest login runs first when the user ID is null or
     * empty, or is "0" and the type is 1. For example, ID "0" with type 1 logs in as a guest,
     * while ID "0" with type 2 skips the login and opens the payment page with "0" as the user ID.
     */
    private void startPurchase(int i) {
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("") || (userDetails.getUserID().equals("0") && i==1)) {
            new AsyncTask<Void, Void, UserDetails>() {
                @Override
                protected UserDetails doInBackground(Void... params) {
                    // Runs on the pool thread; the current country code is read before userDetails
                    // is overwritten by the login result.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    userDetails = CommonUtils.guestLogin(ReferralWebPageActivity.this, android_id,userDetails.getCountry_Code());
                    return userDetails;
                }

                @Override
                protected void onPostExecute(UserDetails userDetails) {
                    super.onPostExecute(userDetails);
                    // The parameter shadows the field, so this line puts the login result back on
                    // the field; a null result leaves the field null.
                    ReferralWebPageActivity.this.userDetails = userDetails;
                    // Only a non-empty user ID continues to the purchase; otherwise the user sees
                    // a toast and nothing else happens.
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase(""))
                        startTapjoyPurchase();
                    else
                        Toast.makeText(ReferralWebPageActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if(i==1) {
                startTapjoyPurchase();
            }
            else {
                // Types other than 1 bypass startTapjoyPurchase, so no purchase type is saved,
                // purchaseInProgress stays unchanged and the price identifier sent is empty.
                openPaymentWebView(userDetails.getUserID(), "", userDetails.getUsrEmail(), String.valueOf(i), "gold1month");
            }
        }
    }

	@Override
	public void startGold1MonthPayment(int paymentType, String userId, String priceId, String productId) {
		startPurchase(paymentType);
	}

	@Override
	public void startGoldLitePayment(int paymentType, String userId, String priceId, String productId) {

	}

	@Override
	public void startGold1YearPayment(int paymentType, String userId, String priceId, String productId) {

	}

	@Override
	public void startGoldOneYearOfferPayment(int paymentType, String userId, String priceId, String productId) {

	}

	@Override
	public void startGold1YearFamilyPayment(int paymentType, String userId, String priceId, String productId) {

	}

	@Override
	public void startMagazineSubscriptionPayment(int paymentType, String userId, String priceId, String productId,
												 String magId, boolean autoRenew) {

	}

	/**
	 * Dismisses only a showing dialog, so repeated calls do nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Reloads the user, fetches their gold magazines and replaces the local copy, then always
	 * finishes the activity with result 420, whether the sync worked or threw.
	 */
	private class GoldSyncTask extends AsyncTask<Void, Void, Void> {
		private String uuid = "", userId = "";
		String syncStatus = "";

		@Override
		protected Void doInBackground(Void... params) {
			try {
				userDetails = database.getUserDetails();
				userId = userDetails.getUserID();
				uuid = userDetails.getUuID();

				// Skips the network call for missing, empty or "0" user IDs.
				if (userId != null && !userId.equals("") && !userId.equals("0")) {
					ActivityCallback activityCallback = new ActivityCallback(ReferralWebPageActivity.this);
					String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					ArrayList magazineJsonList = activityCallback.getGoldMagazines(uuid, "0", PrefsManager.getInstance(ReferralWebPageActivity.this).getUserToken(ReferralWebPageActivity.this), deviceId);

					// A null or empty list leaves the stored magazines untouched.
					if (magazineJsonList != null && magazineJsonList.size() > 0) {
						// The old rows are cleared before the insert, so the table holds only the
						// fetched list.
						database.clearMagGold();
						database.insertGoldMagazines(uuid, magazineJsonList);

						// store the last sync timestamp in db
						ContentValues timestampSync = new ContentValues();
						// Stored in whole seconds: 1700000000123 ms becomes "1700000000".
						timestampSync.put("mag_gold_lst_ad_dt", "" + System.currentTimeMillis() / 1000L);
						database.updateUserDetails(timestampSync);
						syncStatus = "1";

					} else {
						syncStatus = "0";
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is not finishing, but setResult and
			// finish run in both cases.
			if (!isFinishing()) {
				dismissProgress();
			}
			setResult(420, new Intent());
			finish();
		}
	}

	/**
	 * "1" means the purchase was verified; "-2" is treated as a server failure and any other value
	 * as an internet failure. Both failure branches reset the purchase flag, show a toast, replace
	 * userDetails with the result of clearUserSession and dismiss the progress dialog.
	 */
	@Override
	public void onPurchaseResult(String responseData, String countryCode) {
		if (isFinishing()) {
			return;
		}

		// On success the progress dialog stays up until GoldSyncTask dismisses it.
		if (responseData.equalsIgnoreCase("1")) {
			clearPurchaseType(countryCode);
			new GoldSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (responseData.equalsIgnoreCase("-2")) {
			handlePurchaseFailure("Server failure", countryCode);
			Toast.makeText(ReferralWebPageActivity.this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
			userDetails = CommonUtils.clearUserSession(ReferralWebPageActivity.this);
			dismissProgress();
		} else {
			handlePurchaseFailure("Internet failure", countryCode);
			Toast.makeText(ReferralWebPageActivity.this, getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_LONG).show();
			userDetails = CommonUtils.clearUserSession(ReferralWebPageActivity.this);

			dismissProgress();
		}
	}

	private void logEvent(String type, String rawResponse, String method) {
	}

	private void handlePurchaseFailure(String failureLabel, String countryCode) {
		// Returns early unless a purchase was started, then clears the flag so a second failure
		// report is ignored.
		if (!purchaseInProgress)
			return;
		purchaseInProgress = false;
		PrefsManager prefs = PrefsManager.getInstance(this);
		userDetails.getUserID();
		prefs.getStringWithDefault("purchase_type", "");
	}

    private void beginPurchaseTracking() {
        purchaseInProgress = true;
        PrefsManager prefs = PrefsManager.getInstance(this);
        String requestId = prefs.getStringWithDefault("purchase_type", "");
    }

    private void clearPurchaseType(String countryCode) {
        PrefsManager prefs = PrefsManager.getInstance(this);
        String previousType = prefs.getStringWithDefault("purchase_type", "");
    }

    SharedPreferences preferences;

    public void initViews() {
        // Order matters: loadUserDetails must run before the forex lookup and the URL, because
        // both read userDetails.
        preferences = getApplicationContext().getSharedPreferences("referral", MODE_PRIVATE);
		progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
        appBar = findViewById(R.id.appBarLayout);
		webView = (WebView) findViewById(R.id.referral_webpage);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// -1 is WebSettings.LOAD_DEFAULT.
		webView.getSettings().setCacheMode(-1);
		webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setUserAgentString(userAgent);
		backArrow = (ImageView) findViewById(R.id.referral_backarrow);
		// The currency comes from the first forex row for the country, and falls back to USD when
		// there are none, so the address ends in "/<storeID>/USD" in that case.
		String partCode = "USD";
		loadUserDetails();
		forexList.clear();
		forexList = database.getForexList(userDetails.getCountry_Code());
		if (forexList.size() == 0) {
			partCode = "USD";
		} else {
			Forex forex = (Forex) forexList.get(0);
			partCode = forex.getCurrencyCode();
		}

		String storeID = userDetails.getStoreID();
		webView.loadUrl("https://www.newsstand.example/mgnew/adnetwork_mobile/" + storeID + "/" + partCode);
		setStatusBarColor(R.color.articleStatusColor);

		backArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		webView.setWebViewClient(new SpecialPurchaseWebViewClient());

	}

	/**
	 * Replaces the shared field with the database row and returns it.
	 */
	public UserDetails loadUserDetails() {
		userDetails = database.getUserDetails();
		return userDetails;
	}

	/**
	 * The subscription argument is sent as the "paymentType" extra, while the "subscription" extra
	 * is always "2". The result returns to onActivityResult under paymentRequestCode.
	 */
	private void openPaymentWebView(String userId, String priceId, String email, String subscription, String productId) {
		PrefsManager.getInstance(this).putString(paymentModeKey, "Brain Tree");
		Intent intent = new Intent(ReferralWebPageActivity.this, PaymentWebViewActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("magId", productId);
		intent.putExtra("issueId", "0");
		intent.putExtra("subscDuration", "");
		intent.putExtra("editionPrice", "");
		intent.putExtra("subscription", "2");
		intent.putExtra("itemId", "3");
		intent.putExtra("isNewstand", "0");
		intent.putExtra("priceIdentifier", priceId);
		intent.putExtra("cc_code", userDetails.getCountry_Code());
		intent.putExtra("email", email);
		intent.putExtra("duration", "2");
		intent.putExtra("flurry", "MD_SubsPop_Gold");
		intent.putExtra("paymentType", subscription);
		startActivityForResult(intent, paymentRequestCode);
	}

    private void initAnalytics() {
		Values.getInstance().refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the purchase data and account extras, shows the verifying dialog, then constructs
		// PurchaseTracker with this activity, which implements its result listener.
		if (purchaseRequestCode == requestCode) {
			if (resultOkCode == resultCode) {
				String response = data.getStringExtra("INAPP_PURCHASE_DATA");
				String cc = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
				showProgressDialog(getString(R.string.verfying_your_purchase));
				FirebaseCrashlytics.getInstance().setCustomKey("countryCode", userDetails.getCountry_Code());
				new PurchaseTracker(ReferralWebPageActivity.this, userDetails.getUserID(), priceIdentifier, response, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "1", "", userDetails.getCountry_Code(), cc);
				logEvent("Gold TapJoy", response, getResources().getString(R.string.flurry_payment_mode_google));
			}
		} else if (requestCode == paymentRequestCode && resultCode == braintreeRequestCode) {
            clearPurchaseType("Braintree: " + userDetails.getUserID());
            logEvent(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
			new GoldSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_webpage);
		database = new DatabaseHelper(this);
		// The database has to be open before initViews, which reads the user and forex rows from
		// it.
		if (!database.getDatabase().isOpen()) {
			database.open();
		}
		initViews();
		initAnalytics();
	}

	/**
	 * The referral month by card: the checkout page opens for the signed-in (or guest) user and
	 * its outcome returns to onActivityResult under paymentRequestCode.
	 */
	private void startTapjoyPurchase() {
		// Stored under "purchase_type", the same preference key that handlePurchaseFailure and
		// clearPurchaseType read.
		savePurchaseType("RefferalTapjoy");
        beginPurchaseTracking();
		openPaymentWebView(userDetails.getUserID(), priceIdentifier, userDetails.getUsrEmail(), "1", "gold1month");
	}

    private void savePurchaseType(String purchaseType) {
        PrefsManager.getInstance(this).putString("purchase_type", purchaseType);
    }

    private void setStatusBarColor(int color) {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(color));

        // Null-checked because findViewById returns null when the id is not in the layout.
        if (appBar != null) {
            appBar.setBackgroundColor(getResources().getColor(color));
        }
    }

    private void showProgressDialog(String message) {
		// A dialog that is already showing keeps its current message.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(message);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
	}
}
