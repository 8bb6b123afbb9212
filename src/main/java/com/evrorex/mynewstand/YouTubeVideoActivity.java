/*
 * Plays a video full screen by embedding its id in an iframe page loaded into a WebView. The "url"
 * extra is taken as the id and appended to the embed path. The WebView is paused and resumed with
 * the activity, and leaving by back blanks the page.
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.yctbooks.R;

import java.lang.reflect.InvocationTargetException;

public class YouTubeVideoActivity extends AppCompatActivity {

	private WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_you_tube_video);

		webView = (WebView) findViewById(R.id.web);
		webView.setWebChromeClient(new WebChromeClient());

		loadVideoPage();
	}

	@SuppressWarnings("deprecation")
	private void loadVideoPage() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		String url = getIntent().getStringExtra("url");

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		String vdo_url = "https://www.youtube.com/embed/" + url + "?version=3&f=videos";
		String url_str = "";

		url_str = url_str + "<html><body>";

		String url_str1 = "<iframe width=\"" + "100%" + "\" height=\"" + "95%" + "\" src=\"" +vdo_url+"\" frameborder=\"0\" allowfullscreen></iframe>";

		url_str = url_str + url_str1;
		url_str = url_str + "</body></html>";

		webView.loadData(url_str, "text/html", null);
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Replacing the page with a blank one stops the embedded player before the activity
		// closes.
		webView.loadUrl("about:blank");
		this.finish();
	}

	public void onPause() {
		super.onPause();

		// WebView.onPause is called through reflection, and every lookup or invocation exception
		// is ignored, so a failure there leaves the page running while paused.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(webView, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
		} catch (NoSuchMethodException nsme) {
		} catch (InvocationTargetException ite) {
		} catch (IllegalAccessException iae) {
		}
	}

	public void onResume() {
		super.onResume();
		webView.onResume();
	}
}
