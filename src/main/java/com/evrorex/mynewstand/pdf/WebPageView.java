package com.evrorex.mynewstand.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrorex.mynewstand.models.Interactive;

/**
 * A web page between the pages: an interactive ad's index.html from its unpacked zip, a
 * link, or a script. setPage("0", ...) leaves the page blank.
 */
public class WebPageView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public WebPageView(Context context, ViewGroup parent) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient());
    }

    public void clearPage() {
        stopLoading();
        clearHistory();
    }

    public void setPage(String url, Interactive interactive) {
        loadUrl("0".equals(url) ? "about:blank" : url);
    }

    /** Stops what the page does, so a page turned away from plays nothing. */
    public void releasePage() {
        stopLoading();
        loadUrl("about:blank");
    }

    public void runScript(String script) {
        evaluateJavascript(script, null);
    }
}
