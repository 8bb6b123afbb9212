/*
 * Builds a help screen that picks a phone or tablet layout and wires its buttons. From those
 * buttons it opens an about dialog whose terms and privacy pages load in an embedded WebView, a
 * full-screen FAQ WebView dialog, a rate dialog with an in-app feedback form, a mail composer
 * prefilled with device details, and two help pages opened in WebPageActivity with user and device
 * values in the URL path. Lifecycle callbacks share state through fields. onAttach stores the
 * context, onCreate opens the DatabaseHelper session, reads user and package data and shows a
 * loading dialog that onStart dismisses, and onCreateView sets screenType before any listener
 * reads it. Feedback typed in the rate dialog is posted from a background AsyncTask and confirmed
 * with a toast.
 */
package app.issues;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.Feedback;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.mynewstand.views.LoadingDialog;
import com.evrorex.mynewstand.views.EvrorexTextViewDaysOne;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class HelpFragment extends Fragment {

    private TextView feedbackButton,rateButton,helpButton;
    private ImageView feedbackImage,ratingImage,helpImage;
    /**
     * Opened in onCreate. The help listeners reopen it when it is closed, because they read user
     * details from it on each click.
     */
    private DatabaseHelper userSession;
    private TextView aboutButton;
    private TextView faqsButton;
    private TextView termsText, privacyText, progressText, versionText;
    private FrameLayout progressLayout;
    /**
     * Set in onAttach and cleared in onDetach. Callbacks that can run after detaching, such as the
     * feedback task's result step, test it for null before showing a toast.
     */
    private Context context;
    /**
     * The about dialog's WebView, looked up again on each terms, privacy or back click.
     * configureWebView works on this field, while showFaqDialog uses its own local WebView.
     */
    private WebView webView;
    private ImageView backButton, faqBackArrow;
    /**
     * Kept in a field so that the delayed show and the back-arrow listener in showFaqDialog both
     * reach the dialog built by the latest FAQ click.
     */
    Dialog faqDialog;

    /**
     * Filled by buildFeedbackMessage and read by launchMailIntent, so it must be rebuilt before
     * each mail intent.
     */
    String emailBody;
    String feedbackInfo = "";
    String userEmail = "";
    URL facebookPictureUrl;
    private UserDetails userDetails;
    private LoadingDialog loadingDialog;
    private Point screenSize;
    /**
     * Physical diagonal in whole inches, rounded in onCreate and used to choose the portrait
     * dialog size.
     */
    private float screenDiagonal;
    /**
     * Dialog dimensions in pixels, derived in onCreate as percentages of the screen size.
     */
    private int dialogWidth, dialogHeight;
    PackageInfo packageInfo = null;
    String versionName;
    private DisplayMetrics displayMetrics;
    private LinearLayout aboutLayout, aboutContent, loginLayout, searchLayout, titleLayout;
    UserDetails currentUser;
    private FrameLayout menuLayout;

    /**
     * Resource string read in onCreateView. "1" selects the phone layouts and URL segments, and
     * any other value selects the tablet ones. Listeners and openRateDialog read it, so they rely
     * on onCreateView having run first.
     */
    String screenType;
    /**
     * Store pages that the rating image opens directly. AppConfig.getStore() decides which one is
     * used.
     */
    public static String googlePlayUrl = "https://play.google.com/store/apps/details?id=com.example.pagewise";
    public static String amazonStoreUrl = "amzn://apps/android?asin=YOUR_AMAZON_ASIN";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so all
     * setup is left to the lifecycle callbacks.
     */
    public HelpFragment() {

    }

    /**
     * Posts msg as user feedback off the main thread. The background step builds and sends a
     * Feedback carrying the user id, device ID and token, and the result step only reports
     * success. Running on THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
     * instead of waiting behind them on the default serial executor.
     */
    private void sendFeedback(String msg) {
        new AsyncTask<Void, Void, Feedback>() {

            @Override
            protected Feedback doInBackground(Void... voids) {
                return sendFeedbackRequest(voids);
            }

            @Override
            protected void onPostExecute(Feedback feedback) {
                handleFeedbackResult(feedback);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            // Runs on the worker thread. Any exception, whether from reading user details, the
            // content resolver or the network call, is printed and returned as null, so the caller
            // sees failure only as a missing toast.
            protected Feedback sendFeedbackRequest(Void... voids) {
                Feedback feedback = null;

                try {
                    // Refreshes userDetails from the session when one exists; otherwise the value
                    // loaded in onCreate is used.
                    if (userSession != null) {
                        userDetails = userSession.getUserDetails();
                    }
                    String userId = userDetails.getUserID();
                    // ANDROID_ID is read through the host activity's content resolver and sent as
                    // the device identifier.
                    String udid = Settings.Secure.getString(getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // A null, empty or "0" id is normalised to "0"; for example, an empty id from
                    // a signed-out session is sent as "0".
                    if (userId == null || userId.equalsIgnoreCase("") || userId.equalsIgnoreCase("0")) {
                        userId = "0";

                    }

                    feedback = new Feedback();
                    feedback.setMessage(msg);
                    feedback.setUser_id(userId);
                    feedback.setUdid(udid);
                    // The token travels twice: once in the body set here and once as the first
                    // argument of the API call below.
                    feedback.setToken(PrefsManager.getInstance(context).getUserToken(context));
                    // execute() blocks until the reply arrives, which is why it runs in
                    // doInBackground. The reply's body replaces the request object, so the result
                    // step checks the server's status, not what was sent.
                    feedback = ApiClientFactory.createWebUserApi().postUserFeedback(PrefsManager.getInstance(context).getUserToken(context), feedback).execute().body();
                } catch (Exception err) {
                    err.printStackTrace();
                    return null;
                }
                return feedback;
            }

            // Runs on the main thread once the request ends. The toast appears only when the
            // fragment is still attached (context non-null) and the reply's status is "1" in any
            // case. Null replies and other statuses stay silent.
            protected void handleFeedbackResult(Feedback feedback) {
                super.onPostExecute(feedback);
                if (context != null && feedback != null && feedback.getStatus() != null &&
                        feedback.getStatus().equalsIgnoreCase("1")) {
                    Toast.makeText(context, "Feedback submitted", Toast.LENGTH_LONG).show();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * Opens a full-screen about dialog showing the app version. Its terms and privacy links swap
     * the about text for a WebView page, and a back button swaps it back. The views found here go
     * into fields because configureWebView and the listeners read them after this method returns.
     */
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.about);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        aboutLayout = (LinearLayout) dialog.findViewById(R.id.settings_aboutpop);
        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close);
        termsText = (TextView) dialog.findViewById(R.id.txt_terms);
        privacyText = (TextView) dialog.findViewById(R.id.txt_privacy);
        // The version label is a resource prefix followed by the installed versionName. If the
        // package lookup fails, the label shows whatever versionName held before, which is null on
        // the first open.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = getResources().getString(R.string.version) + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
        versionText = (TextView) dialog.findViewById(R.id.txt_version);
        versionText.setText(versionName);
        backButton = (ImageView) dialog.findViewById(R.id.back);
        aboutContent = (LinearLayout) dialog.findViewById(R.id.layout_about);
        progressLayout = (FrameLayout) dialog.findViewById(R.id.progressLay);
        progressText = (TextView) dialog.findViewById(R.id.progress_txt);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // Returns from a web page to the about text by hiding the progress overlay, the WebView
        // and the back button. The WebView is looked up again here because the field may still be
        // unset if no page was opened.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                progressLayout.setVisibility(View.GONE);
                webView = (WebView) dialog.findViewById(R.id.webview);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                aboutContent.setVisibility(View.VISIBLE);
            }
        });

        // The WebView, back button and progress overlay are made visible before the load starts,
        // so the overlay is already up before the first progress callback. configureWebView then
        // attaches the clients to the same WebView.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                webView = (WebView) dialog.findViewById(R.id.webview);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                aboutContent.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                webView.loadUrl("https://www.pagewise.example/terms-and-conditions");
                configureWebView();
            }
        });

        // Performs the same view swap as the terms link but loads the privacy page.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                webView = (WebView) dialog.findViewById(R.id.webview);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                aboutContent.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                webView.loadUrl("https://www.pagewise.example/privacy-policy");
                configureWebView();

            }
        });
    }

    /**
     * Reuses the forgot_password layout as a full-screen FAQ dialog. It hides that layout's menu,
     * login, search and logo views, shows an "FAQ" title and a back arrow, and loads the FAQ page
     * into the layout's WebView. The dialog itself is shown only after a fixed delay, so the page
     * can start loading behind the loading dialog.
     */
    private void showFaqDialog() {
        faqDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        faqDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        faqDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        faqDialog.setContentView(R.layout.forgot_password);
        faqDialog.setCanceledOnTouchOutside(true);
        menuLayout = (FrameLayout) faqDialog.findViewById(R.id.menuButton);
        menuLayout.setVisibility(View.GONE);
        faqBackArrow = (ImageView) faqDialog.findViewById(R.id.backArrow);
        faqBackArrow.setVisibility(View.VISIBLE);

        loginLayout = (LinearLayout) faqDialog.findViewById(R.id.btnLogin);
        loginLayout.setVisibility(View.GONE);
        searchLayout = (LinearLayout) faqDialog.findViewById(R.id.btnSearchButton);
        searchLayout.setVisibility(View.GONE);

        EvrorexTextViewDaysOne evrorexTextView = (EvrorexTextViewDaysOne) faqDialog.findViewById(R.id.EvrorexLogo);
        evrorexTextView.setVisibility(View.INVISIBLE);
        TextView faqHead = (TextView) faqDialog.findViewById(R.id.mTxtTitle);
        faqHead.setVisibility(View.VISIBLE);
        faqHead.setText("FAQ");
        faqHead.setTextColor(Color.parseColor("#3399FF"));

        titleLayout = (LinearLayout) faqDialog.findViewById(R.id.titleHeader);
        // This local WebView is separate from the webView field. It is final because the
        // back-arrow listener below captures it.
        final WebView webView = (WebView) faqDialog.findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The overrides only call the defaults. Setting any WebViewClient keeps link navigation
        // inside this WebView instead of handing links to an outside browser.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl("https://www.pagewise.example/help/faq");
        // Shows the loading dialog during the fixed 2000 ms wait. It is dismissed when that
        // wait ends, unless the host activity is gone.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The activity is captured now because getActivity() can return null if the fragment
        // detaches during the delay.
        final Activity host = getActivity();
        // Show the FAQ dialog after giving the page time to load
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAdded() keeps the dialog from appearing for a fragment that has already left
                // its activity.
                if (isAdded()) {
                    faqDialog.show();
                }
                if (loadingDialog != null && loadingDialog.isShowing() && host != null && !host.isDestroyed()) {
                    loadingDialog.dismiss();
                }
            }
        }, 2000);

        // Back first walks the WebView history and closes the dialog only when there is no earlier
        // page.
        faqBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (faqDialog != null && faqDialog.isShowing()) {
                        faqDialog.dismiss();
                    }
                }
            }
        });


    }

    /**
     * Attaches a listener to every view found in onCreateView, so it must run after those lookups.
     * Feedback text and image share one action. Rating and help do not: rateButton opens the rate
     * dialog while ratingImage goes straight to a store page, and helpButton and helpImage open
     * differently built help URLs.
     */
    private void setClickListeners() {
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildFeedbackMessage must fill emailBody before launchMailIntent reads it.
                buildFeedbackMessage();
                launchMailIntent("mail", "feedback@pagewise.example");
            }
        });
        feedbackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildFeedbackMessage();
                launchMailIntent("mail", "feedback@pagewise.example");
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                openRateDialog();
            }
        });

        ratingImage.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Only the exact configured value "Google" opens googlePlayUrl; any other store
                // name opens amazonStoreUrl.
                if (AppConfig.getStore().equals("Google")) {
                    Intent gotoplay = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                    startActivity(gotoplay);
                } else {
                    Intent gotoamazon = new Intent(Intent.ACTION_VIEW, Uri.parse(amazonStoreUrl));
                    startActivity(gotoamazon);
                }

            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the click with a fixed set of analytics keys before building the URL.
                HashMap<String, String> appTrackMap = new HashMap<>();
                appTrackMap.put("OS", "Android");
                appTrackMap.put("Type", "Help Page");
                appTrackMap.put("Action", "SP - Help - Manage Click");
                appTrackMap.put("Page", "Settings Page");
                CommonUtils.trackAppClick(context, appTrackMap);
                // Reopens the session if something closed it since onCreate, so that
                // getUserDetails can read from it.
                if (!userSession.getDatabase().isOpen()) {
                    userSession.open();
                }
                userDetails = userSession.getUserDetails();
                String token = PrefsManager.getInstance(context).getUserToken(context);
                // A missing or empty token is sent as "0" so that the last path segment is never
                // blank.
                if (token == null || token.isEmpty()) {
                    token = "0";
                }
                String language = PrefsManager.getInstance(context).getStringWithDefault("lang_selected", "en");
                String uuid = "0";
                // uuid stays "0" when it is null, empty or already "0".
                if (userDetails != null && userDetails.getUuID() != null && !userDetails.getUuID().equals("0") && !userDetails.getUuID().isEmpty()) {
                    uuid = userDetails.getUuID();
                }
                String storeID = "0";
                if (userDetails != null && userDetails.getStoreID() != null) {
                    storeID = userDetails.getStoreID();
                }
                // The version segment is the fixed string "14" and is not read from packageInfo.
                String version = String.valueOf(14);
                String osVersion = Build.VERSION.RELEASE;
                String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceType = "phone";
                // Follows the same rule as screenType: a screen_type of "1" means phone, and
                // anything else means tablet.
                if (!getResources().getString(R.string.screen_type).equals("1")) {
                    deviceType = "tablet";
                }
                String userId = "0";
                if (userDetails != null && userDetails.getUserID() != null) {
                    if (!userDetails.getUserID().isEmpty()) {
                        userId = userDetails.getUserID();
                    }
                }
                // Path segments in order: userId, platform, deviceType, two fixed words, language,
                // uuid, version, OS release, device ID, storeID, token. Example: an English phone
                // user whose userId, uuid, storeID and token all defaulted gets a path ending
                // 0/android/phone/normal/st/en/0/14/<release>/<device id>/0/0.
                String url = "https://apphelp.pagewise.example/helpandsupport/" + userId + "/" + "android/" + deviceType + "/" + "normal/" + "st/" + language + "/" + uuid + "/" + version + "/" + osVersion + "/" + deviceId + "/" + storeID + "/" + token;
                Intent intent = new Intent(getContext(), WebPageActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // Builds a shorter help URL by appending, in order: userId or "0", "android", "phone/0/"
        // or "tablet/0/" according to screenType, storeID, language, and uuid or "0" with no
        // trailing slash. Example: user "42" on a tablet, with store "3", language "en" and no
        // uuid, ends in 42/android/tablet/0/3/en/0.
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userSession.getDatabase().isOpen()) {
                    userSession.open();
                }
                userDetails = userSession.getUserDetails();
                String urlPath = "https://www.pagewise.example/helpnfaq/home/";
                if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                    urlPath = urlPath.concat(userDetails.getUserID() + "/");
                } else {
                    urlPath = urlPath.concat("0/");
                }
                urlPath = urlPath.concat("android/");
                if (screenType.equals("1")) {
                    urlPath = urlPath.concat("phone/0/");
                } else {
                    urlPath = urlPath.concat("tablet/0/");
                }
                urlPath = urlPath.concat(userDetails.getStoreID() + "/");
                String language = "";
                language = language + PrefsManager.getInstance(getActivity()).getStringWithDefault("lang_selected", "en");
                urlPath = urlPath.concat(language + "/");
                if (userDetails.getUuID() != null && !userDetails.getUuID().equals("")) {
                    urlPath = urlPath.concat(userDetails.getUuID());
                } else {
                    urlPath = urlPath.concat("0");
                }

                Intent intent = new Intent(getContext(), WebPageActivity.class);
                intent.putExtra("url", urlPath);
                startActivity(intent);
            }
        });


        // Shows the dialog first, then records the click.
        aboutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showAboutDialog();
                HashMap<String, String> appTrackMap = new HashMap<>();
                appTrackMap.put("OS", "Android");
                appTrackMap.put("Action", "SP - Help - About Pagewise Click");
                appTrackMap.put("Type", "Help Page");
                appTrackMap.put("Page", "Settings Page");
                CommonUtils.trackAppClick(context, appTrackMap);
            }

        });

        faqsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, String> appTrackMap = new HashMap<>();
                appTrackMap.put("OS", "Android");
                appTrackMap.put("Action", "SP - Help - FAQs Click");
                appTrackMap.put("Type", "Help Page");
                appTrackMap.put("Page", "Settings Page");
                CommonUtils.trackAppClick(context, appTrackMap);
                showFaqDialog();
            }
        });

    }

    /**
     * Attaches clients to the webView field. The WebViewClient keeps navigation inside the view,
     * and the WebChromeClient mirrors load progress into progressText and the overlay. Call it
     * only after webView has been assigned, as the terms and privacy listeners do.
     */
    private void configureWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 57, for example, shows "57%". The overlay comes back for any value
                // under 100 if it was hidden, and it hides at exactly 100.
                progressText.setText(Integer.toString(newProgress) + "%");
                if (newProgress < 100 && progressLayout.getVisibility() == View.GONE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens a mail client with a mailto URI that carries a fixed subject, emailBody as the body
     * and emailId as the recipient. If no activity can handle it, the exception from startActivity
     * is logged here and the user gets a toast instead.
     */
    private void launchMailIntent(String emailType, String emailId) {

        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
            emailIntent.setData(Uri.parse("mailto:" + "?subject=Pagewise Android Application&body=" + emailBody + "&to=" + emailId));
            startActivity(emailIntent);
        } catch (Exception e) {
            CrashReporter.logException(e);
            Toast.makeText(context, R.string.no_email_clients_found, Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }
    }

    /**
     * Tries the store app's market scheme first. If no app handles it (ActivityNotFoundException),
     * it falls back to the web listing for the same package name.
     */
    private void openMarketPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException r) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /**
     * Records the click, then builds a rate dialog with two states: a prompt with rate-now,
     * feedback and later buttons, and a feedback form that replaces the prompt. Rate-now opens the
     * store page, submit posts the typed text through sendFeedback, and the cancel and later
     * buttons only dismiss.
     */
    private void openRateDialog() {
        HashMap<String, String> appTrackMap = new HashMap<>();
        appTrackMap.put("OS", "Android");
        appTrackMap.put("Action", "SP - Help - Rate Us Click");
        appTrackMap.put("Type", "Help Page");
        appTrackMap.put("Page", "Settings Page");
        CommonUtils.trackAppClick(context, appTrackMap);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A screenType of "1" uses the phone layout; every other value uses the tablet layout.
        if (screenType.equalsIgnoreCase("1")) {
            dialog.setContentView(R.layout.rate_us_dialog);
        } else {
            dialog.setContentView(R.layout.rate_us_dialog_tab);
        }
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final RelativeLayout parentLayout = (RelativeLayout) dialog.findViewById(R.id.update_parent_layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Only tablet layouts get an explicit width: "2" takes 80% of the display width and other
        // values take 70%. For a 1200 px wide display that is 960 or 840 px. Phones keep the
        // layout's own width.
        if (!screenType.equalsIgnoreCase("1")) {
            if (screenType.equalsIgnoreCase("2")) {
                parentLayout.getLayoutParams().width = (int) (width * 0.8);
            } else {
                parentLayout.getLayoutParams().width = (int) (width * 0.7);
            }
        }


        final LinearLayout buttonLayout = (LinearLayout) dialog.findViewById(R.id.button_layout);
        final LinearLayout feedbackLayout = (LinearLayout) dialog.findViewById(R.id.feedback_layout);
        // The dialog opens in the prompt state; the feedback button switches it to the form.
        feedbackLayout.setVisibility(View.GONE);
        final TextView rateNowButton = (TextView) dialog.findViewById(R.id.btn_rate_it_now);

        final TextView feedbackButton = (TextView) dialog.findViewById(R.id.btn_send_feedback);
        final TextView ratelaterButton = (TextView) dialog.findViewById(R.id.btn_cancel);

        final Button ratecancelButton = (Button) dialog.findViewById(R.id.btn_cancel_feedback);
        final Button rateSubmitButton = (Button) dialog.findViewById(R.id.btn_submit_feedback);
        final TextView rateus_description = (TextView) dialog.findViewById(R.id.txt_rate_us_description);
        final TextView rateus_title = (TextView) dialog.findViewById(R.id.txt_rate_us_title);
        final EditText feedbackEditText = (EditText) dialog.findViewById(R.id.edt_feedback);
        feedbackEditText.requestFocus();
        dialog.show();
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketPage();
                HashMap<String, String> appTrackMap = new HashMap<>();
                appTrackMap.put("OS", "Android");
                appTrackMap.put("Action", "SP - App Rating - Rate Now");
                appTrackMap.put("Page", "Settings Page");
                CommonUtils.trackAppClick(context, appTrackMap);
                dialog.dismiss();
            }
        });
        // Hides the title, description and buttons and shows the form, so the dialog changes state
        // without opening a new window.
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rateus_description.setVisibility(View.GONE);
                rateus_title.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.VISIBLE);
                HashMap<String, String> appTrackMap = new HashMap<>();
                appTrackMap.put("OS", "Android");
                appTrackMap.put("Action", "SP - App Rating - Feedback");
                appTrackMap.put("Page", "Settings Page");
                CommonUtils.trackAppClick(context, appTrackMap);
            }
        });
        ratelaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HashMap<String, String> appTrackMap = new HashMap<>();
                appTrackMap.put("OS", "Android");
                appTrackMap.put("Action", "SP - App Rating - Dismiss");
                appTrackMap.put("Page", "Settings Page");
                CommonUtils.trackAppClick(context, appTrackMap);
                dialog.dismiss();
            }
        });
        ratecancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        rateSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a completely empty field is rejected, so text made only of spaces still
                // passes. sendFeedback receives the text as its own String, which lets the dialog
                // close at once while the task runs.
                if (!feedbackEditText.getText().toString().isEmpty()) {
                    sendFeedback(feedbackEditText.getText().toString());
                    dialog.dismiss();
                    HashMap<String, String> appTrackMap = new HashMap<>();
                    appTrackMap.put("OS", "Android");
                    appTrackMap.put("Type", "Button");
                    appTrackMap.put("Section", "App Rating - Feedback");
                    appTrackMap.put("Page", "Rating");

                    CommonUtils.trackAppClick(context, appTrackMap);

                } else {
                    Toast.makeText(context, "Please Type Something And Continue", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Stores the context before the framework call. onCreate, the listeners and the dialogs all
     * use this field.
     */
    @Override
    public void onAttach(Context context1) {
        this.context = context1;
        super.onAttach(context1);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the user database once for the fragment; the help listeners reopen it if it has
        // been closed since.
        userSession = new DatabaseHelper(context);
        if (!userSession.getDatabase().isOpen()) {
            userSession.open();
        }
        // Shown during creation and dismissed in onStart, so it covers the gap until the fragment
        // starts.
        loadingDialog = new LoadingDialog(context, false);
        loadingDialog.show();
        try {
            // Fetched once here; buildFeedbackMessage later reads versionName and versionCode from
            // it.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            CrashReporter.logException(e);
            e.printStackTrace();
        }
        userDetails = userSession.getUserDetails();

        screenSize = CommonUtils.getScreenSize(context);
        displayMetrics = ((Activity) context).getResources().getDisplayMetrics();
        // Divides pixels by dots per inch to get inches. Example: 1080×1920 px at 420 dpi gives
        // about 2.57 by 4.57 inches, a diagonal of about 5.25, which rounds to 5.
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
        screenDiagonal = Math.round((float) diagonalInches);
        // Because of rounding, a portrait screen takes the smaller 70%×60% size only when its
        // diagonal is 6.5 inches or more; otherwise it gets 80%×70%. Landscape always gets
        // 40%×50%. Example: a 1080×1920 portrait screen with diagonal 5 gets 864×1344.
        if (((Activity) context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenDiagonal > 6.0f) {
                dialogWidth = screenSize.x * 70 / 100;
                dialogHeight = screenSize.y * 60 / 100;
            } else {
                dialogWidth = screenSize.x * 80 / 100;
                dialogHeight = screenSize.y * 70 / 100;
            }
        } else {
            dialogWidth = screenSize.x * 40 / 100;
            dialogHeight = screenSize.y * 50 / 100;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Read before inflating because it chooses the layout and is also read later by the
        // listeners and the rate dialog.
        screenType = getActivity().getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            rootView = inflater.inflate(R.layout.fragment_help_mob, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_help_tab, null);
        }

        aboutButton = (TextView) rootView.findViewById(R.id.mBtnAbout);
        faqsButton = (TextView) rootView.findViewById(R.id.mBtnFaqs);
        feedbackButton = (TextView)rootView.findViewById(R.id.feedbackButton);
        rateButton = (TextView)rootView.findViewById(R.id.rateButton);
        helpButton = (TextView)rootView.findViewById(R.id.helpButton);
        feedbackImage = (ImageView)rootView.findViewById(R.id.feedbackImage);
        ratingImage = (ImageView)rootView.findViewById(R.id.ratingImage);
        helpImage = (ImageView)rootView.findViewById(R.id.helpImage);
        // Runs after every view is found, since setClickListeners dereferences each of them.
        setClickListeners();


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context lets late callbacks detect that the fragment is no longer attached.
        context = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes the loading dialog that onCreate opened.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads the current user and fills emailBody with account and device details for the feedback
     * mail. isFBUser decides what identifies the user: "0" and "1" use the email and "2" uses the
     * first name. Any other value leaves userEmail as an earlier call set it, which starts out
     * empty.
     */
    protected void buildFeedbackMessage() {

        currentUser = userSession.getUserDetails();
        String isFBUser = currentUser.getIsFBUser();
        // Both null and the literal text "null" become empty, so none of the branches below match.
        if (isFBUser == null || isFBUser.equalsIgnoreCase("null")) {
            isFBUser = "";
        }

        if (isFBUser.equals("0")) {
            feedbackInfo = "";
            // Html.fromHtml returns styled text. Adding it to a String keeps only its plain
            // characters.
            feedbackInfo = feedbackInfo + Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> " + currentUser.getUsrEmail() + "</pre></big></br></b>");
            userEmail = currentUser.getUsrEmail();
        } else if (isFBUser.equals("1")) {
            feedbackInfo = "";
            feedbackInfo = feedbackInfo + Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> " + currentUser.getUsrEmail() + "</pre></big><br /></b>");
            try {
                facebookPictureUrl = new URL("http://graph.facebook.com/" + currentUser.getFb_graphid() + "/picture?width=45&height=45");
            } catch (MalformedURLException e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
            userEmail = currentUser.getUsrEmail();
            AppLog.info("FB LOGIN", "@@@ grah id = " + currentUser.getFb_graphid());
        } else if (isFBUser.equals("2")) {
            feedbackInfo = "";
            feedbackInfo = feedbackInfo + Html.fromHtml("<b>&nbsp;&nbsp;&nbsp;<big><br /><pre> " + currentUser.getUsrFName() + "</pre></big><br /></b>");
            try {
                facebookPictureUrl = new URL("" + currentUser.getUsrImg());
            } catch (MalformedURLException e) {
                CrashReporter.logException(e);
                e.printStackTrace();
            }
            userEmail = currentUser.getUsrFName();
        }

        String emailUser = "\n User : " + userEmail;
        String manufacturerName = "\n Manufacturing Name: " + Build.MANUFACTURER;
        String modelName = "\n Model Name: " + Build.MODEL;
        String osVersion = "\n Os Version: " + Build.VERSION.RELEASE;
        String appVersion = "\n App Version Name: " + packageInfo.versionName;
        String launchCode = "\n App Version Code: " + packageInfo.versionCode;
        // The country comes from userDetails as loaded in onCreate or refreshed by later reads,
        // not from currentUser read above.
        String country = "\n Country: " + userDetails.getCountry_Code();
        emailBody = "\n\nPlease do not delete the account details below \n";
        // The language line always says English, whatever lang_selected holds.
        emailBody = emailBody + emailUser + manufacturerName + modelName + osVersion + "\n Language: English" + appVersion + launchCode + country;
    }
}
