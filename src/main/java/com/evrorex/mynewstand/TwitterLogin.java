/*
 * Hosts a WebView OAuth login page and returns the token and verifier found in the callback URL to
 * the activity that started it. The caller must put the page to open in the "auth_url" extra. The
 * WebViewClient watches each page start and finish: a callback URL containing "denied" ends the
 * screen with no result set, any other callback URL has its query read, and the values are
 * returned as extras on the launching intent with RESULT_OK. The back key and the close button
 * both end with result code 106, and a WebChromeClient shows a percentage overlay while pages
 * load.
 */
package com.evrorex.mynewstand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvarex.evrorex.utils.AppLog;
import com.evrorex.yctbooks.R;

public class TwitterLogin extends Activity {
    private FrameLayout progressLayout;
    private TextView progressText;

    @Override
    public void onBackPressed() {

        setResult(106);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal size in inches from pixels and dpi; e.g. 1080x1920 at 420 dpi gives 2.571² +
        // 4.571² = 27.51, whose square root 5.25 rounds to 5, so portrait. A 7.4 inch screen
        // rounds to 7 (portrait) while 7.5 rounds to 8 (sensor).
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        double xy = Math.round((float) screenInches);
        // Screens of 7 inches or less are locked to portrait
        if (xy <= 7.0f) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        setContentView(R.layout.twitter_login);
        LinearLayout close = (LinearLayout) findViewById(R.id.twitter_close);
        progressLayout = (FrameLayout) findViewById(R.id.progressLay);
        progressText = (TextView) findViewById(R.id.progress_txt);
        WebView twitter_login_web_vw = (WebView) findViewById(R.id.twitterlogin);
        // The login page needs JavaScript to run its form.
        twitter_login_web_vw.getSettings().setJavaScriptEnabled(true);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(106);
                finish();
            }
        });
        twitter_login_web_vw.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A callback URL containing "denied" means the user declined; the activity ends
                // without setting a result here.
                if (url != null && (url.startsWith(LoginActivity.twitterCallbackUrl) || url.startsWith("https://www.newsstand.example")) && url.contains("denied")) {

                    finish();
                } else if (url != null && (url.startsWith(LoginActivity.twitterCallbackUrl) || url.startsWith("https://www.newsstand.example"))) {
                    if (!url.equalsIgnoreCase("")) {

                        // Only the query after "?" is read; a callback with no query is ignored
                        // and the page stays open.
                        String[] urlSplit = url.split("\\?");
                        if (urlSplit.length < 2) {
                            return;
                        }
                        // Only the first two parameters are checked, in either order; e.g.
                        // "oauth_token=abc&oauth_verifier=xyz" gives token "abc" and verifier
                        // "xyz". A name not found leaves its value empty.
                        String[] split = urlSplit[1].split("&");
                        String oauth_token = "";
                        String oauth_verifier = "";
                        if (split[0].startsWith("oauth_token")) {
                            oauth_token = split[0].split("=")[1];
                        } else if (split.length > 1 && split[1].startsWith("oauth_token")) {
                            oauth_token = split[1].split("=")[1];
                        }
                        if (split[0].startsWith("oauth_verifier")) {
                            oauth_verifier = split[0].split("=")[1];
                        } else if (split.length > 1 && split[1].startsWith("oauth_verifier")) {
                            oauth_verifier = split[1].split("=")[1];
                        }
                        // The launching intent is reused as the result, so the caller gets its own
                        // extras back along with the two new values.
                        Intent receivedIntent = getIntent();
                        receivedIntent.putExtra(LoginActivity.oauthTokenExtra, oauth_token);
                        receivedIntent.putExtra(LoginActivity.oauthVerifierExtra, oauth_verifier);
                        setResult(RESULT_OK, receivedIntent);
                        finish();
                        return;
                    }
                } else {
                    if (url.equals("https://api.twitter.com/oauth/authorize")) {


                    }
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


                // Same checks as onPageFinished, run earlier so the callback page is handled
                // before it loads.
                if (url != null && (url.startsWith(LoginActivity.twitterCallbackUrl) || url.startsWith("https://www.newsstand.example")) && url.contains("denied")) {
                    finish();
                } else if (url != null && (url.startsWith(LoginActivity.twitterCallbackUrl) || url.startsWith("https://www.newsstand.example"))) {
                    String[] split;
                    String[] urlSplit = url.split("\\?");
                    // A URL with no "?" splits into one element, so urlSplit[1] throws and the
                    // catch below returns without finishing.
                    if (urlSplit.length > 0) {
                        try {
                            split = urlSplit[1].split("&");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        String oauth_verifier;
                        String oauth_token = "";
                        oauth_verifier = "";
                        if (split[0].startsWith("oauth_token")) {
                            oauth_token = split[0].split("=")[1];
                        } else if (split.length > 1 && split[1].startsWith("oauth_token")) {
                            oauth_token = split[1].split("=")[1];
                        }
                        if (split[0].startsWith("oauth_verifier")) {
                            oauth_verifier = split[0].split("=")[1];
                        } else if (split.length > 1 && split[1].startsWith("oauth_verifier")) {
                            oauth_verifier = split[1].split("=")[1];
                        }
                        Intent receivedIntent = getIntent();
                        receivedIntent.putExtra(LoginActivity.oauthTokenExtra, oauth_token);
                        receivedIntent.putExtra(LoginActivity.oauthVerifierExtra, oauth_verifier);
                        setResult(RESULT_OK, receivedIntent);
                        AppLog.info("twit", "@@@@finishing :::::");
                        finish();
                    }

                }
            }
        });
        twitter_login_web_vw.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                progressText.setText("" + newProgress + "%");
                // The overlay is shown again for each new load that starts while it is hidden, and
                // hidden once progress reaches 100.
                if (newProgress < 100 && progressLayout.getVisibility() == View.GONE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    progressLayout.setVisibility(View.GONE);
                }
            }

        });

        Bundle extras = getIntent().getExtras();
        // The URL comes from the caller; without an "auth_url" extra nothing useful loads.
        twitter_login_web_vw.loadUrl(extras.getString("auth_url"));


    }
}
