/*
 * Builds and runs a settings screen with two sections. The account section offers login, logout
 * and password change, and the about section shows the app version plus terms, privacy and licence
 * pages in an embedded WebView. It also has a store rating link and a location switch. User state
 * comes from the DatabaseHelper user row, and flags live in PrefsManager. The current mode is also
 * held in the text of the account buttons, which their click listeners compare against string
 * resources to choose an action. setAppContext must run before onCreateView, which calls
 * initPrefs, binds views, wires listeners through setupListeners and then configures the WebView.
 * Background AsyncTasks fill the profile text, log out and change the password, and the logout and
 * password tasks share one progress dialog.
 */
package app.issues;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.facebook.login.LoginManager;
import com.evrorex.mynewstand.SettingsActivity;
import com.evrorex.mynewstand.SharingActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.goldpayment.GoldPaymentActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.UserChangePassword;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.VideoPlayer;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;
import app.api.ApiClientFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment whose behaviour is driven by mContext from setAppContext rather than by the host passed
 * to lifecycle callbacks, so that context must be set before the view is created.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    private SettingsFragment settingsFragment;

    private FrameLayout settingsContainer;

    private AppCompatTextView profileNameText;

    private TextView titleText;

    private LinearLayout settingsButtonLayout;

    private LinearLayout accountButton;

    private TextView aboutButton;

    private TextView rateButton;

    private TextView changePasswordButton;

    private LinearLayout accountLayout;

    private TextView locationText;

    private SwitchCompat switchCompat;

    private LinearLayout aboutLayout;

    private TextView userStatusTxt;

    private TextView labelText;

    private LinearLayout backButton;

    private DisplayMetrics dm;

    private RelativeLayout switchLayout;

    private ImageView closeButton;

    private ImageView profileImage;

    private LinearLayout tabPanel;

    private LinearLayout tabLayout;

    private LinearLayout termsPrivacyLayout;

    private LinearLayout settingsView;

    private TextView logoutButton;

    private TextView progressText;

    /**
     * Width mode read by updateLayoutParams: "1" selects the wider ratio, and any other value,
     * including the initial empty string, selects the narrower one.
     */
    private String layoutMode = "";

    private boolean hasPendingChange = false;

    private ArrayList pendingItems = new ArrayList();

    private ArrayList cachedItems = new ArrayList();

    private DatabaseHelper db;

    private PrefsManager prefs;

    private TextView versionText;

    private String versionString;

    /**
     * Context used for dialogs, the database, preferences and intents; it is assigned only through
     * setAppContext, and SettingsWebViewClient casts it to Activity when an SSL error arrives.
     */
    private Context mContext;

    private WebView webView;

    /**
     * Bound in onCreateView to the same R.id.webview view as webView, so both fields refer to one
     * WebView instance.
     */
    private WebView myWebView;

    private String myUrl;

    private FrameLayout progressLay;

    private TextView termsButton;

    private TextView privacyButton;

    private TextView licencesButton;

    private UserDetails userDetails;

    /**
     * Filled by LogoutTask with the stored user's uuid just before the user row is blanked.
     */
    private String uuid;

    private ProgressDialog pDialog;

    /**
     * The currently open change-password dialog, kept in a field so ChangePasswordTask can dismiss
     * it after a successful update.
     */
    private Dialog d;
    /**
     * Prefix for the store listing; rateButton appends the running app's package name to it.
     */
    public String playStoreUrl = "https://play.google.com/store/apps/details?id=";

    private TextView closebtn;

    private EditText current_password, new_password, reEnter_password;

    private TextView save_password;

    private String tagText = "";

    private String emptyText = "";

    private String userAgent;

    /**
     * Package info looked up once in onCreateView; if the lookup throws, it stays null.
     */
    PackageInfo packageInfo = null;

    private Typeface hindRegular_ttf;

    private TextView failTxt;

    Fragment cg= null;

    /**
     * Every click routed through this listener forwards the view id to handleClick with position
     * 0.
     */
    @Override
    public void onClick(View v) {
        handleClick(v.getId(), 0);
    }

    private void handleClick(int id, int position) {

    }

    /**
     * Recomputes layout sizing only when tabLayout is non-null, so the call is skipped before that
     * view exists, then lets the base class finish the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (tabLayout != null) {
            updateLayoutParams();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up shared state that later steps read: the progress dialog, the opened database and the
     * preference manager. It needs mContext to be non-null and must run before db.getUserDetails
     * in onCreateView.
     */
    private void initPrefs() {
        settingsFragment = this;
        // A single indeterminate dialog that can't be cancelled by touching outside; LogoutTask
        // and ChangePasswordTask both show and dismiss this same instance, and onDestroy closes it
        // if still visible.
        pDialog = new ProgressDialog(mContext, R.style.Theme_PurchaseMessage);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setIndeterminate(true);
        pDialog.setMessage("Loading...");

        // The database is opened here, before any getUserDetails or updateUserDetails call in this
        // class.
        db = new DatabaseHelper(mContext);
        db.open();
        prefs = PrefsManager.getInstance(mContext);

        mContext.getResources();
        dm = new DisplayMetrics();

        // Clears all five change flags each time the view is built, so a flag set later, such as
        // login_logout by LogoutTask, reflects only changes made during this visit.
        prefs.setFlag("location_changed", false);
        prefs.setFlag("language_changed", false);
        prefs.setFlag("myinterest_changed", false);
        prefs.setFlag("parental_control_changed", false);
        prefs.setFlag("login_logout", false);
    }

    /**
     * updateUserStatus runs first because it writes the button texts that the two click listeners
     * below compare to decide whether to log in, log out, register or change the password.
     */
    private void setupListeners() {
        updateUserStatus();
        updateLayoutParams();
        setupNavigationListeners();

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // Text equal to the change_password resource means a user is logged in; in that
                // case the dialog opens only when a mobile or Wi-Fi connection is reported.
                if (textView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.change_password))) {
                    if (CommonUtils.isMobileOrWifiConnected(mContext)) {
                        showChangePasswordDialog("changepassword");
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                    }
                }

                // In guest mode the same button shows the register text, and a click opens the
                // login screen with request code 110, which onActivityResult uses to reload the
                // user and refresh this screen.
                if (textView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.loginPage_register))) {
                    startActivityForResult(new Intent(mContext, LoginNewActivity.class), 110);
                }
            }
        });


        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // Logout runs only with a connection; LogoutTask then clears the stored user on a
                // pool thread and refreshes the screen when it finishes.
                if (textView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.logout))) {
                    if (CommonUtils.isMobileOrWifiConnected(mContext)) {
                        new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                    }
                }

                // Guest mode sets the text to the login string upper-cased with Locale.ENGLISH,
                // and the same conversion is applied here so the comparison matches, although
                // equalsIgnoreCase already ignores case.
                if (textView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.login).toUpperCase(Locale.ENGLISH))) {
                    startActivityForResult(new Intent(mContext, LoginNewActivity.class), 110);
                }
            }
        });


        // Mirrors the location_enabled preference into the switch, treating a missing value as
        // off.
        if (prefs.getBooleanWithDefault("location_enabled", false)) {
            switchCompat.setChecked(true);
        } else {
            switchCompat.setChecked(false);
        }
    }

    /**
     * Takes no arguments; a caller still has to call setAppContext on the result before the view
     * is created.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Each listener swaps visibility among the top settings container, the account layout and the
     * about layout, and sets the header label to match. settingsButtonLayout serves as the back
     * control that returns to the top level.
     */
    private void setupNavigationListeners() {
        accountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingsContainer.setVisibility(View.GONE);
                settingsButtonLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.VISIBLE);
                labelText.setText(R.string.settings_account);
                aboutLayout.setVisibility(View.GONE);
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fills in the version text and registers the about page's link listeners on each
                // visit, which replaces the listeners set on earlier visits.
                setupAboutLinks();

                settingsContainer.setVisibility(View.GONE);
                settingsButtonLayout.setVisibility(View.VISIBLE);
                labelText.setText(R.string.about);
                myWebView.setVisibility(View.GONE);
                progressLay.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store listing for this app by appending its package name to
                // playStoreUrl and letting the system pick a handler for ACTION_VIEW.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl + mContext.getPackageName()));

                startActivity(marketIntent);
            }
        });

        // Replaces the settings list with the layout that holds the location switch.
        locationText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingsView.setVisibility(View.GONE);
                switchLayout.setVisibility(View.VISIBLE);
            }
        });

        // Returns to the top-level settings view and restores the header label.
        settingsButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingsButtonLayout.setVisibility(View.GONE);
                labelText.setText(R.string.settings);
                settingsContainer.setVisibility(View.VISIBLE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    /**
     * Builds width parameters from the display metrics in dm. For example, with widthPixels of
     * 1080, mode "1" gives 1080 / 1.1 = 981 pixels after truncation, while any other mode gives
     * 1080 / 1.4 = 771 pixels; both use top-centre gravity and a 30-pixel top margin.
     */
    private void updateLayoutParams() {
        LinearLayout.LayoutParams lp;

        if (layoutMode.equals("1")) {
            lp = new LinearLayout.LayoutParams((int) (dm.widthPixels / 1.1), LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.setMargins(0, 30, 0, 0);
        } else {
            lp = new LinearLayout.LayoutParams((int) (dm.widthPixels / 1.4), LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.setMargins(0, 30, 0, 0);
        }
    }

    /**
     * Sets the version label and wires the back, terms, privacy and licence controls of the about
     * section.
     */
    private void setupAboutLinks() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // The label is the version resource text followed by versionName. If the package
            // lookup throws NameNotFoundException, versionString keeps whatever value it held
            // before, and that value is what gets displayed.
            versionString = getResources().getString(R.string.version) + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }

        versionText.setText(versionString);

        // Leaves page view mode: restores the link list and the settings back control, then hides
        // both the back button and the WebView.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aboutLayout.setVisibility(View.VISIBLE);
                termsPrivacyLayout.setVisibility(View.VISIBLE);
                settingsButtonLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        });

        // The three page listeners follow the same steps: hide the link list, show the back button
        // and the WebView with its progress overlay, start loading the page, then install the
        // clients from setupWebViewClients.
        termsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.getSettings().setAllowFileAccess(true);
                termsPrivacyLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                settingsButtonLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressLay.setVisibility(View.VISIBLE);
                webView.loadUrl("https://www.publisher.example/ns/terms_condition.html");
                // The clients are installed after loadUrl has been called, so from then on they
                // replace the SettingsWebViewClient and VideoChromeClient set in onCreateView.
                setupWebViewClients();
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.getSettings().setAllowFileAccess(true);
                termsPrivacyLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                settingsButtonLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressLay.setVisibility(View.VISIBLE);
                webView.loadUrl("https://www.publisher.example/ns/privacy-policy.html");
                setupWebViewClients();
            }
        });

        licencesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.getSettings().setAllowFileAccess(true);
                termsPrivacyLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                settingsButtonLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressLay.setVisibility(View.VISIBLE);
                webView.loadUrl("file:///android_asset/MyNewsstand_Open_Source_Licenses.html");
                setupWebViewClients();
            }
        });
    }

    /**
     * Installs a WebViewClient that passes telephony, messaging and mail links to other apps, and
     * a WebChromeClient that drives the percentage overlay in progressLay.
     */
    private void setupWebViewClients() {
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL with one of these six scheme prefixes is sent to the system as an
                // ACTION_VIEW intent, and returning true stops the WebView from loading it.
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                } else {
                    // Other URLs are loaded in the same WebView explicitly, and the base class's
                    // return value is passed back.
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Writes the load progress as text; for example, a newProgress of 45 shows "45%". The
            // overlay reappears whenever progress is below 100 while the overlay is hidden, such
            // as when a link starts a new page, and it hides once progress reaches 100.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressText.setText(Integer.toString(newProgress) + "%");

                if (newProgress < 100 && progressLay.getVisibility() == View.GONE) {
                    progressLay.setVisibility(View.VISIBLE);
                }

                if (newProgress == 100) {
                    progressLay.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Overwrites the identity columns of the stored user with empty strings. Afterwards
     * getUserDetails yields an empty user id, which updateUserStatus treats as a guest.
     */
    private void clearUserData() {
        ContentValues updateValues = new ContentValues();

        updateValues.put("uuid", "");
        updateValues.put("user_id", "");
        updateValues.put("lib_usr_id", "");
        updateValues.put("usr_f_name", "");
        updateValues.put("usr_email", "");
        updateValues.put("usr_img", "");
        db.updateUserDetails(updateValues);
    }

    /**
     * A user id that is neither null nor empty counts as logged in. Each branch sets the status
     * label and the texts of both account buttons, which the click listeners later match, then
     * starts the matching background task to fill the profile name. It requires userDetails to be
     * loaded first.
     */
    public void updateUserStatus() {
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

            userStatusTxt.setText(getResources().getString(R.string.logged_in_as));
            logoutButton.setText(getResources().getString(R.string.logout));
            changePasswordButton.setText(getResources().getString(R.string.change_password));
            changePasswordButton.setVisibility(View.VISIBLE);
            // The empty array argument is not used by the task, which reads the userDetails field
            // directly.
            new ProfileLoadTask().execute(new UserDetails[0]);
        } else {
            userStatusTxt.setText(getResources().getString(R.string.welcome_guest));
            logoutButton.setText(getResources().getString(R.string.login).toUpperCase(Locale.ENGLISH));
            changePasswordButton.setText(getResources().getString(R.string.loginPage_register).toUpperCase(Locale.ENGLISH));
            new GuestProfileTask().execute();
        }
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView, initPrefs and
     * every task rely on mContext.
     */
    public void setAppContext(Context context) {
        mContext = context;
    }

    /**
     * Builds and shows the change-password dialog, stores it in d and wires its controls; the save
     * handler validates the input locally before starting ChangePasswordTask.
     */
    protected void showChangePasswordDialog(String type) {
        this.d = new Dialog(mContext);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.settingsscreen_setpswd);

        // The keyboard stays hidden when the dialog opens, and the transparent background lets the
        // layout's own shape show.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        d.setCanceledOnTouchOutside(true);
        //for dismissing anywhere you touch
        closebtn = (TextView) d.findViewById(R.id.closebtn);
        titleText = (TextView) d.findViewById(R.id.txtTitle);
        titleText.setText(R.string.change_Password);
        current_password = (EditText) d.findViewById(R.id.current_password);
        new_password = (EditText) d.findViewById(R.id.newSet_password);
        reEnter_password = (EditText) d.findViewById(R.id.reEnter_password);

        // The font is loaded from assets on each call to this method and applied only to the save
        // control.
        hindRegular_ttf = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "Hind-Regular.ttf");

        save_password = (TextView) d.findViewById(R.id.save_password);
        save_password.setTypeface(hindRegular_ttf);

        failTxt = (TextView) d.findViewById(R.id.failTxt);

        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });


        // Showing the dialog before attaching the save listener is fine, because clicks are
        // dispatched later on this same UI thread.
        d.show();
        save_password.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // All three fields are read at click time, so edits made after the dialog opened
                // are included.
                String currentPassword = current_password.getText().toString();
                String newPassword = new_password.getText().toString();
                String confirm_password = reEnter_password.getText().toString();


                // The stored user is read again from the database here, so the request uses the
                // current row rather than the userDetails field.
                UserDetails userd = db.getUserDetails();

                // Checks run in order: any empty field fails first, then a mismatch between the
                // new and re-entered password, and only then the first-letter rule.
                if (currentPassword.isEmpty() || newPassword.isEmpty() || confirm_password.isEmpty()) {
                    Toast.makeText(mContext, getResources().getString(R.string.please_fill_all_the_feilds), Toast.LENGTH_LONG).show();
                } else if (!newPassword.equals(confirm_password)) {
                    Toast.makeText(mContext, getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
                } else {
                    // Split into single characters; the first one must be a letter
                    String[] passpost = confirm_password.split("(?!^)");

                    if (CommonUtils.isMobileOrWifiConnected(mContext)) {


                        if (passpost[0].matches(".*[a-zA-Z]+.*")) {
                            String useridstore = userd.getUserID();

                            // Parameters are positional, and ChangePasswordTask reads them as user
                            // id, current password and new password in that order.
                            String[] confirmPassParams = {useridstore + "", currentPassword + "", confirm_password + ""};
                            new ChangePasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, confirmPassParams);
                        } else {
                            Toast.makeText(mContext, "New Password Should Be Start With Letter", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });


    }

    /**
     * Request code 0 is ignored entirely and does not reach the base class. Code 1 applies the
     * result to the location switch, and code 110, returned by the login screen, reloads the user
     * and redraws the account section.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                // Only RESULT_OK saves location_enabled as true; RESULT_CANCELED unchecks the
                // switch without changing the stored preference.
                if (resultCode == Activity.RESULT_OK) {
                    prefs.setFlag("location_enabled", true);
                    switchCompat.setChecked(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    switchCompat.setChecked(false);
                }
            } else if (requestCode == 110) {
                // The reload must come before updateUserStatus, which decides between logged-in
                // and guest from this field.
                userDetails = db.getUserDetails();
                updateUserStatus();
            }
        }
    }

    /**
     * Handles page loading for the WebView set up in onCreateView: SSL failures, links to other
     * apps and help-site links that map to screens within the app.
     */
    class SettingsWebViewClient extends WebViewClient {


        public void onPageFinished(WebView view, String url) {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            if (!((Activity) mContext).isFinishing()) {
                dialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // PDF links, market links and store or video-site URLs skip this block and are opened
            // outside the WebView by the code that follows it.
            if (!url.endsWith(".pdf") && !url.startsWith("market://") && !url.contains("play.google.com") && !url.contains("youtube.com")) {
                // mailto and itms-apps links are consumed by returning true, so nothing is loaded
                // or launched for them.
                if (url.startsWith("mailto")) {
                    return true;
                }
                if (url.startsWith("itms-apps")) {
                    return true;
                }
                // Share links from either help host open SharingActivity with the URL as the
                // intent data and the fromHelp extra set.
                if (url.contains("https://www.publisher.example/share/") || url.contains("https://apphelp.publisher.example/share/")) {
                    Intent sharingIntent = new Intent(mContext, SharingActivity.class);
                    sharingIntent.putExtra("fromHelp", true);
                    sharingIntent.setData(Uri.parse(url));
                    startActivity(sharingIntent);
                    return true;
                }

                // Each exact URL below is matched against the full string, so any extra path or
                // query text means no match.
                if (url.equals("https://apphelp.publisher.example/family_sharing")) {
                    Intent familyShareIntent = new Intent(mContext, SettingsActivity.class);
                    familyShareIntent.putExtra("displayTab", "familyShare");
                    startActivity(familyShareIntent);
                    return true;
                }
                // After starting the payment screen with request code 55, this branch has no
                // return, so control reaches return false and the WebView also loads the URL.
                if (url.equals("https://apphelp.publisher.example/magztergold")) {
                    Intent goldIntent = new Intent(mContext, GoldPaymentActivity.class);
                    goldIntent.putExtra("isFromIssueActivity", "no");
                    goldIntent.putExtra("magazineId", "");
                    goldIntent.putExtra("magazineName", "");
                    startActivityForResult(goldIntent, 55);
                }else if (url.equals("https://www.publisher.example/ ")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }else if (url.equals("https://www.publisher.example/gift-card")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }else if (url.equals("https://apphelp.publisher.example/login")) {
                    Intent loginIntent = new Intent(mContext, LoginNewActivity.class);
                    startActivityForResult(loginIntent, 111);
                    return true;
                }
                // Returning false lets the WebView load any URL that none of the rules above
                // matched.
                return false;
            }

            // Hands the URL to the system with FLAG_ACTIVITY_NEW_TASK, so the target app opens in
            // its own task.
            Uri localUri = Uri.parse(url);
            Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
            return true;
        }
    }

    /**
     * Chrome client for the WebView that handles fullscreen video requests by moving playback out
     * to the VideoPlayer activity.
     */
    private class VideoChromeClient extends WebChromeClient {


        public void onHideCustomView() {
        }


        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        // Reads the player and video URI of the platform's fullscreen video view through reflection
        // and hands playback over to VideoPlayer.
        @SuppressWarnings({"rawtypes", "unchecked", "unused"})
        public void onShowCustomView(View customView, WebChromeClient.CustomViewCallback callback) {
            try

            {
                // Looks up an internal platform class by name. If it or any field below is missing
                // on the running platform, the exception is caught further down and no player is
                // launched.
                Class surfaceViewClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
                // The field named this$0 holds a reference to the enclosing instance of that inner
                // class, which is the fullscreen view object that owns the player.
                Field outerField = surfaceViewClass.getDeclaredField("this$0");
                outerField.setAccessible(true);
                Class fullScreenClass = outerField.getType();
                Class videoViewClass = fullScreenClass.getSuperclass();
                // mPlayer and mUri are read from the superclass of that fullscreen type;
                // setAccessible is needed because they are not public.
                Field mediaPlayerField = videoViewClass.getDeclaredField("mPlayer");
                mediaPlayerField.setAccessible(true);
                Field videoUriField = outerField.getType().getSuperclass().getDeclaredField("mUri");
                videoUriField.setAccessible(true);
                int resumePosition = 0;

                // Assumes the custom view is a FrameLayout whose first child is the video surface,
                // from which the enclosing fullscreen object is read.
                Object access = outerField.get(((FrameLayout) customView).getChildAt(0));
                MediaPlayer mediaPlayer = (MediaPlayer) mediaPlayerField.get(access);
                // Chooses the position to resume from. A playing video is stopped first and its
                // position read. A paused one keeps its position unless that is 0 or equal to the
                // duration, in which case playback restarts at 0. For example, paused at 30000 ms
                // of 120000 gives 30000, while paused at 120000 gives 0.
                if ((mediaPlayer.isPlaying())) {
                    mediaPlayer.stop();
                    resumePosition = mediaPlayer.getCurrentPosition();
                } else {
                    if (!(mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) && mediaPlayer.getCurrentPosition() > 0) {
                        resumePosition = mediaPlayer.getCurrentPosition();
                    } else {
                        resumePosition = 0;
                    }
                }
                Uri uri = (Uri) videoUriField.get(access);


                Intent videoIntent = new Intent(mContext, VideoPlayer.class);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                videoIntent.putExtra("path", uri.getPath());
                // The resume position is sent under the key "duration", with source 1.
                videoIntent.putExtra("duration", resumePosition);
                videoIntent.putExtra("source", 1);
                // Request code 1 is also the code onActivityResult uses to update the location
                // switch.
                startActivityForResult(videoIntent, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the logged-in profile label on a background thread from the email in the userDetails
     * field, then sets it on the UI thread in onPostExecute.
     */
    private class ProfileLoadTask extends AsyncTask<UserDetails, String, String> {
        String profileText = "";

        Bitmap circularbitmap;


        protected String doInBackground(UserDetails... userdetails) {
            try {
                // Html.fromHtml returns a Spanned object, and concatenating it with a String
                // stores its text form in profileText.
                profileText = profileText + Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;" + "<big><pre> " + userDetails.getUsrEmail() + "</pre></big>" + "</br></b>");

                try {
                    Bitmap imgLocal = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_settings);

                    // Draws the default profile image clipped to a circle. For example, a 140 by
                    // 140 pixel source gives a circle centred at (70, 70) with radius 70, and
                    // CLAMP tiling repeats edge pixels if the shader samples outside the image.
                    circularbitmap = Bitmap.createBitmap(imgLocal.getWidth(), imgLocal.getHeight(), Bitmap.Config.ARGB_8888);
                    BitmapShader shader = new BitmapShader(imgLocal, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setShader(shader);
                    Canvas c = new Canvas(circularbitmap);
                    c.drawCircle(imgLocal.getWidth() / 2, imgLocal.getHeight() / 2, imgLocal.getWidth() / 2, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profileText;
        }


        /**
         * Runs on the UI thread through onPostExecute, which is required because it touches
         * profileNameText; it displays the profileText field rather than its argument.
         */
        protected void showProfileName(String str) {
            super.onPostExecute(str);
            try {
                profileNameText.setText(profileText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        protected void onPostExecute(String str) {
            showProfileName(str);
        }
    }

    //Guest Profile Load
    private class GuestProfileTask extends AsyncTask<Void, String, String> {
        /**
         * Circular version of the default profile image, built in doInBackground and read later in
         * showGuestName.
         */
        Bitmap circularbitmap;


        /**
         * Returns null, so onPostExecute receives null; the result is carried by the
         * circularbitmap field instead.
         */
        protected String doInBackground(Void... voids) {
            try {

                Bitmap imgLocal = BitmapFactory.decodeResource(getResources(), R.drawable.default_profile_settings);

                circularbitmap = Bitmap.createBitmap(imgLocal.getWidth(), imgLocal.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(imgLocal, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(shader);
                Canvas c = new Canvas(circularbitmap);
                c.drawCircle(imgLocal.getWidth() / 2, imgLocal.getHeight() / 2, imgLocal.getWidth() / 2, paint);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        protected void showGuestName(String str) {
            super.onPostExecute(str);
            try {

                // Wraps the circular bitmap as a drawable sized to 70 by 70 dp, converted to
                // pixels through CommonUtils.dpToPx.
                Drawable d = new BitmapDrawable(circularbitmap);
                int newHeigh = (int) CommonUtils.dpToPx(70, mContext);
                int newWidth = (int) CommonUtils.dpToPx(70, mContext);
                d.setBounds(0, 0, newHeigh, newWidth);

                String guestName = getResources().getString(R.string.guest);

                String profileText = "";
                // The guest label uses the same HTML wrapper as the logged-in label, with the
                // guest string in place of the email.
                profileText = profileText + Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;" + "<big><pre> " + guestName + "</pre></big>" + "</br></b>");
                profileNameText.setText(profileText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        protected void onPostExecute(String str) {
            showGuestName(str);
        }

    }

    /**
     * Logs the user out by clearing the stored identity in the background, then redraws the
     * account section as a guest and starts the separate app.tasks.LogoutTask.
     */
    private class LogoutTask extends AsyncTask<Void, String, Void> {

        /**
         * Signout from app
         *
         * */
        protected Void doInBackground(Void... params) {

            try {

                // Reads the stored row before clearing it, because the social-login flag and the
                // uuid are needed first.
                UserDetails userDetails = db.getUserDetails();

                // Only an IsFBUser value of exactly "1" triggers the social SDK's LoginManager
                // logout; a null or empty value skips it.
                if (userDetails.getIsFBUser() != null && !userDetails.getIsFBUser().isEmpty()) {
                    if (userDetails.getIsFBUser().equals("1")) {
                        LoginManager.getInstance().logOut();
                    }
                }

                uuid = userDetails.getUuID();

                // Called with no values, and onProgressUpdate only forwards to the base class.
                publishProgress();

                // Must run after the uuid is saved, because it blanks the uuid column along with
                // the other identity fields.
                clearUserData();

                // Records that a login-state change happened; initPrefs resets this flag each time
                // the view is built.
                prefs.setFlagValue("login_logout", true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the shared progress dialog unless it is already visible, for example when a
            // password change is still running.
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        }

        protected void onPostExecute(Void params) {
            super.onPostExecute(params);


            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Reloads the now-blank user before updateUserStatus, so the screen switches to guest
            // texts and GuestProfileTask.
            userDetails = db.getUserDetails();
            updateUserStatus();

            // Starts a separate logout task from the app.tasks package with the host activity, on
            // the thread pool.
            new app.tasks.LogoutTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Sends the password change to the server with a blocking Retrofit call on a pool thread, then
     * maps the response code to a message on the UI thread.
     */
    private class ChangePasswordTask extends AsyncTask<String, String, String> {

        /**
         * Changing password of app
         *
         * */
        protected String doInBackground(String... params) {

            ApiServices apiServices = ApiClientFactory.createServicesApi();
            String response = "";
            try {
                // params are user id, current password and new password; only the user id is
                // trimmed, so spaces in the passwords are sent as typed.
                Call<UserChangePassword> call = apiServices.getChangePwd(params[0].trim(), params[1], params[2]);
                Response<UserChangePassword> responseMsg = call.execute();
                // A missing body, for example from a non-2xx response, throws inside this try
                // block and leaves response as "", which onPostExecute handles in its final else
                // branch.
                response = responseMsg.body().getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }

        }

        protected void onPostExecute(String params) {
            super.onPostExecute(params);

            // "1" means success and closes the dialog; "-1" means the current password was wrong;
            // "-2" shows a connection failure; any other value, including "", shows the
            // password-match message and leaves the dialog open.
            if (params.equals("1")) {
                Toast.makeText(mContext, R.string.successfully_updated, Toast.LENGTH_LONG).show();
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
            } else if (params.equals("-1")) {
                Toast.makeText(mContext, getResources().getString(R.string.old_password_is_wrong), Toast.LENGTH_LONG).show();

            } else if (params.equals("-2")) {
                Toast.makeText(mContext, getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.password_match), Toast.LENGTH_LONG).show();
            }

            // The progress dialog is dismissed after every outcome, and any exception from the
            // dismissal is caught so it can't escape the UI callback.
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Order matters here. initPrefs opens the database before userDetails is read, and every view
     * is bound before setupListeners, which reads them and userDetails. The WebView is configured
     * last, after the listeners are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters come from the container the
        // fragment is later added to.
        View view = inflater.inflate(R.layout.activity_settings_new, null);

        try {
            // Any lookup failure is printed and leaves packageInfo as null.
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        initPrefs();
        settingsButtonLayout = (LinearLayout) view.findViewById(R.id.btn_settings);
        settingsContainer = (FrameLayout) view.findViewById(R.id.layout_settings);
        // Loaded before setupListeners, whose first call, updateUserStatus, reads the user id from
        // this field.
        userDetails = db.getUserDetails();
        accountButton = (LinearLayout) view.findViewById(R.id.mLinearAcc);
        aboutButton = (TextView) view.findViewById(R.id.mBtnAbout);
        locationText = (TextView) view.findViewById(R.id.locationtext);
        rateButton = (TextView) view.findViewById(R.id.rateButton);
        tabPanel = (LinearLayout) view.findViewById(R.id.tabPanel);
        accountLayout = (LinearLayout) view.findViewById(R.id.account_layout);
        aboutLayout = (LinearLayout) view.findViewById(R.id.layout_about);
        labelText = (TextView) view.findViewById(R.id.mTxtLabel);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setVisibility(View.GONE);
        profileImage = (ImageView) view.findViewById(R.id.txtProfile);
        profileNameText = (AppCompatTextView) view.findViewById(R.id.txtProfile1);
        logoutButton = (TextView) view.findViewById(R.id.btnLogout);
        changePasswordButton = (TextView) view.findViewById(R.id.changePwdBtn);
        userStatusTxt = (TextView) view.findViewById(R.id.userStatusLabel);
        myWebView = (WebView) view.findViewById(R.id.webview);
        termsPrivacyLayout = (LinearLayout) view.findViewById(R.id.terms_privacy);
        switchLayout = (RelativeLayout) view.findViewById(R.id.swicthlayout);
        switchCompat = (SwitchCompat) view.findViewById(R.id.switch_compat);
        settingsView = (LinearLayout) view.findViewById(R.id.settingview);
        versionText = (TextView) view.findViewById(R.id.txt_version);
        ImageView closeButton = (ImageView) view.findViewById(R.id.close);
        termsButton = (TextView) view.findViewById(R.id.txt_terms);
        privacyButton = (TextView) view.findViewById(R.id.txt_privacy);
        licencesButton = (TextView) view.findViewById(R.id.txt_licences);
        // Same view id as myWebView above, so both fields refer to one WebView.
        webView = (WebView) view.findViewById(R.id.webview);
        progressLay = (FrameLayout) view.findViewById(R.id.progressLay);
        backButton = (LinearLayout) view.findViewById(R.id.back);
        progressText = (TextView) view.findViewById(R.id.progress_txt);


        // All views used by the listeners and by updateUserStatus have been bound by this point.
        setupListeners();
        // A fixed user agent string that setUserAgentString applies to every page this WebView
        // loads.
        userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36";

        Boolean javascript = true;

        // These clients stay in place until one of the about links calls setupWebViewClients,
        // which replaces both.
        WebViewClient bridge = new SettingsWebViewClient();
        VideoChromeClient webChromeClient = new VideoChromeClient();
        webView.setWebViewClient(bridge);
        webView.setWebChromeClient(webChromeClient);

        // Enables JavaScript, DOM storage, databases, file and content access, and plugins, fits
        // pages to the wide viewport, and turns off caching so each page is fetched again on load.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(javascript);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        return view;
    }

    /**
     * Dismisses the shared progress dialog if a task left it showing, because a dialog still
     * attached to a destroyed window would be reported as leaked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

}
