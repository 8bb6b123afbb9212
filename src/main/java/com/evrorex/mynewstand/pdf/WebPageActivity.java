/*
 * Loads the url extra once in onCreate with JavaScript enabled. Back first walks the page history
 * and closes the screen only when no earlier page is left.
 */
package com.evrorex.mynewstand.pdf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

/**
 * Shows the page at "url" in the app. Opened from a push message ("isPush" "1"), it marks the
 * message "uniqId" read and leads back to the app's start when closed.
 */
public class WebPageActivity extends AppCompatActivity {
    private WebView webView;
    private boolean fromPush;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        fromPush = "1".equals(getIntent().getStringExtra("isPush"));
        String uniqId = getIntent().getStringExtra("uniqId");
        // Only a non-empty uniqId marks a notification read, and it does so whether or not isPush
        // is "1".
        if (uniqId != null && !uniqId.isEmpty()) {
            DatabaseHelper database = new DatabaseHelper(this);
            database.open();
            database.markNotificationRead(uniqId);
        }
        webView = findViewById(R.id.web_page_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // isTaskRoot is true when no other screen of the app lies beneath this one, so the launch
        // intent reopens the app before this screen finishes.
        if (fromPush && isTaskRoot()) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        super.onBackPressed();
    }
}
