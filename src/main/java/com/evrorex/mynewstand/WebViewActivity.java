/*
 * Runs a web checkout inside a WebView and reports the outcome to the calling screen through
 * result codes. onCreate reads the purchase details from intent extras, picks a GET or POST target
 * from itemId and priceIdentifier, and loads it. The WebViewClient then watches each page start
 * for success, failure or cancel markers in the URL. For the "gold" price identifier it also saves
 * the user on success, and it unlinks a user whose isNewUser flag is "1" when the flow is left.
 * The fields filled in onCreate (userId, priceIdentifier, isNewUser, uuid, userDetails) are read
 * later by these callbacks, so onCreate must set them before any page loads.
 */
package com.evrorex.mynewstand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.utils.AnalyticsTracker;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.facebook.FacebookSdk;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.yctbooks.R;

import java.io.IOException;

import storage.DatabaseHelper;
import cz.msebera.android.httpclient.util.EncodingUtils;
import app.api.ApiClientFactory;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	WebView webView;
	private TextView progressText;
	private LinearLayout searchLinear;
	private LinearLayout titleHeader;
	private FrameLayout menuLayout;
	private FrameLayout progressLayout;
	private ProgressBar progressBar;
	private ImageView backArrow;
	private boolean paymentFailed = false;
	private String email ="";
	private UserDetails userDetails;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialise the Facebook SDK
		FacebookSdk.sdkInitialize(getApplicationContext());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity);
		// The same helper is used below to load userDetails, so the database is opened here if it
		// is not already open.
		DatabaseHelper db = new DatabaseHelper(this);
		if (!db.getDatabase().isOpen()) {
			db.open();
		}
		String screensize = getResources().getString(R.string.screen_type);
		// A screen_type resource of "1" locks the checkout to portrait; any other value lets the
		// sensor rotate it.
		if (screensize.equalsIgnoreCase("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		
		final FrameLayout searchButton = (FrameLayout) findViewById(R.id.menuButton);
		menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
		searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
		titleHeader = (LinearLayout)findViewById(R.id.titleHeader);
		progressLayout = (FrameLayout)findViewById(R.id.progressLay);
        progressBar = (ProgressBar)findViewById(R.id.webview_progressbar_Horizontal);
		backArrow = (ImageView)findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		searchLinear.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		
		progressText = (TextView)findViewById(R.id.progress_txt);
		
		
		webView = (WebView) findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUserAgentString("1");
		webView.getSettings().setBuiltInZoomControls(true);
		if(getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("email")) {
				email = getIntent().getExtras().getString("email", "");
			}
		}
		// A missing email extra leaves the field as an empty string, so the gold POST body below
		// never holds "null" for it.
		if(email==null||email.equals("")){
			email="";
		}
		
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("duration")) {
				duration = getIntent().getExtras().getString("duration", "1");
			}
		}
		// Duration defaults to "1"; only "6" changes the gold POST target further down.
		if(duration==null||duration.equals("")){
			duration="1";
		}
		
		userId = getIntent().getStringExtra("userId");
		magId = getIntent().getStringExtra("magId");
		issueId = getIntent().getStringExtra("issueId");
		String subscriptionDuration = getIntent().getStringExtra("subscDuration");
		String price = getIntent().getStringExtra("editionPrice");

		// The editionPrice extra must be present, because replace is called on it directly; for
		// example "USD 1,299" becomes "USD 1299" and splits into ["USD", "1299"], giving the
		// currency at index 0 and the amount at index 1.
		String editionPrice = price.replace(",", "");
		String[] priceParts = editionPrice.split(" ");

		this.subscription = getIntent().getStringExtra("subscription");
		this.itemId = getIntent().getStringExtra("itemId");

		String isNewstand = getIntent().getStringExtra("isNewstand");
		priceIdentifier = getIntent().getStringExtra("priceIdentifier");
		String ccCode = getIntent().getStringExtra("cc_code");

		String ref = getIntent().getStringExtra("reference");
		String dName = getIntent().getStringExtra("deviceName");
		String deviceLang = getIntent().getStringExtra("deviceLanguage");

		String localCur = getIntent().getStringExtra("local_cur");
		String localPrice = getIntent().getStringExtra("local_price");
		// If getUserDetails throws, isNewUser and uuid keep their empty defaults and userDetails
		// stays null; the exception is only logged.
		try {
            userDetails = db.getUserDetails();
            isNewUser = PrefsManager.getInstance(this).getStringWithDefault("isNewUser","0");
            uuid = PrefsManager.getInstance(this).getStringWithDefault("uuid","0");
			// The event is tracked only for a user flagged "1" as a Facebook user, using the event
			// name from the "flurry" extra and the cleaned price.
			if(userDetails.getIsFBUser().equals("1")) {
				new AnalyticsTracker(this).trackEvent(getIntent().getStringExtra("flurry"),
								editionPrice);
			}
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
		// Tapping the header closes the checkout; for a gold purchase by a new user it first
		// starts the server unlink, which runs on after finish.
		titleHeader.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				if (priceIdentifier.equals("gold")) {
					if (isNewUser != null && isNewUser.equals("1")) {
						unlinkUserOnServer();
					}
				}
				finish();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			
			// The markers are tested in order as substrings, so a URL that holds both "success"
			// and "cancel" counts as success.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String successMsg = getString(R.string.purchase_completed_successfully);
				String failureMsg = getString(R.string.purchase_failed);
				String cancelMsg = getString(R.string.purchase_cancelled);
				super.onPageStarted(view, url, favicon);
				// Gold purchases finish without the success toast, but they still save the user
				// and return code 101.
				if (url.contains("success")) {
					if(!priceIdentifier.equals("gold")) {
						Toast toast = Toast.makeText(WebViewActivity.this, successMsg, Toast.LENGTH_LONG);
						toast.show();
					}

					// The user row is written before finish so that the caller sees the updated
					// database when it handles code 101.
					saveUserToDatabase();

					Intent intent = new Intent();
					// The empty-string prefix turns a null extra into the text "null" instead of
					// leaving it null.
					intent.putExtra("subscription", "" + subscription);
					intent.putExtra("issueId", "" + issueId);
					intent.putExtra("priceIdentifier", "" + priceIdentifier);
					setResult(101, intent);
					finish();

				} else if (url.contains("failure")) {
					Toast toast = Toast.makeText(WebViewActivity.this, failureMsg, Toast.LENGTH_LONG);
					toast.show();
					// On failure the activity stays open with result -101, so the user can go on
					// in the page; the server unlink still runs.
					setResult(-101);
					paymentFailed = true;
					unlinkUserOnServer();
				} else if (url.contains("cancel")) {
					Toast toast = Toast.makeText(WebViewActivity.this, cancelMsg, Toast.LENGTH_LONG);
					toast.show();
					setResult(102);
					unlinkUserOnServer();
					finish();
				}
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
		    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
		    	builder.setMessage(R.string.notification_error_ssl_cert_invalid);
		    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
		  		final AlertDialog dialog = builder.create();
		  		dialog.show();		  		
		    }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This exact terms page opens in WebPageActivity instead of in the checkout;
				// returning true stops the WebView from loading it here.
				if(url.equalsIgnoreCase("http://www.publisher.example/terms-and-conditions")) {
					Intent i = new Intent(WebViewActivity.this,
							WebPageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("url", url);
					startActivity(i);
					return true;
				}
				else
				{
					return super.shouldOverrideUrlLoading(view, url);
				}				
			}
			  
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// Each override in this client only passes through to the default WebChromeClient
			// behaviour; only the progress callback adds work.
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			};

			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};

			public boolean onJsBeforeUnload(WebView view, String url, String message, android.webkit.JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			};

			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			};

			public boolean onJsTimeout() {
				return super.onJsTimeout();
			};

			
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);
                // The bar is reset to 0 once loading completes, so a finished page shows an empty
                // bar.
                if(newProgress==100){
                    progressBar.setProgress(0);
                }
			}
		});
		// itemId "1" is an issue or subscription purchase, "2" a book checkout and "3" the gold or
		// trial form; any other value loads nothing.
		if (itemId.equals("1")) {
			paymentUrl = "https://payment.publisher.example/android/index.php?" + 
					"user_id=" + userId + 
					"&mag_id=" + magId + 
					"&issue_id=" + issueId + 
					"&duration=" + subscriptionDuration + 
					"&price=" + priceParts[1] + 
					"&is_newstand=" + isNewstand + 
					"&currency=" + priceParts[0]+
					"&cc_code=" + ccCode +
					"&local_cur=" + localCur +
					"&local_price=" + localPrice;
			webView.loadUrl(paymentUrl);
		} else if (itemId.equals("2")) {
			// Book purchases always report subscription "0" in the success result.
			this.subscription="0";
			paymentUrl = "https://www.publisher.example/book_checkout_v4.php?" + 
					"user_id=" + userId + 
					"&book_id=" + magId + 
					"&is_newstand=" + isNewstand + 
					"&currency=" + priceParts[0] + 
					"&price=" + priceParts[1];
			
			webView.loadUrl(paymentUrl);
		}
		else if (itemId.equals("3")) {
			if(priceIdentifier.equalsIgnoreCase("gold")) {
				// The gold POST body fixes the currency, price and local price, and adds only the
				// email, user id and country code from the extras.
				postData="&email="+email+"&user_id="+userId+"&currency=USD&price=5.99&cc_code="+ccCode+"&local_cur=INR&local_price=399";

				// Only a duration of "6" posts to the paygold endpoint with "&duration=6"
				// appended; every other duration posts the plain body to guestgold.
				if(duration!=null&&duration.equals("6")) {
					paymentUrl="https://payment.publisher.example/android/paygold";
					webView.postUrl("https://payment.publisher.example/android/paygold", EncodingUtils.getBytes(postData+"&duration=6", "base64"));
				}
				else{
					paymentUrl="https://payment.publisher.example/android/guestgold";
					webView.postUrl("https://payment.publisher.example/android/guestgold", EncodingUtils.getBytes(postData, "base64"));
				}
			}
			else {
				// Non-gold item 3 loads a form whose type parameter is the price identifier, with
				// the trail flag always set to 1.
				paymentUrl = "https://services.publisher.example/services/mobile/v4/nl/braintree/payment_form.php?" +
						"user_id=" + userId +
						"&country=" + ccCode + "&type=" + priceIdentifier+"&trail=1";
				webView.loadUrl(paymentUrl);
			}
			
		}
		
	}
	/**
	 * These fields are declared after onCreate but are initialised when the object is built, so
	 * their defaults are in place before onCreate runs.
	 */
	private String postData="";
	private String userId="";
    private String uuid = "";
	String magId,issueId;
	String paymentUrl;
	String subscription;
	String itemId;
	/**
	 * priceIdentifier has no default and is compared with equals in the callbacks, so the
	 * priceIdentifier extra must be present.
	 */
	String priceIdentifier;
	private String isNewUser = "";
	private String duration = "1";

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the unlink that follows still starts
		// its background task, and any exception is only logged.
		super.onBackPressed();
        try {
            unlinkUserOnServer();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

	/**
	 * Acts only for a gold purchase with isNewUser "1". The blocking service call runs on the
	 * thread pool; when the status is "1", the stored uid, uuid, email and isNewUser preferences
	 * are reset, and an IOException is only printed, with no retry.
	 */
	private void unlinkUserOnServer() {
		if (priceIdentifier.equals("gold")) {
			if (isNewUser != null && isNewUser.equals("1")) {
				new AsyncTask<Void,Void,Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ApiServices apiServices = ApiClientFactory.createServicesApi();
						try {
							com.evrorex.mynewstand.models.Status status = apiServices.unlinkusr(uuid).execute().body();
							if (status != null && status.getStatus().equals("1")) {
								PrefsManager.getInstance(WebViewActivity.this).putString("uid", "0");
								PrefsManager.getInstance(WebViewActivity.this).putString("uuid", "0");
								PrefsManager.getInstance(WebViewActivity.this).putString("email", "");
								PrefsManager.getInstance(WebViewActivity.this).putString("isNewUser", "0");
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Acts only for gold purchases. If the stored user has a real id (not null, empty or "0"),
	 * only is_new_user is updated and the method returns. Otherwise, for example with a stored id
	 * of "0", a userId extra of "42" and isNewUser "1", a full user row is written with blank
	 * profile fields.
	 */
	private void saveUserToDatabase() {
		if (priceIdentifier.equals("gold")) {
			if (userDetails != null && userDetails.getUserID()!=null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
				ContentValues values = new ContentValues();
				values.put("is_new_user","" + isNewUser);
				DatabaseHelper db = new DatabaseHelper(this);
				if (!db.getDatabase().isOpen()) {
					db.open();
				}
				db.updateUserDetails(values);
				return;
			}
		}
        if (priceIdentifier.equals("gold")) {
            if (userId != null && !userId.equals("0")) {
                // The full row is written only for isNewUser values "0" or "1"; the empty default
                // left by a failed lookup skips the write.
                if (isNewUser != null && (isNewUser.equals("0") || isNewUser.equals("1"))) {
                    ContentValues values = new ContentValues();
                    values.put("uuid", "" + uuid);
                    values.put("user_id", "" + userId);
                    values.put("is_publisher", "0");
					values.put("lib_usr_id", "0");
                    values.put("is_fb_usr", "0");
                    values.put("usr_f_name", "");
                    values.put("usr_email", "" + email);
                    values.put("usr_img", "");
                    values.put("fb_graph_id", "");
					values.put("is_new_user","" + isNewUser);
                    DatabaseHelper db = new DatabaseHelper(this);
                    if (!db.getDatabase().isOpen()) {
                        db.open();
                    }
                    db.updateUserDetails(values);
                }
            }
        }
	}

}
