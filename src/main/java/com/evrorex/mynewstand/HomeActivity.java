/*
 * Runs the app's main screen. A bottom bar swaps home, collection and settings fragments into one
 * container, and a drawer lists saved-content entries and store categories. The activity also
 * answers callbacks from its fragments, banners, payment presenter, purchase tracker and location
 * clients. onCreate opens the database, loads the user and rates, builds the side menu, shows home
 * and then wires the bottom bar, in that order, because each step reads what the one before it
 * set. The fragment fields and selectedMenuId are shared state: each tab method sets
 * selectedMenuId and nulls the fragment fields it displaced, so later refreshes reach only the
 * fragment on screen. onActivityResult routes the request and result codes of child screens to
 * refreshes, payment processing or navigation, and onStart and onStop pair the receiver
 * registration with the client connections.
 */
package com.evrorex.mynewstand;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.ProductIds;
import com.talvarex.evrorex.utils.ToolbarStyler;
import com.talvarex.evrorex.utils.Values;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrorex.mynewstand.fragment.HomeFragmentNew;
import com.evrorex.mynewstand.fragment.MyCollectionFragmentNew;
import com.evrorex.mynewstand.geofencing.fragment.GeoFenceDialog;
import com.evrorex.mynewstand.geofencing.fragment.SmartReadingDialogFragment;
import com.evrorex.mynewstand.geofencing.fragment.SmartZoneMapFragment;
import com.evrorex.mynewstand.geofencing.mylocation.GeoModel;
import com.evrorex.mynewstand.goldpayment.GoldPaymentActivity;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.OnMyDevice;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.mynewstand.search.SearchNewActivity;
import com.evrorex.mynewstand.task.CheckSyncTask;
import com.evrorex.mynewstand.task.ForexTask;
import com.evrorex.mynewstand.views.BannerViewNewCustom;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.GoldMarker;
import com.evrorex.yctbooks.R;

import app.adapters.HomeSectionAdapter;
import callbacks.ActivityCallback;
import storage.DatabaseHelper;
import app.issues.ArticlesFragment;
import app.issues.CollectionFragment;
import app.issues.NewsFragment2;
import app.issues.SettingsFragment;
import app.issues.VodafoneGoldFragment;
import panels.SlidingPanel;
import app.tasks.GeoFenceLoader;
import app.tasks.MagazineRelatedLoader;
import app.tasks.PurchaseTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The long list of listener interfaces makes this activity the callback target of its fragments,
 * dialogs, banner view, loaders, payment presenter and the Play services clients, so those
 * components talk back through the methods below rather than through references of their own.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener,
        BannerViewNewCustom.BannerCustomPageListener, GoldLoadCallback, GoldMarker, CollectionFragment.CollectionListener,
        GoldPaymentPresenter.PaymentCallback, PurchaseTracker.PurchaseResultListener,
        VodafoneGoldFragment.VodafoneGoldListener, GeoFenceDialog.GeoFenceDialogListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        SmartReadingDialogFragment.SmartReadingListener, SmartZoneMapFragment.NavigationListener, SlidingPanel.PanelSlideListener,
        DrawerLayout.DrawerListener,
        ArticlesFragment.HamburgerListener, HomeFragmentNew.HomeNavigationListener,
        HomeSectionAdapter.HomeListener, MagazineRelatedLoader.RelatedCallback, ForexTask.ForexCallback {

    /**
     * Static, so the time of the last back press outlives any one instance of the screen. It
     * starts at 0, so the first back press on home always shows the exit hint.
     */
    private static long lastBackPressTime;
    public static String noneValue = "0";
    /**
     * Request code for the search screen. openSearch and openSearchWithOptions start it, and the
     * search branch of onActivityResult matches on it to refresh home sections.
     */
    public static int searchRequestCode = 104;
    public final String paymentModeKey = "PAYMENT_MODE";
    private final int fortumoRequestCode = 311;
    private final int paymentFailedCode = 312;
    private final int goldDialogCode = 126;
    private final int locationResultCode = 127;
    private final int passcodeRequestCode = 128;
    private final int geofenceRequestCode = 129;
    boolean hasPendingSync = false;
    boolean hasLoadedHome = false;
    boolean isLoadingBanner = false;
    /**
     * Loaded from the database in onCreate before setupSideMenu. Each category's list index
     * becomes its side-menu item id, so onMenuItemClick can map an id straight back to an element.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private int pageRequestCode = 150;
    private ArrayList<Forex> forexList = new ArrayList<>();
    private String pendingTitle = "";
    private String pendingSubtitle = "";
    private String pendingPage = "";
    private String viewMode = "1";
    private ArrayList priceList = new ArrayList<>();
    private int selectedPosition = -1;
    /**
     * Passed as an extra to the category detail screen from onMenuItemClick.
     */
    private ArrayList campaignList = new ArrayList<>();
    private ArrayList magazineList = new ArrayList<>();
    private String lastSearchQuery = "";
    private boolean isGeoFenceEnabled = false;
    private LocationManager locationManager = null;
    private Location lastLocation = null;
    /**
     * Declared here, though the launch count that is actually kept lives in PrefsManager and is
     * bumped by incrementAppLaunchCount.
     */
    private int appLaunchCount = 0;

    private Context context;
    private String paymentToken;

    private VodafoneGoldFragment vodafoneDialog;
    private String referrer;
    /**
     * Set only by updateGoldStatus: gold for subscription type "1", lite for type "2", and both
     * false when signed out.
     */
    private boolean isGoldUser;
    private boolean isGoldLiteUser;

    ImageLoader analyticsHelper;

    private final int inAppRequestCode = 10001;
    private double latitude;
    private double longitude;
    /**
     * The parent frame found in onCreate. updateGoldStatus does nothing while it is null, so gold
     * status is only computed after setContentView has run.
     */
    private View rootView;
    /**
     * Created in loadUserData with the shared progress dialog. The purchase callbacks and the
     * payment result codes in onActivityResult hand it the pending purchase token.
     */
    private GoldPaymentPresenter paymentManager;
    /**
     * Read by the in-app billing branch of onActivityResult to choose the payment type and gold
     * type of the completed purchase.
     */
    private String purchaseSku;

    private final int noResultCode = -1;
    private final int braintreeResultCode = 101;
    private boolean purchasePending = false;
    /**
     * Assigned on a pool thread by initContentLoader, so there is no ordering guarantee between
     * that write and loadUserData, which passes the field to the payment presenter.
     */
    private ActivityCallback activityCallback;
    private DatabaseHelper databaseHelper;
    private UserDetails userDetails;
    private final int braintreeRequestCode = 120;
    private final int braintreeCancelCode = 102;
    private Values appValues;

    private BottomNavigationView bottomNavigation;
    private boolean showNewspaperTab = false;
    /**
     * The tab the container currently shows, or 0. The bottom bar listener skips a rebuild when
     * the tapped item equals it, so resetSelectedMenuId followed by performClick is the way to
     * force a tab to be rebuilt.
     */
    private int selectedMenuId = 0;

    private AppBarLayout appBar;
    private HomeFragmentNew homeFragment;
    private FrameLayout mainLayout;
    private SettingsFragment settingsFragment;
    private MyCollectionFragmentNew myCollectionFragment;
    private NewsFragment2 bannerFragment;
    private ArticlesFragment articleFragment;
    private SlidingPanel overlayFragment;
    private SmartZoneMapFragment geoFenceFragment;
    private GoogleApiClient locationClient;
    private DisplayMetrics displayMetrics;
    private String screenType;
    private IntentFilter pushReceiverFilter;
    /**
     * Registered in onStart with pushReceiverFilter and unregistered in onStop, so it only
     * receives while the screen is started.
     */
    private PushBroadcastReceiver pushReceiver = new PushBroadcastReceiver();
    /**
     * Taken from the first stored rate for the user's country, or "USD" with rate "1" when none is
     * stored (see loadUserData).
     */
    private String currencyCode;
    private String currencyRate;
    private GoogleApiClient appIndexClient;
    /**
     * Created in loadUserData and shared with the payment presenter and with the result-116 task
     * in onActivityResult.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Clears the tab marker so the home click below rebuilds home, and brings the bottom bar
        // back in case it was slid away.
        resetSelectedMenuId();
        onLoadFinished();
        // Back from any other tab returns to home instead of leaving.
        if (bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
        } else {
            // Leaves only on a second press within 2000 ms. Example: a press at t=10000 stores
            // 10000 and shows the hint; a press at t=11500 gives 10000+2000 > 11500, so the
            // activity closes; a press at t=12500 instead shows the hint again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                showSnackbar(getResources().getString(R.string.press_onceagain_exit));
            }
            // Updated on every home back press, so each press restarts the two-second window.
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    private void showSnackbar(String msg) {
        // Anchored to the parent frame so it sits above the screen content. The empty-string
        // prefix turns a null message into the text "null" instead of throwing.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentFrameLayout), "" + msg, Snackbar.LENGTH_LONG);
        // Restyles the snackbar's own text view, found by its resource id, to fill vertically in
        // yellow.
        TextView textView = (TextView) snackbar.getView().findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(Gravity.FILL_VERTICAL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();

    }

    public void onClicked(View v) {
        Rect rect = new Rect();
        rect.exactCenterX();
        rect.exactCenterY();
    }

    @Override
    public void onConnected(Bundle arg0) {
        boolean geoFenceEnabled = AppConfig.enabled;
        if (getIntent().hasExtra("isGeoFence")) {
            if (getIntent().getBooleanExtra("isGeoFence", false)) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps_enabled) {
                    updateLastLocation();
                } else {
                    requestLocationSettings();
                }
            }
        }

    }

    private void requestLocationSettings() {
        // Uses a separate short-lived client for the settings check; the callback disconnects it
        // before acting on the status.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High accuracy, with a 10 s interval and a 5 s fastest interval. These values are what
        // the settings check compares the device's current location settings against.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks the check to always offer the enable dialog when the settings fall short.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                mGoogleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("@@@@", "All location settings are satisfied.");
                        break;
                    // Only this status can be fixed in place. Request code 1007 brings the user's
                    // answer back to onActivityResult, where RESULT_OK calls updateLastLocation.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(HomeActivity.this, 1007);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    private void onDestroyCleanup() {
    }

    private void applyScreenMargins() {
        if (screenType.equalsIgnoreCase("3")) {
            LinearLayout.LayoutParams settingParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dimen = (int) CommonUtils.dpToPx(20, this);
            settingParam.setMargins(dimen, 0, dimen, dimen);
        }
    }

    private void trackPurchase(String name, String productId, String paymentMode) {

    }

    private void clearPendingPurchase(String paymentType, String productId) {
        // Acts at most once per pending purchase: it returns unless the flag is set and clears the
        // flag at once, so repeated failure callbacks do nothing more.
        if (!purchasePending)
            return;
        purchasePending = false;
        PrefsManager prefsManager = PrefsManager.getInstance(this);
        userDetails.getUserID();
        prefsManager.getString("purchase_type", "");
    }

    private void resetPurchaseType(String productId) {
        PrefsManager.getInstance(this).getString("purchase_type", "");
    }

    private void updateLastLocation() {
        // Clears the tab marker first, like the other handlers that may lead to a tab rebuild.
        resetSelectedMenuId();
        // Returns unless at least one of fine or coarse location is granted. The fused provider
        // call below needs one of them.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        // The fused provider's last known fix. It can be null when the device has no recent fix,
        // and then nothing below runs.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
            double val = lastLocation.getAltitude();
            // Stores the coordinates, then builds a loader for an "Arrival" event at this location
            // whose callback receives the geofence result.
            new GeoFenceLoader(context, lastLocation, "Arrival") {

                @Override
                public void onGeoResult(GeoModel size) {
                    if (size != null) {
                        size.getData().size();
                    }

                }

            };
        }
    }

    private void initContentLoader() {
        // Builds the ActivityCallback off the main thread. The field is written some time after
        // this method returns.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                activityCallback = new ActivityCallback(HomeActivity.this);
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initValues() {
        // Reuses the singleton once fetched and reloads its values on every call.
        if (appValues == null) {
            appValues = Values.getInstance();
        }
        appValues.load();
    }

    private void hideBottomNavigation() {
        // Slides the bar down by its own height over 300 ms and only then marks it GONE, so the
        // slide stays visible before the space is freed.
        bottomNavigation.animate()
                .translationY(bottomNavigation.getHeight())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bottomNavigation.setVisibility(View.GONE);
                    }
                });
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every tab uses the same container, so only one fragment is shown at a time. A freshly
        // built fragment has no tag yet, so the tag passed here is the fragment's current one.
        transaction.replace(R.id.activity_main_new_layout, fragment, fragment.getTag());
        // Allows the commit after the state has been saved, for example when called from
        // onActivityResult, instead of throwing. The cost is that this change can be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void showMyCollections(boolean isBookMark) {
        // A finishing activity must not start fragment transactions.
        if (isFinishing())
            return;

        setStatusBarColor(R.color.status_bar_color);
        selectedMenuId = R.id.navigation_my_collections;
        myCollectionFragment = MyCollectionFragmentNew.newInstance();
        Bundle bundle = new Bundle();
        // Tells the collection fragment whether to open on bookmarks. onBookmarksClick uses a
        // preference flag for the same purpose instead.
        bundle.putBoolean("bookmarks", isBookMark);

        myCollectionFragment.setArguments(bundle);
        replaceFragment(myCollectionFragment);
        // Drops the other tabs' fragments so callbacks such as refreshHomeFragment skip them while
        // collections is on screen.
        settingsFragment = null;
        homeFragment = null;
        articleFragment = null;
        overlayFragment = null;
        bannerFragment = null;
    }

    /**
     * Home is shown as a HomeFragmentNew held in homeFragment, which the home refreshes reach.
     */
    private void showHomeTab() {
        // Skipped once the activity is finishing, for the same reason as the other tab methods.
        if (isFinishing())
            return;

        selectedMenuId = R.id.navigation_home;
        // A new fragment every time, so a forced rebuild through performClick reloads all home
        // sections.
        homeFragment = new HomeFragmentNew();
        setStatusBarColor(R.color.status_bar_color);
        replaceFragment(homeFragment);
        articleFragment = null;
        overlayFragment = null;
        bannerFragment = null;
        myCollectionFragment = null;
        settingsFragment = null;
    }

    private void showSettings() {
        if (isFinishing())
            return;

        setStatusBarColor(R.color.status_bar_color);
        selectedMenuId = R.id.navigation_settings;
        settingsFragment = SettingsFragment.newInstance();
        // The settings fragment is given this activity as its context before it is committed.
        settingsFragment.setAppContext(this);
        replaceFragment(settingsFragment);
        // Unlike the other tab methods, this leaves articleFragment and bannerFragment as they
        // were.
        homeFragment = null;
        overlayFragment = null;
        myCollectionFragment = null;
    }


    private void resetSelectedMenuId() {
        // Setting 0 matches no menu id, so the next performClick on any bottom item rebuilds that
        // tab.
        selectedMenuId = 0;
    }

    private void loadUserData() {
        appValues = Values.getInstance();

        // Both first-run flags are cleared once the home screen has loaded.
        PrefsManager.getInstance(this).putBoolean("APP_FIRST_TIME", false);

        PrefsManager.getInstance(this).putBoolean("APP_FIRST_TIME_V6", false);
        // Needs databaseHelper to be open already; onCreate opens it before calling this.
        refreshUserDetails();
        // The values singleton is loaded only for the Google store build and only when Play
        // services is available.
        if (AppConfig.getStore().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            initValues();
        }

        // Attaches the current user to crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("UserDetails", userDetails.toString());

        forexList = databaseHelper.getForexList(userDetails.getCountry_Code());

        // With no stored rate for the user's country, prices fall back to USD at rate "1";
        // otherwise the first stored rate wins.
        if (forexList.size() == 0) {
            currencyCode = "USD";
            currencyRate = "1";
        } else {
            currencyCode = forexList.get(0).getCurrencyCode();
            currencyRate = forexList.get(0).getDcr();
        }
        // Refreshes the stored rates once a day for the issue prices.
        new ForexTask(this, databaseHelper);
        // The account check: a refreshed sign-in token is stored, a signed-out one cleared.
        new CheckSyncTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

        // The same dialog is shared with the payment presenter below and with the result-116 task
        // in onActivityResult.
        progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);

        // Empties the old list object before the field is pointed at a fresh database list.
        magazineList.clear();
        magazineList = databaseHelper.getMagazines("");
        paymentManager = new GoldPaymentPresenter(this, progressDialog, databaseHelper, activityCallback);
        // Started only after userDetails and the progress dialog exist, since both are handed to
        // the presenter.
        paymentManager.start(userDetails);

    }


    /** The stored rates are fresh; the issue prices read them from the database. */
    @Override
    public void onForexUpdated() {

    }

    private void afterGoldStatusUpdate() {

    }


    private void setPurchaseType(String name) {
        // Stored so the payment flow can later read where the purchase began; startGoldPayment
        // writes "Home Banner".
        PrefsManager.getInstance(this).putString("purchase_type", name);
    }

    private void setupBottomNavigation() {
        // Opens the database if onCreate has not, since result code 121 also calls this method.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
            if (!databaseHelper.getDatabase().isOpen())
                databaseHelper.open();
        }
        userDetails = databaseHelper.getUserDetails();
        bottomNavigation = findViewById(R.id.bottom_navigation);

        // Selects home before the listener is set, so this first selection does not itself trigger
        // a rebuild.
        bottomNavigation.setSelectedItemId(R.id.navigation_home);
        if (bottomNavigation.getChildCount() > 0) {

            if (bottomNavigation.getChildCount() > 0) {
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView view = (BottomNavigationItemView) menuView.getChildAt(i);
                }
            }

            // Each branch rebuilds its tab only when selectedMenuId differs from the tapped item,
            // so a repeated tap does nothing until resetSelectedMenuId clears the marker.
            // Returning true keeps the item shown as selected.
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.navigation_home) {
                        if (selectedMenuId != itemId) {
                            showHomeTab();
                        }
                    } else if (itemId == R.id.navigation_my_collections) {
                        if (selectedMenuId != itemId) {
                            showMyCollections(false);
                        }
                    } else if (itemId == R.id.navigation_settings) {
                        if (selectedMenuId != itemId) {
                            showSettings();
                        }
                    }
                    return true;
                }
            });

            // Runs after the listener is installed, because the intent handling below navigates
            // through performClick on the bottom items.
            handleIntentExtras();
        }
    }

    private void updateGoldStatus() {
        // Gold status needs the laid-out screen, so this returns before onCreate has set rootView.
        if (rootView == null)
            return;
        refreshUserDetails();
        // A signed-in user has an id that is non-null, non-empty and not "0"; anyone else gets
        // neither status.
        if (userDetails.getUserID() != null && !(userDetails.getUserID().isEmpty()) && !userDetails.getUserID().equals("0")) {

            Log.v("ISGold User", "ISGold USer");
            // Type "1" is checked first, so a user holding both subscriptions counts as gold and
            // not lite.
            if (databaseHelper.hasSubscription(userDetails.getUuID(), "1")) {
                Log.v("ISGold User Next", "ISGold USer Next");
                isGoldUser = true;

                isGoldLiteUser = false;
            } else if (databaseHelper.hasSubscription(userDetails.getUuID(), "2")) {
                isGoldLiteUser = true;
                isGoldUser = false;

            } else {
                isGoldUser = false;
                isGoldLiteUser = false;
            }
            userDetails.getUsrEmail();
        } else {
            isGoldUser = false;
            isGoldLiteUser = false;
        }
        // Runs for every outcome, signed in or not.
        afterGoldStatusUpdate();
    }

    private void handleIntentExtras() {
        // Cleared so that a performClick below rebuilds its tab even if that tab is already marked
        // current.
        resetSelectedMenuId();
        // Extras are tested in a fixed order and only the first match acts. Example:
        // isGeoFence=true together with fragment=mycollections opens only the geofence map.
        if (getIntent().hasExtra("isGeoFence") && getIntent().getBooleanExtra("isGeoFence", false)) {
            showGeoFenceFragment();
        } else if (getIntent().hasExtra("magazineHomePage") && getIntent().getBooleanExtra("magazineHomePage", false)) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
        } else if (getIntent().hasExtra("articleHomePage") && getIntent().getBooleanExtra("articleHomePage", false)) {
            onViewAllArticles();
        } else if (getIntent().hasExtra("newsPaperHomePage") && getIntent().getBooleanExtra("newsPaperHomePage", false)) {
            showNewspaperTab = true;
            bannerFragment = new NewsFragment2();
            replaceFragment(bannerFragment);
        } else if (getIntent().hasExtra("articleCategory") && getIntent().getBooleanExtra("articleCategory", false)) {
            if (articleFragment != null) {
                articleFragment.scrollToCategory(getIntent().getStringExtra("categoryId"));
            }
            showNewspaperTab = true;
        } else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("smartreadingzone")) {
            showGeoFenceFragment();
        } else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("magazines"))
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
        else if (getIntent().hasExtra("fragment") && getIntent().getStringExtra("fragment").equals("mycollections"))
            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    public void showSubscriptionOptions(boolean isLite) {
        // The visit is logged before any branch is chosen, so it is recorded even if starting
        // payment fails.
        HashMap<String, String> pageMap = new HashMap<String, String>();
        pageMap.put("OS", "Android");
        pageMap.put("Page", "Mag Subscription popup - Gold");
        CommonUtils.trackPageVisit(this, pageMap);

        // With a gold offer available, payment starts and any exception is swallowed. A referral
        // instead shows the gold dialog under its tag, and every other case goes straight to
        // payment.
        if (CommonUtils.isGoldOfferAvailable(this)) {
            try {
                startGoldPayment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (CommonUtils.isVodafoneReferral(this)) {
            FragmentManager fm = getSupportFragmentManager();
            vodafoneDialog = VodafoneGoldFragment.newInstance(false);
            vodafoneDialog.show(fm, "gold_vodafone_subscription");
        } else {
            startGoldPayment();
        }
    }

    private void startGoldPayment() {
        // Records the entry point before launching. Request code 55 comes back to
        // onActivityResult, where result 65 refreshes home and gold status.
        setPurchaseType("Home Banner");
        Intent intent = new Intent(this, GoldPaymentActivity.class);
        intent.putExtra("isFromIssueActivity", "no");
        intent.putExtra("magazineId", "");
        intent.putExtra("magazineName", "");
        startActivityForResult(intent, 55);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {
        // Brings the bottom bar back once a load finishes. onBackPressed calls this too, so back
        // always restores the bar.
        showBottomNavigation();
    }

    @Override
    public void onLoadFailed() {
        hideBottomNavigation();
    }

    public void onGoldSyncCompleted(String hboost) {
        Log.v("Newsstand", "Gold Sync completed");
        // Clears the tab marker so the home click rebuilds home with the fresh gold status.
        resetSelectedMenuId();
        updateGoldStatus();
        bottomNavigation.findViewById(R.id.navigation_home).performClick();

        // The auto-login dialog appears only when the sync reports "1" and the stored isNewUser
        // value is also "1".
        if (hboost.equals("1")) {
            if (PrefsManager.getInstance(this).getString("isNewUser").equals("1"))
                CommonUtils.showAutoLoginDialog(this);

        }

    }

    private void showBottomNavigation() {
        // Made visible before sliding up so the motion can be seen. Setting a new listener
        // replaces the one hideBottomNavigation left on the shared animator, which would otherwise
        // set the bar GONE at the end of this slide.
        bottomNavigation.setVisibility(View.VISIBLE);
        bottomNavigation.animate()
                .translationY(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }


    @Override
    public void onRelatedLoaded(MagDataResponse response, String name) {
        // With hits, one section of type 9 titled "BECAUSE YOU READ " plus the magazine name is
        // handed to home, replacing the empty type-8 placeholder that the search branch of
        // onActivityResult adds, and sections 11 and 12 are redrawn.
        if (response != null) {
            if (response.getHits() != null && response.getHits().size() > 0) {
                if (response.getHits() != null && response.getHits().size() > 0) {
                    ArrayList<HomeSection> sections = new ArrayList<>();
                    if (response.getHits().size() > 0) {
                        sections.add(new HomeSection("BECAUSE YOU READ " + name, "", 9, (ArrayList) response.getHits(), true));
                    } else {
                        sections.add(new HomeSection("BECAUSE YOU READ ", "", 8, (ArrayList) response.getHits(), false));
                    }
                    if (homeFragment != null) {
                        homeFragment.addBecauseYouRead(sections, name);
                        homeFragment.notifySectionChanged(11);
                        homeFragment.notifySectionChanged(12);
                    }
                }

            }
            // Runs for any non-null response, even one without hits, so recently visited (section
            // 3) is reloaded either way.
            refreshHomeFragment();
        }
    }

    @Override
    public void onBannerSelected(ArrayList list, int pos) {
        // Positions past the end of the list are ignored.
        if (pos < list.size()) {
            Banners recommended = (Banners) list.get(pos);
            String bannerType = recommended.getType();
            String id = recommended.getUnit_id();
            String bannerName = recommended.getName();

            // The banner type picks the target: "2" opens the issue screen for unit_id, "1" the
            // category, "3" or "5" the subscription flow, "6" a web page with unit_id as the url,
            // and "11" the library for ban_id. Any other type does nothing.
            if (bannerType.equals("2")) {
                Intent intent = new Intent(this, IssueActivity.class);
                intent.putExtra("magazine_id", id);
                // Tracking sits in try blocks so an analytics failure cannot stop the navigation
                // that follows it.
                try {
                    HashMap<String, String> bannerMap = new HashMap<>();
                    bannerMap.put("Name", "MagazineBanner");
                    bannerMap.put("ID", id);
                    bannerMap.put("Type", "Magazine");
                    bannerMap.put("OS", "Android");
                    CommonUtils.trackBannerClick(this, bannerMap);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                // Started for a result with request code 505.
                startActivityForResult(intent, 505);
            } else if (bannerType.equals("1")) {
                Intent intent = new Intent(this, MagazineCategoryActivity.class);
                intent.putExtra("categoryname", bannerName);
                intent.putExtra("categoryid", id);
                // Flag 4 is what the category screen receives from a banner; the side menu passes
                // 0 to its detail screen instead.
                intent.putExtra("flag", 4);
                try {
                    HashMap<String, String> bannerMap = new HashMap<>();
                    bannerMap.put("Name", "MagazineCategoryBanner");
                    bannerMap.put("ID", id);
                    bannerMap.put("Type", "Category");
                    bannerMap.put("OS", "Android");
                    CommonUtils.trackBannerClick(this, bannerMap);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                startActivity(intent);
            } else if (bannerType.equals("3") || bannerType.equals("5")) {
                showSubscriptionOptions(true);
                try {
                    HashMap<String, String> bannerMap = new HashMap<>();
                    bannerMap.put("Name", "NewsstandGold");
                    bannerMap.put("ID", id);
                    bannerMap.put("Type", "Magazine");
                    bannerMap.put("OS", "Android");
                    CommonUtils.trackBannerClick(this, bannerMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bannerType.equals("6")) {
                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", id);
                try {
                    HashMap<String, String> bannerMap = new HashMap<>();
                    bannerMap.put("Name", "MagazineWebLinkBanner");
                    bannerMap.put("ID", id);
                    bannerMap.put("Type", "Link");
                    bannerMap.put("OS", "Android");
                    CommonUtils.trackBannerClick(this, bannerMap);
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                startActivity(intent);
            } else if (bannerType.equals("11")) {
                // Library banners are keyed by ban_id rather than unit_id. Their tracking runs
                // after the screen starts and without a try block.
                String libId = recommended.getBan_id();
                String libraryName = bannerName;
                startActivity(new Intent(this, LibraryMagazineActivity.class).putExtra("libraryId", libId).putExtra("libraryName", bannerName).putExtra("libraryType", bannerType));
                HashMap<String, String> bannerMap = new HashMap<>();
                bannerMap.put("Name", libraryName);
                bannerMap.put("ID", libId);
                bannerMap.put("Type", "Library");
                bannerMap.put("OS", "Android");
                CommonUtils.trackBannerClick(this, bannerMap);
            }
        }
    }

    @Override
    public void openGoldSubscription() {
        showSubscriptionOptions(false);
    }

    @Override
    public void openMagazines() {

    }

    @Override
    public void openAccount() {
        openSettingsOrLogin();
    }

    @Override
    public void showGeoFenceFragment() {
        // A finishing activity must not commit a transaction.
        if (isFinishing()) return;
        DatabaseHelper db = new DatabaseHelper(this);
        if (!db.getDatabase().isOpen())
            db.open();

        Bundle args = new Bundle();
        // The map fragment gets this activity as its navigation listener through newInstance.
        geoFenceFragment = SmartZoneMapFragment.newInstance(this);
        geoFenceFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Uses the shared container, but unlike the tab methods it leaves selectedMenuId and the
        // other fragment fields unchanged.
        ft.replace(R.id.activity_main_new_layout, geoFenceFragment);
        ft.commitAllowingStateLoss();
    }

    public void onFilterChanged(String localrack, String country) {
        // Sets the view mode to "6" when the filter changes.
        viewMode = "6";
        String skuName = ProductIds.GOLD_SKU;

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void openFilter() {
        Intent intent = new Intent(HomeActivity.this, FilterActivity.class);
        // Request code 111 is not matched on its own in onActivityResult; that screen's result
        // code decides what happens, and 111 refreshes the selected tab.
        startActivityForResult(intent, 111);

    }

    @Override
    public void onMobileDataRequired() {
        // The three gold purchase paths differ only in the type string passed on: "2" here, "3"
        // for the free lite trial and "1" for one month.
        startFortumoPayment("2");
    }

    @Override
    public void onTryFreeLitePurchase() {
        startFortumoPayment("3");
    }

    @Override
    public void onOneMonthVodafonePurchase() {
        startFortumoPayment("1");
    }

    @Override
    public void onSmartZoneRequested() {
        // The zone's passcode and greeting texts are read from preferences, with "" when unset,
        // and handed to the passcode dialog.
        String passcode = PrefsManager.getInstance(context).getString("smartzone_passcode", "");
        String greetings = PrefsManager.getInstance(context).getString("smartzone_icon", "");
        String welcomeText = PrefsManager.getInstance(context).getString("smartzone_welcome", "");
        showPasscodeDialog(passcode, welcomeText, greetings);

    }

    public void openSearch(int position) {
        // The search screen opens only once the toolbar styler reports onStyled, so nothing starts
        // if that callback never arrives.
        ToolbarStyler.getInstance().applyTo(this, new ToolbarStyler.StyleListener() {
            @Override
            public void onStyled() {
                Intent intent = new Intent(HomeActivity.this, SearchNewActivity.class);
                // No animation on this plain launch. CLEAR_TOP means an existing search screen
                // above in the task is brought forward instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivityForResult(intent, searchRequestCode);
                HashMap<String, String> pageMap = new HashMap<String, String>();
                pageMap.put("Page", "Search");
                pageMap.put("OS", "Android");
                CommonUtils.trackPageVisit(HomeActivity.this, pageMap);
                HashMap<String, String> actionMap = new HashMap<String, String>();
                actionMap.put("OS", "Android");
                actionMap.put("Type", "Search Page");
                actionMap.put("Action", "HP - Search Top Bar");
                actionMap.put("Page", "Home Page");
                CommonUtils.trackAppClick(HomeActivity.this, actionMap);
            }
        });

    }

    /**
     * Same launch as openSearch, plus the transition options. onResult2 routes a null options
     * object to openSearch, so options is never null here.
     */
    public void openSearchWithOptions(int position, ActivityOptionsCompat options) {
        ToolbarStyler.getInstance().applyTo(this, new ToolbarStyler.StyleListener() {
            @Override
            public void onStyled() {
                Intent intent = new Intent(HomeActivity.this, SearchNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomeActivity.this.startActivityForResult(intent, searchRequestCode, options.toBundle());
                HashMap<String, String> pageMap = new HashMap<String, String>();
                pageMap.put("Page", "Search");
                pageMap.put("OS", "Android");
                CommonUtils.trackPageVisit(HomeActivity.this, pageMap);
                HashMap<String, String> actionMap = new HashMap<String, String>();
                actionMap.put("OS", "Android");
                actionMap.put("Type", "Search Page");
                actionMap.put("Action", "HP - Search Top Bar");
                actionMap.put("Page", "Home Page");
                CommonUtils.trackAppClick(HomeActivity.this, actionMap);
            }
        });

    }

    public void openSettingsOrLogin() {
        // The store-instance flag is cleared in every branch of this method, including this one
        // for the collections tab.
        if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
            PrefsManager.getInstance(this).putBoolean("collection_store_instance", false);
        }
        // Reopens the database and reloads the user so the sign-in check below sees the current
        // account.
        if (databaseHelper != null) {
            databaseHelper.open();
            userDetails = databaseHelper.getUserDetails();
        }
        // The null check comes first so the equals and isEmpty calls never run on null. Signed-out
        // users get login (request 111) and signed-in users get settings (request 119), whose
        // result 115 is handled in onActivityResult.
        if (userDetails.getUserID() == null || userDetails.getUserID().equals("0") || userDetails.getUserID().isEmpty()) {

            PrefsManager.getInstance(this).putBoolean("collection_store_instance", false);
            Intent intent;

            intent = new Intent(this, LoginNewActivity.class);
            startActivityForResult(intent, 111);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            PrefsManager.getInstance(this).putBoolean("collection_store_instance", false);
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 119);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    public UserDetails refreshUserDetails() {
        // Replaces the shared userDetails field and returns that same object, so callers and the
        // field always agree.
        userDetails = databaseHelper.getUserDetails();
        System.out.println("@@@ age home " + userDetails.getAgeRating());
        return userDetails;
    }

    @Override
    public void onClick(View view) {

    }

    public void showDatePickerDialog() {
        // Uses the managed-dialog API. The platform builds the dialog once per id through
        // onCreateDialog and reuses it, so later calls show the first date it was built with.
        showDialog(999);
    }

    @Override
    public void onDrawerOpened(View drawer) {

    }

    @Override
    public void onDrawerClosed(View drawer) {

    }

    @Override
    public void onDrawerSlide(View drawer, float slideOffset) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * The map's and the articles' hamburger buttons open the side menu.
     */
    @Override
    public void openHamburgerMenu() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }

    /**
     * The side menu's items, with this screen as their listener (see onMenuItemClick): order 0
     * opens NewsSideMenuActivity with the item's id as fragmentid (1 saved news, 2 followed
     * topics, 4 saved articles), order 1 the store's category at the item's id.
     */
    private void setupSideMenu() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(this);
        // The side menu gets three fixed entries and then one entry per category.
        Menu menu = ((NavigationView) findViewById(R.id.side_menu)).getMenu();
        menu.add(0, 1, 0, R.string.saved_news).setOnMenuItemClickListener(this);
        menu.add(0, 2, 0, R.string.followed_topics).setOnMenuItemClickListener(this);
        menu.add(0, 4, 0, R.string.saved_articles).setOnMenuItemClickListener(this);
        // Category items reuse small ids (the first category has id 0, the second id 1) that clash
        // with the fixed entries, so onMenuItemClick tells the groups apart by order, not by id.
        for (int i = 0; i < categories.size(); i++) {
            menu.add(1, i, 1, categories.get(i).getName()).setOnMenuItemClickListener(this);
        }
    }

    @Override
    public void onHamburgerClicked() {
        openHamburgerMenu();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Order 0 items carry their id to the side menu screen as fragmentid, with request code
        // 1009.
        if (item.getOrder() == 0) {
            PrefsManager.getInstance(this).putBoolean("collection_store_instance", false);
            startActivityForResult(new Intent(this, NewsSideMenuActivity.class).putExtra("fragmentid", item.getItemId()), 1009);
        } else if (item.getOrder() == 1) {
            // For order 1 the item id is the category's list index. Example: the third category
            // has id 2, so categories.get(2) supplies the tracked name and the name extra, and the
            // whole list goes along as categorymodel.
            int position = item.getItemId();
            HashMap<String, String> pageMap = new HashMap<String, String>();
            pageMap.put("OS", "Android");
            pageMap.put("Page", "MagCategory - " + item.getTitle().toString().trim());
            CommonUtils.trackPageVisit(this, pageMap);
            HashMap<String, String> actionMap = new HashMap<String, String>();
            actionMap.put("OS", "Android");
            actionMap.put("Type", "Category Page");
            actionMap.put("Action", "HBP - " + categories.get(position).getName());
            actionMap.put("Page", "Hamburger Page");
            CommonUtils.trackAppClick(context, actionMap);
            startActivity(new Intent(this, MagazineCategoryDetailActivity.class).putExtra("position", position)
                    .putExtra("categoryname", categories.get(position).getName()).putExtra("categorymodel", categories)
                    .putExtra("campaginlist", campaignList).putExtra("flag", 0));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            item.getItemId();
        }
        // Returning false lets the menu's normal click handling continue after this listener.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is ignored entirely, before even the superclass sees it.
        if (requestCode == 0) {
            return;
        }
        // Cleared first so any performClick below rebuilds its tab. The checks run top to bottom
        // and only some of them return, so one result can match several blocks; keep that order in
        // mind when adding codes.
        resetSelectedMenuId();
        if (AppConfig.getStore().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == 111) {
            refreshSelectedTab();
        }
        // Request 55 is the gold payment started by startGoldPayment, and result 65 means it went
        // through: home is rebuilt, gold status is refreshed, and new users get the auto-login
        // dialog.
        if (requestCode == 55 && resultCode == 65) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
            updateGoldStatus();
            if (PrefsManager.getInstance(this).getString("isNewUser").equals("1")) {
                CommonUtils.showAutoLoginDialog(this);

            }
        }
        // Result 601 reloads the articles list when it is showing.
        if (resultCode == 601) {
            if (articleFragment != null) {
                articleFragment.refreshPages();
            }
        }
        if (resultCode == 116) {
            // The progress dialog comes from loadUserData. publishProgress moves the user reload
            // and the home tab click to the main thread.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    progressDialog.setMessage(getString(R.string.please_wait_loading));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {


                    publishProgress();

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (isFinishing())
                        return;

                    // Posted from onPostExecute, so the Handler uses the main looper. It keeps the
                    // dialog up for 2000 ms while home rebuilds, and checks isFinishing again
                    // because the activity may close during the wait.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isFinishing())
                                return;

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 2000);
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    if (isFinishing())
                        return;

                    refreshUserDetails();

                    bottomNavigation.findViewById(R.id.navigation_home).performClick();
                }

            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Request 120 with result 101 hands the pending purchase token to the presenter and
        // returns before any later check.
        if (requestCode == braintreeRequestCode && resultCode == braintreeResultCode) {
            String paymentType = data.getExtras().getString("subscription");
            String paymentMode = data.getExtras().getString("issueId");
            resetPurchaseType("Braintree: " + userDetails.getUserID());
            if (paymentManager != null)
                paymentManager.processToken(PrefsManager.getInstance(this).getPendingPurchase(this));
            return;
        }
        if (requestCode == searchRequestCode) {
            // The search screen leaves these preference flags to say which home sections went
            // stale. Each flag is cleared as soon as it is read, so it fires once. The
            // continue-reading flag stays in refresh and also gates the related-magazine reload
            // below.
            boolean refresh = PrefsManager.getInstance(this).getBooleanWithDefault("home_contimue_read_refresh", false);
            if (refresh) {
                PrefsManager.getInstance(this).putBoolean("home_contimue_read_refresh", false);
                if (homeFragment != null) {
                    homeFragment.refreshContinueReading();
                    // Section numbers used with the home fragment here: 1 continue reading, 2
                    // favourites, 7 bookmarks, 3 recently visited, 11 and 12 the related rows.
                    homeFragment.notifySectionChanged(1);
                }
            }
            if (PrefsManager.getInstance(this).getBooleanWithDefault("home_favourite_refresh", false)) {
                PrefsManager.getInstance(this).putBoolean("home_favourite_refresh", false);
                if (homeFragment != null) {
                    homeFragment.refreshFavorites();
                    homeFragment.notifySectionChanged(2);
                }
            }
            refreshBookmarks();
            // Related results are requested for gold type "1" when the user holds that
            // subscription, and for "2" otherwise.
            String goldType = "2";
            if (databaseHelper.hasSubscription(userDetails.getUuID(), "1")) {
                goldType = "1";
            }
            ArrayList<OnMyDevice> onMyDevice = new ArrayList<OnMyDevice>();
            onMyDevice = databaseHelper.getOnMyDeviceList("1", userDetails.getAgeRating());
            // At most the first two on-device magazines get a related row.
            int itemSize = onMyDevice.size();
            if (itemSize > 2)
                itemSize = 2;
            if (onMyDevice.size() > 0 && refresh) {
                // Each row is a type-8 placeholder with an empty list, titled after magazine i and
                // subtitled after magazine i+1. Example: with A, B, C, row 0 reads A/B and row 1
                // reads B/C; with only A, the subtitle is "BECAUSE YOU READ " followed by nothing.
                // Each MagazineRelatedLoader reports to onRelatedLoaded.
                for (int i = 0; i < itemSize; i++) {

                    String otherMagName = "";
                    if (onMyDevice.size() > i + 1)
                        otherMagName = onMyDevice.get(i + 1).getMn();
                    ArrayList magazineList = new ArrayList<>();
                    ArrayList<HomeSection> list = new ArrayList<HomeSection>();
                    list.add(new HomeSection(("BECAUSE YOU READ " + onMyDevice.get(i).getMn()), ("BECAUSE YOU READ " + otherMagName), 8, magazineList, false));
                    if (homeFragment != null) {
                        homeFragment.addBecauseYouRead(list, onMyDevice.get(i).getMn());
                        homeFragment.notifySectionChanged(11);
                        homeFragment.notifySectionChanged(12);
                    }
                    MagazineRelatedLoader loader1 = new MagazineRelatedLoader(this, onMyDevice.get(i).getMid(), goldType, userDetails.getStoreID(), userDetails.getAgeRating(), onMyDevice.get(i).getMn());
                }
            } else
                refreshHomeFragment();
        }
        // After request 145, bookmarks reload only if the bookmark_click flag was set.
        if (requestCode == 145 && PrefsManager.getInstance(this).getBooleanWithDefault("bookmark_click", false)) {
            refreshBookmarks();
        }
        // Result 420 rebuilds collections only while that tab is selected.
        if (resultCode == 420 && bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
        }
        // Result 101 from any request processes the pending token and returns.
        if (resultCode == braintreeResultCode) {
            Log.v("Newsstand", "Gold Payment Sucess");
            paymentManager.processToken(PrefsManager.getInstance(this).getPendingPurchase(this));
            return;
        }
        if (resultCode == 111) {
            refreshSelectedTab();
            return;
        }
        if (resultCode == 421) {
            return;
        }
        if (resultCode == 422) {
            return;
        }
        if (resultCode == braintreeResultCode) {
            paymentManager.processToken(PrefsManager.getInstance(this).getPendingPurchase(this));
            return;
        }
        // A completed in-app purchase: request 10001 with RESULT_OK (-1) and billing data in the
        // extras.
        if (data != null && inAppRequestCode == requestCode && -1 == resultCode) {
            String inAppMessage = data.getStringExtra("INAPP_PURCHASE_DATA");
            String accountName = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            String userId = userDetails.getUserID();
            String productId = purchaseSku;
            String mDeviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String paymentType = getResources().getString(R.string.flurry_payment_type_gold);
            String goldType = "1";
            // The purchased SKU picks the payment type and the gold type. Both lite SKUs give type
            // "2", and every other SKU, including unknown ones, keeps type "1".
            if (purchaseSku.equalsIgnoreCase(ProductIds.TAPJOY_SKU)) {
                paymentType = "Gold TapJoy";
                goldType = "1";
            } else if (purchaseSku.equalsIgnoreCase(ProductIds.GOLD_SKU)) {
                paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                goldType = "1";
            } else if (purchaseSku.equalsIgnoreCase(ProductIds.GOLD_SKU_2)) {
                paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                goldType = "1";
            } else if (purchaseSku.equalsIgnoreCase(ProductIds.GOLD_SKU_3)) {
                paymentType = getResources().getString(R.string.flurry_payment_type_gold);
                goldType = "1";
            } else if (purchaseSku.equalsIgnoreCase(ProductIds.GOLD_LITE_SKU) || purchaseSku.equalsIgnoreCase(ProductIds.GOLD_LITE_SKU_2)) {
                paymentType = getResources().getString(R.string.flurry_payment_type_gold_lite);
                goldType = "2";
            }
            String countryCode = userDetails.getCountry_Code();
            trackPurchase(paymentType, inAppMessage, getResources().getString(R.string.flurry_payment_mode_google));
            String scheme = "";
            // The tracker validates the purchase with an empty scheme and reports back through
            // onPurchaseResult.
            new PurchaseTracker(this, userId, productId,
                    inAppMessage, mDeviceId, goldType, scheme, countryCode, accountName);
        }

        // A cancelled in-app purchase replaces userDetails with whatever clearUserSession returns.
        if ((requestCode == inAppRequestCode) && (RESULT_CANCELED == resultCode)) {
            userDetails = CommonUtils.clearUserSession(this);
        }

        // The answer to the location settings dialog from requestLocationSettings; only RESULT_OK
        // reads the location again.
        if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                updateLastLocation();
            }
        }

        // Result 115 after settings (request 119) or request 190 raises three refresh flags and
        // rebuilds home. The return happens for any request code.
        if (resultCode == 115) {
            if (requestCode == 119 || requestCode == 190) {
                PrefsManager.getInstance(this).putBoolean("communitychange", true);
                PrefsManager.getInstance(this).putBoolean("topuser", true);
                PrefsManager.getInstance(this).putBoolean("fbfriends", true);
                bottomNavigation.findViewById(R.id.navigation_home).performClick();
            }
            return;
        }
        if (resultCode == 118) {

            // Result 118 closes the screen when fewer than four comma-separated entries are stored
            // and the screen type is not "1". Example: "a,b,c" splits into 3 parts, so the
            // activity finishes.
            if (!isFinishing() && PrefsManager.getInstance(this).getString("mag_temp_selected").split(",").length < 4 && !screenType.equals("1"))
                finish();
            return;
        }
        // Result 150 expects a non-null data intent. It reloads collections only for a download
        // value other than "0" and only while that tab is showing.
        if (resultCode == 150) {
            if (data.hasExtra("download")) {
                if (!data.getStringExtra("download").equals("0")) {
                    String editionId = data.getExtras().getString("editionId");
                    if (data.getExtras().getString("download").equals("0")) {
                        return;
                    }
                    if (myCollectionFragment != null && bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                        myCollectionFragment.reloadCollection();
                    }
                }
            }
            return;
        }
        // Result 140 rebuilds collections when that tab is selected or a collection fragment is
        // still held.
        if (resultCode == 140) {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections || myCollectionFragment != null) {
                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
            }
            return;
        }
        // Results 1 and 2 both rebuild the current tab.
        if (resultCode == 1) {
            refreshSelectedTab();
            return;
        }
        if (resultCode == 2) {
            refreshSelectedTab();
            return;
        }
        // Result 781 opens the subscription flow without returning, so the checks below still run.
        if (resultCode == 781) {
            showSubscriptionOptions(true);
        }
        // Result 311 closes the gold dialog if it is showing, then processes the pending token.
        if (resultCode == 311) {
            if (vodafoneDialog != null && vodafoneDialog.isVisible()) {
                vodafoneDialog.dismiss();
                vodafoneDialog = null;
            }
            paymentManager.processToken(PrefsManager.getInstance(this).getPendingPurchase(this));
            return;
        }
        if (resultCode == 312) {
            showPaymentFailedDialog();
            return;
        }
        if (resultCode == 126) {
            showSubscriptionOptions(true);
            return;
        }
        // Results 127 and 129 both reset the geofence state.
        if (resultCode == 127) {
            resetGeofenceState();
            return;
        }
        if (resultCode == 129) {
            resetGeofenceState();
            return;
        }
        // A cancel (102) from request 120 replaces userDetails with the result of
        // clearUserSession.
        if (requestCode == braintreeRequestCode && resultCode == braintreeCancelCode) {
            userDetails = CommonUtils.clearUserSession(this);
        }

        // Result 121 rebuilds the bottom bar wiring, which reloads the user, reselects home and
        // reapplies the intent extras.
        if (resultCode == 121) {
            setupBottomNavigation();
        }

    }

    private void resetGeofenceState() {

    }

    private void showPaymentFailedDialog() {
        try {
            // Built on the light device theme. Any exception while building or showing the dialog,
            // such as a window that is gone, falls back to a toast.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
            builder.setTitle("Sorry");
            builder.setMessage("Payment Failed!");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();


                }
            });
            AlertDialog dialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Payment Failed", Toast.LENGTH_LONG).show();
        }
    }

    private void startFortumoPayment(String goldType) {
        Intent intent = new Intent(this, FortumoPaymentActivity.class);
        // The gold type string goes to the payment screen as isGold. It answers with result 311 on
        // success or 312 on failure.
        intent.putExtra("isGold", goldType);
        startActivityForResult(intent, 310);
    }

    public void onPageChanged(int position) {

    }

    public void onSyncStarted() {

    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    public void resetMenuOnStop() {
        resetSelectedMenuId();
    }

    @Override
    public void onBookmarksClick() {
        // The flag tells the collection screen to open on all bookmarks. The click rebuilds
        // collections only if selectedMenuId does not already mark that tab.
        PrefsManager.getInstance(this).putBookmarksViewAll(true);
        bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so any callback that reads context during creation finds it.
        context = this;
        super.onCreate(savedInstanceState);
        analyticsHelper = new ImageLoader(getApplicationContext());
        setContentView(R.layout.activity_home);
        rootView = findViewById(R.id.parentFrameLayout);

        // Built here but connected in onStart; once connected, onConnected runs.
        locationClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        pushReceiverFilter = new IntentFilter();
        pushReceiverFilter.addAction("com.evrorex.pushreceived");
        // The database must be open before the content loader, loadUserData and the category query
        // below use it.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
            if (!databaseHelper.getDatabase().isOpen())
                databaseHelper.open();
        }
        initContentLoader();
        loadUserData();
        // Categories must be loaded before setupSideMenu, which turns each one into a menu item.
        categories = databaseHelper.getCategories("1");
        setupSideMenu();

        // Read before applyScreenMargins, which compares it with "3"; screen type "1" also locks
        // the screen to portrait.
        screenType = getResources().getString(R.string.screen_type);

        displayMetrics = new DisplayMetrics();

        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mainLayout = (FrameLayout) findViewById(R.id.activity_main_new_layout);
        applyScreenMargins();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        referrer = getSharedPreferences("referral", 0).getString("referrer", "");
        if (gps_enabled && !referrer.contains("tcs")) {
            referrer.contains("splogin");
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        FirebaseCrashlytics.getInstance().setCustomKey("HomeActivity", this.toString());

        if (userDetails != null) {
            if (userDetails.getUserID() != null && !(userDetails.getUserID().isEmpty()) && !userDetails.getUserID().equals("0")) {
                FirebaseCrashlytics.getInstance().setUserId(userDetails.getUserID());
            }
        }

        // Built here; onStart connects it and starts the view action, and onStop ends the action
        // and disconnects.
        appIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // The referral page opens, with a fade, only when the referral flag is set and isGoldUser
        // is false at this point.
        if (CommonUtils.isReferralFlagSet(this)) {
            if (!isGoldUser) {
                startActivityForResult(new Intent(this, ReferralWebPageActivity.class), 1230);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        // The muted flag is reset to true on every creation; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IS_VIDEO_MUTED", true).commit();
        incrementAppLaunchCount();
        // Home is shown before the bottom bar is wired, and setupBottomNavigation then applies the
        // launch intent's extras on top.
        showHomeTab();
        setupBottomNavigation();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999: {
                // The picker starts from the date held in CommonUtils' static fields and cannot go
                // past today.
                DatePickerDialog dialog = new DatePickerDialog(this, CommonUtils.dateSetListener, CommonUtils.year, CommonUtils.month, CommonUtils.dayOfMonth);
                DatePicker picker = dialog.getDatePicker();
                picker.setMaxDate(System.currentTimeMillis());
                return dialog;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks the app inactive, the counterpart of setActive(TRUE) in onStart.
        PrefsManager.getInstance(this).setActive(Boolean.FALSE);
        if (AppConfig.getStore().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            onDestroyCleanup();
        }
    }

    private void refreshBookmarks() {
        // Bookmarks reload only for a user with an id and only while the home fragment exists. The
        // bookmark_click flag is cleared only when the reload happens.
        if (userDetails != null) {
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()) {
                if (homeFragment != null) {
                    homeFragment.loadBookmarks(false);
                    homeFragment.notifySectionChanged(7);
                    PrefsManager.getInstance(this).putBoolean("bookmark_click", false);
                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent still returns the launch intent, so handleIntentExtras keeps reading the
        // original extras.
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 0: {
                // Request 0 is storage. If it is denied and the system will show no rationale, the
                // user is offered this app's settings page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final AlertDialog.Builder alertdialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        alertdialog.setTitle("Permission Required");
                        alertdialog.setMessage("To use this app allow Storage permission");
                        alertdialog.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's system settings page
                                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                myAppSettings.setData(Uri.parse("package:" + context.getPackageName()));
                                myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                context.startActivity(myAppSettings);

                            }
                        });

                        alertdialog.setNegativeButton("DENY", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        alertdialog.show();
                    }
                }
                return;
            }
            case 1: {
                // Request 1 retries the payment whether or not the permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    paymentManager.retryPayment();
                } else {
                    paymentManager.retryPayment();
                }
                return;
            }
        }
    }

    private void refreshSelectedTab() {
        // Cleared so the click below rebuilds whichever tab is selected, with freshly loaded user
        // details.
        resetSelectedMenuId();
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
            if (!databaseHelper.getDatabase().isOpen())
                databaseHelper.open();
        }
        refreshUserDetails();

        if (bottomNavigation.getSelectedItemId() == R.id.navigation_home) {
            bottomNavigation.findViewById(R.id.navigation_home).performClick();
        } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_settings) {
            bottomNavigation.findViewById(R.id.navigation_settings).performClick();
        } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {

            bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();

        }
        // Gold status is recomputed after the rebuild.
        updateGoldStatus();


    }

    public void refreshHomeFragment() {
        if (homeFragment != null) {
            // Only the recently visited section (3) is reloaded.
            homeFragment.loadRecentlyVisited();
            homeFragment.notifySectionChanged(3);
        }
    }

    @Override
    public void onPurchaseResult(String result, String name) {
        // "1" means validated: the purchase type is reset, the failed purchase is cleared and the
        // token is processed. "-2" is reported as no connection, and anything else as a validation
        // failure; both clear the session and the pending purchase.
        if (result.equalsIgnoreCase("1")) {
            resetPurchaseType(name);
            PrefsManager.getInstance(this).setFailedPurchase("");
            paymentManager.processToken(PrefsManager.getInstance(this).getPendingPurchase(this));
        } else if (result.equalsIgnoreCase("-2")) {
            userDetails = CommonUtils.clearUserSession(this);
            clearPendingPurchase(getResources().getString(R.string.flurry_record_no_internet), name);
            showSnackbar(getResources().getString(R.string.please_check_your_internet));
        } else {
            userDetails = CommonUtils.clearUserSession(this);
            clearPendingPurchase(getResources().getString(R.string.flurry_record_server_validation_failed), name);
            showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
            PrefsManager.getInstance(this).setFailedPurchase("");
        }

    }

    @Override
    public void onGoldRenewSuccess() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause.
        PrefsManager.getInstance(this).putBoolean("hasRefreshMyCollection", false);
    }

    @Override
    public void onResult2(ActivityOptionsCompat options) {
        if (options == null) {
            openSearch(0);

        } else {
            openSearchWithOptions(0, options);

        }
    }

    public void onNoSearchAction() {
        openSearch(0);
    }

    @Override
    protected void onRestart() {
        // When the stored flag is false it is set true and collections is reloaded if that tab is
        // showing; this runs before super.onRestart.
        boolean isMediaPlaying = PrefsManager.getInstance(this).getBooleanValue("news_download");
        if (!isMediaPlaying) {
            PrefsManager.getInstance(this).putBoolean("news_download", true);
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                if (myCollectionFragment != null)
                    myCollectionFragment.reloadCollection();
            }
        }

        super.onRestart();
    }

    public void saveGoldStatus() {

    }

    private void setStatusBarColor(int colorId) {
        Window window = getWindow();
        // This window flag is needed for the status bar colour below to take effect. The app bar
        // is tinted too when one is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(colorId));
        if (appBar != null) {
            appBar.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen recomputes gold status, then rebuilds the tab if a refresh
        // was requested elsewhere.
        updateGoldStatus();
        if (PrefsManager.getInstance(this).isRefreshRequired()) {
            PrefsManager.getInstance(this).setRefreshRequired(Boolean.FALSE);
            refreshSelectedTab();
        }

        // Collections is rebuilt on each resume while selected. Any exception from the lookup or
        // the click is swallowed.
        try {
            if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_collections) {
                resetSelectedMenuId();
                bottomNavigation.findViewById(R.id.navigation_my_collections).performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PrefsManager.getInstance(this).setActive(Boolean.TRUE);
        // Registered here and unregistered in onStop, so the pair stays balanced across start and
        // stop.
        registerReceiver(pushReceiver, pushReceiverFilter);

        appIndexClient.connect();
        // Connecting leads to onConnected, which reads the location only for geofence launches.
        locationClient.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.newsstand/http/host/path")
        );
        AppIndex.AppIndexApi.start(appIndexClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the registration in onStart, or unregistering would throw.
        unregisterReceiver(pushReceiver);

        if (locationClient != null) {
            locationClient.disconnect();
        }

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Home Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.example.newsstand/http/host/path")
        );
        // Ends the view action begun in onStart before disconnecting its client.
        AppIndex.AppIndexApi.end(appIndexClient, viewAction);
        appIndexClient.disconnect();
    }

    public void showPasscodeDialog(final String pass, String welcome, String greet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light));
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.passcode_alert, null);
        builder.setView(alertLayout);
        final EditText editText = (EditText) alertLayout.findViewById(R.id.passcode_edit);
        Button ok = (Button) alertLayout.findViewById(R.id.oklayout);
        Button cancel = (Button) alertLayout.findViewById(R.id.cancellayout);
        TextView title = (TextView) alertLayout.findViewById(R.id.passcode_text);
        title.setText("Enter passcode to activate " + PrefsManager.getInstance(context).getString("smartzone_name") + " mag zone");
        final AlertDialog dialog = builder.create();
        // The buttons live in the custom layout, so the dialog stays open until code dismisses it.
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passcode = editText.getText().toString();
                PrefsManager.getInstance(context).getString("smartzone_starttime", "");
                PrefsManager.getInstance(context).getLong("smartzone_valdity");
                PrefsManager.getInstance(context).getString("libraryId", "");
                PrefsManager.getInstance(context).getString("smartzone_accesstype", "");
                // The entered text must equal the stored passcode exactly. A match stores
                // smartzone_verified and closes the dialog; a mismatch leaves it open with a
                // toast.
                if (passcode != null && passcode.equals(pass)) {
                    PrefsManager.getInstance(context).putBoolean("smartzone_verified", true);
                    dialog.dismiss();
                } else
                    Toast.makeText(context, "Wrong Passcode. Please try again", Toast.LENGTH_SHORT).show();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void incrementAppLaunchCount() {
        // Read, increment, write. Example: a stored count of 4 becomes 5.
        int count = PrefsManager.getInstance(this).getAppCount();
        count += 1;
        PrefsManager.getInstance(this).setAppCount(count);
    }

    @Override
    public void onContinueReadingCleared() {
        resetSelectedMenuId();
        databaseHelper.open();
        // Only logs whether the continuereading column exists; the refresh below runs either way.
        boolean i = databaseHelper.hasColumn("onmydevice_table", "continuereading");
        if (i) {
            System.out.println("@@@ column added");
        } else {
            System.out.println("@@@ column not added");
        }
        if (homeFragment != null) {
            // Reloads the continue reading section, number 1.
            homeFragment.refreshContinueReading();
            homeFragment.notifySectionChanged(1);
        }
    }

    @Override
    public void onRecentlyVisitedCleared() {
        if (homeFragment != null) {
            // Same reload as refreshHomeFragment: recently visited, section 3.
            homeFragment.loadRecentlyVisited();
            homeFragment.notifySectionChanged(3);
        }
    }

    @Override
    public void onViewAllArticles() {
        articleFragment = new ArticlesFragment();
        // Replaces the container without setting selectedMenuId or clearing the other fragment
        // fields.
        replaceFragment(articleFragment);
    }

    public void onViewAllMagazines() {

    }
}
