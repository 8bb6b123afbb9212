/*
 * Shows a payment or content page in a WebView and reports the purchase outcome to the caller.
 * onCreate picks the orientation from the physical screen diagonal. Purchase extras are read only
 * when no "type" extra is given. It then loads either the issue payment URL for itemId "1" or, for
 * type "10", the unit_id extra. The WebViewClient checks each page start for success, failure or
 * cancel markers and sets result codes 101, -101 or 102, and the chrome client shows the load
 * percentage in an overlay.
 */
package com.evrorex.mynewstand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.evrorex.utils.AppLog;
import com.evrorex.yctbooks.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivityNew extends Activity {

	WebView webView;
	private TextView progressText;
	private ImageButton searchButton;
	private LinearLayout searchLinear;
	private LinearLayout titleHeader;
	private FrameLayout menuLayout;
	private FrameLayout progressLayout;
	private ImageView backArrow;

	private String subscription = "";
	private String issueId = "";
	private String itemId = "";
	private String url = "";
	private String pendingUrl="";
	private String magId = "";
	private String userId = "";
	private String subscDuration = "";
	private String editionPrice = "";
	private String isNewstand = "";
	private String priceIdentifier = "";
	private String countryCode = "";
	private String reference = "";
	private String deviceName = "";
	private String deviceLanguage = "";
	private String[] priceParts;
	private String type = "";
	private String unitId = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity_new);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Physical size is pixels divided by dots per inch; for example 1080/400 = 2.7 and
		// 1920/400 = 4.8 give a diagonal of about 5.5 inches.
		float widthInInches = metrics.widthPixels / metrics.xdpi;
		float heightInInches = metrics.heightPixels / metrics.ydpi;
		double diagonalInches = Math.sqrt(Math.pow(widthInInches, 2) + Math.pow(heightInInches, 2));
		// The diagonal is rounded before the test, so 5.5 rounds to 6 and gives portrait, and 7.4
		// still counts as 7, while 7.5 rounds to 8 and allows sensor rotation.
		if (Math.round((float) diagonalInches) <= 7.0f) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
		searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
		titleHeader = (LinearLayout)findViewById(R.id.titleHeader);
		progressLayout = (FrameLayout)findViewById(R.id.progressLay);
		backArrow = (ImageView)findViewById(R.id.backArrow);
		backArrow.setVisibility(View.VISIBLE);
		searchLinear.setVisibility(View.GONE);
		
		progressText = (TextView)findViewById(R.id.progress_txt);
		
		
		webView = (WebView) findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("1");
		webView.getSettings().setBuiltInZoomControls(true);
		
		type = getIntent().getStringExtra("type");
		unitId = getIntent().getStringExtra("unit_id");

		// With a non-empty type these extras are not read, so itemId stays "" and priceParts stays
		// null, and the issue branch below is skipped.
		if(type == null || type.equals("")){
		userId = getIntent().getStringExtra("userId");
			magId = getIntent().getStringExtra("magId");
		issueId = getIntent().getStringExtra("issueId");
		subscDuration = getIntent().getStringExtra("subscDuration");
		// The editionPrice extra must be present here; "USD 1,299" becomes ["USD", "1299"], giving
		// the currency and the amount.
		editionPrice = getIntent().getStringExtra("editionPrice").replace(",", "");
		priceParts = editionPrice.split(" ");
		subscription = getIntent().getStringExtra("subscription");
		itemId = getIntent().getStringExtra("itemId");
		isNewstand = getIntent().getStringExtra("isNewstand");
		priceIdentifier = getIntent().getStringExtra("priceIdentifier");
		countryCode = getIntent().getStringExtra("countryCode");
		reference = getIntent().getStringExtra("reference");
		deviceName = getIntent().getStringExtra("deviceName");
		deviceLanguage = getIntent().getStringExtra("deviceLanguage");
		}

		titleHeader.setOnClickListener(new OnClickListener() {
			public void onClick(View arg) {
				finish();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String successMsg = getString(R.string.purchase_completed_successfully);
				String failureMsg = getString(R.string.purchase_failed);
				String cancelMsg = getString(R.string.purchase_cancelled);
				super.onPageStarted(view, url, favicon);
				if (url.contains("success")) {
					Toast toast = Toast.makeText(WebViewActivityNew.this, successMsg,
							Toast.LENGTH_LONG);
					toast.show();
					// Only subscription values "0", "1" and "2" set a result; any other value
					// finishes with the default cancelled result. The IssueActivity intent serves
					// only as result data.
					if (subscription.equals("0")) {
						Intent i = new Intent(WebViewActivityNew.this,
								IssueActivity.class);
						i.putExtra("subscription", "" + subscription);
						setResult(101, i);
					} else if (subscription.equals("1")) {
						Intent i = new Intent(WebViewActivityNew.this,
								IssueActivity.class);
						i.putExtra("subscription", "" + subscription);
						setResult(101, i);
					} else if (subscription.equals("2")) {
						Intent i = new Intent(WebViewActivityNew.this,
								IssueActivity.class);
						i.putExtra("subscription", "" + subscription);
						i.putExtra("issueId", "" + issueId);
						setResult(101, i);
					}
					finish();

				} else if (url.contains("failure")) {
					Toast toast = Toast.makeText(WebViewActivityNew.this, failureMsg,
							Toast.LENGTH_LONG);
					toast.show();
					// Failure sets -101 but leaves the page open; only success and cancel finish
					// the activity.
					setResult(-101);

				} else if (url.contains("cancel")) {
					Toast toast = Toast.makeText(WebViewActivityNew.this, cancelMsg,
							Toast.LENGTH_LONG);
					toast.show();
					setResult(102);
					finish();
				}
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		        // SSL errors and URL overrides both go to the default WebViewClient handling.
		        super.onReceivedSslError(view, handler, error);
		    }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});

		webView.setWebChromeClient(new WebChromeClient() {
			
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressText.setText(Integer.toString(newProgress) + "%");
				// The overlay is shown again whenever a new load starts below 100 percent, and it
				// is hidden when a load reaches 100.
				if(newProgress<100 && progressLayout.getVisibility() == View.GONE){
					progressLayout.setVisibility(View.VISIBLE);
				}
				if(newProgress==100){
					progressLayout.setVisibility(View.GONE);

				}
			}
		});
			

		// The price is sent as amount and currency from the split editionPrice, so this branch
		// needs both parts present.
		if (itemId.equals("1")) {
			url = "https://payment.publisher.example/android/index.php?" +"user_id=" + userId + "&mag_id=" + magId + "&issue_id=" + issueId + "&duration=" + subscDuration + "&price=" + priceParts[1] + "&is_newstand=" + isNewstand + "&currency=" + priceParts[0];
			
			AppLog.verboseLog("url", "@@@" + url);
			webView.loadUrl(url);
		}else if(type != null && type.equals("10")){// type 10 opens the unit_id extra as the page URL
				// unit_id must be present when type is "10"; an empty value loads nothing.
				if(!type.equals("") && !unitId.equals("")){
					webView.loadUrl(unitId);
				}
			}
	}
	
}
