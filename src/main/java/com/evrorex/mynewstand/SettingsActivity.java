/*
 * Hosts a seven-page settings screen in which a tab strip and a view pager stay in step, and it
 * acts as the listener for every page's callbacks. Pages are created lazily by the inner adapter,
 * which stores each new fragment in an activity field so later callbacks can reach it. Shared
 * preferences carry the interest selection ("mag_orderid", a comma-separated id list) between the
 * interest page, the continue-button task and finishWithResult, which compares it with the value
 * captured in onCreate. File moves, payment launches and their results come back through the
 * listener methods and onActivityResult. The result code chosen on exit tells the caller what
 * changed.
 */
package com.evrorex.mynewstand;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.AppConfig;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.GoldPaymentPresenter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.Values;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.goldpayment.GoldPaymentActivity;
import com.evrorex.mynewstand.models.Forex;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import fragments.AccountFragment;
import app.issues.CountryPickerFragment;
import fragments.CouponFragment;
import app.issues.HelpFragment;
import app.issues.InterestGridFragment;
import fragments.MemoryFragment;
import app.issues.StorageFragment;
import app.issues.VodafoneGoldFragment;

import app.tasks.FileCopier;

import storage.DatabaseHelper;

import callbacks.ActivityCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements every page and helper listener itself, so each fragment or copier calls back into
 * this one activity instead of into separate handler objects.
 */
public class SettingsActivity extends AppCompatActivity implements
        InterestGridFragment.InterestSelectionListener,
        CountryPickerFragment.OnStoreChangeListener,
        GoldPaymentPresenter.PaymentCallback,
        MemoryFragment.MemoryListener,
        FileCopier.CopyProgressListener,
        StorageFragment.StorageListener,
        CouponFragment.CouponListener,
        VodafoneGoldFragment.VodafoneGoldListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private TextView continueButton;
    private LinearLayout topLayout;
    private InterestGridFragment interestGridFragment;
    /**
     * Ids the user switched on since the last save; onCategoryToggled and the save task both
     * change this list while holding the activity's monitor.
     */
    private ArrayList selectedCategories = new ArrayList();
    /**
     * Ids the user switched off since the last save, kept disjoint from selectedCategories by
     * onCategoryToggled.
     */
    private ArrayList deselectedCategories = new ArrayList();
    private ActivityCallback activityCallback;
    private DatabaseHelper databaseHelper;
    private UserDetails userDetails;
    /**
     * Set inside the background save and read and reset in its result handler, so the snackbar
     * appears once per save that changed something.
     */
    private boolean interestChanged = false;
    private String screenType;
    /**
     * Set once in setupViewPager; notifyDataSetChanged on it is how other methods ask the live
     * pages to refresh.
     */
    private SettingsActivity.SettingsPagerAdapter pagerAdapter;
    private CouponFragment couponFragment;
    private AccountFragment accountFragment;
    private MemoryFragment memoryFragment;
    private StorageFragment storageFragment;
    /**
     * Interest id list as it stood when the screen opened; finishWithResult either restores it or
     * compares against it.
     */
    private String savedOrderIds;
    private CoordinatorLayout coordinatorLayout;
    private Values values;
    /**
     * Request and result codes that match the literal values checked in onActivityResult and
     * passed to startActivityForResult.
     */
    private final int fortumoRequestCode = 310;
    private final int fortumoResultCode = 311;
    private final int purchaseRequestCode = 10001;
    /**
     * Same value as Activity.RESULT_OK.
     */
    private final int resultOk = -1;
    private final int billingRequestCode = 20001;
    /**
     * Created lazily by moveFiles and then reused; while it is showing, back presses and store
     * changes do not close the screen.
     */
    private ProgressDialog progressDialog;
    /**
     * Only ever cleared here (by trackPurchaseCancelled); when it is true, that method also blanks
     * the stored purchase type.
     */
    private boolean purchaseInProgress = false;
    private ArrayList forexList = new ArrayList<>();
    private String currencyCode;
    private String forexRate;
    private String forexDcr;
    private String emptyValue = "";
    private GoldPaymentPresenter goldPaymentPresenter;
    private VodafoneGoldFragment vodafoneGoldFragment;

    /**
     * Shown by onCopyFinished once the progress dialog is gone, so the two dialogs never overlap.
     */
    private void showInsufficientSpaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Oops! You don't have sufficient free space on your to move all the magazines");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void releaseResources() {
    }

    /**
     * Ignored when the activity is finishing, because showing a dialog on a finishing window would
     * fail.
     */
    @Override
    public void onCopyFinished() {
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            showInsufficientSpaceDialog();
        }
    }

    /**
     * Back does nothing while the move-progress dialog is visible, so a file move cannot be
     * abandoned halfway; otherwise the screen closes through finishWithResult.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog == null) {
            this.finishWithResult();
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            this.finishWithResult();
        }
    }

    /**
     * Picks the result code from shared preferences before finishing. When the intent asks for it,
     * the splash screen is started instead and no result is set.
     */
    private void finishWithResult() {

        if (getIntent().hasExtra("hasToStartPreviousActivity") && getIntent().getBooleanExtra("hasToStartPreviousActivity", false)) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            // Splitting on commas counts the selected interest ids; an empty string still yields
            // one element, so no selection counts as fewer than four.
            String[] ORDERID_LENGTH = PrefsManager.getInstance(this).getString("mag_orderid").split(",");
            // For example, "5,9,12" splits into three ids, so the opening list is written back to
            // both keys and code 118 is returned; "5,9,12,20" skips to the login checks.
            if (ORDERID_LENGTH.length < 4) {
                // Fewer than four interests selected: restore the previous selection
                PrefsManager.getInstance(this).removeKey("mag_orderid");
                PrefsManager.getInstance(this).putString("mag_orderid", savedOrderIds);
                PrefsManager.getInstance(this).putString("mag_temp_selected", savedOrderIds);
                setResult(118, new Intent());
            } else if (PrefsManager.getInstance(this).getInt("login") == 1) {
                if (PrefsManager.getInstance(this).getInt("fblogout") == 2) {
                    setResult(1, new Intent());
                } else {
                    setResult(2, new Intent());
                }
            } else if (savedOrderIds.equals(PrefsManager.getInstance(this).getString("mag_orderid"))) {
                setResult(1, new Intent());
            } else {
                setResult(115, new Intent());
            }
        }

        finish();
        // Must follow finish so that the closing animation replaces the default transition.
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    /**
     * The order matters: the database is opened before the presenter receives user details, the
     * interest list is captured before any page can change it, and tabs are built before the pager
     * because the pager's listeners need tabLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.applyStatusBarColor(R.color.settingsStatusColor);

        screenType = getResources().getString(R.string.screen_type);
        // The screen_type resource value "1" locks this screen to portrait; other values leave
        // rotation free.
        if (screenType.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Cleared on every open so that only a save made in this session sets it true again.
        PrefsManager.getInstance(this).putBoolean("myinterest_changed", false);
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.open();
        activityCallback = new ActivityCallback(this);
        userDetails = databaseHelper.getUserDetails();
        goldPaymentPresenter = new GoldPaymentPresenter(this, null, databaseHelper, activityCallback);
        goldPaymentPresenter.loadUserDetails(userDetails);
        // Baseline for finishWithResult; it must be read before the interest page is created.
        savedOrderIds = PrefsManager.getInstance(this).getString("mag_orderid");
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Values are loaded only for the "Google" store build when Play services are present;
        // otherwise the field stays null.
        if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            values = Values.getInstance();
            initValues();
        }

        setupTabs();
        setupViewPager();
    }

    /**
     * Only undoes the in-progress marker and the stored purchase type; nothing else is recorded
     * here.
     */
    private void trackPurchaseCancelled(String eventName, String userId, String details) {
        if (purchaseInProgress) {
            purchaseInProgress = false;
            PrefsManager.getInstance(this).putString("purchase_type", "");
        }

    }

    /**
     * Passes the token from preferences to the presenter; it is called after the payment flow with
     * request code 310 returns 311.
     */
    private void refreshUserToken() {
        goldPaymentPresenter.setUserToken(PrefsManager.getInstance(this).getUserToken(this));
    }

    /**
     * Fetches the shared instance if needed and then refreshes it, so the method also works when
     * onCreate skipped the assignment.
     */
    private void initValues() {
        if (values == null) {
            values = Values.getInstance();
        }

        values.refresh();
    }


    /**
     * The threshold matches finishWithResult: more than three ids, which means at least four, gets
     * the highlight colour. The button is made visible in both cases; only the colour changes.
     */
    private void updateContinueButton() {
        String orderId = PrefsManager.getInstance(this).getString("mag_orderid");
        if (orderId.split(",").length > 3) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
        } else {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
        }

    }

    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    private void savePurchaseType(String purchaseType) {
        PrefsManager.getInstance(this).putString("purchase_type", purchaseType);
    }

    /**
     * Integer.MIN_VALUE is the top bit, the window flag that lets the window draw the system bar
     * background; without it setStatusBarColor has no effect.
     */
    private void applyStatusBarColor(int colorRes) {
        Window window = this.getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(this.getResources().getColor(colorRes));
    }

    /**
     * Seven empty tabs are added first because getTabAt returns null for positions that do not
     * exist yet. Each one then gets an inflated icon view, and the count must match the adapter's
     * getCount.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);

        for (int index = 0; index < 7; ++index) {
            tabLayout.addTab(tabLayout.newTab());
        }

        View accountView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) accountView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.settings_account);
        tabLayout.getTabAt(0).setCustomView(accountView);
        View redeemView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) redeemView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.settings_set_redeem);
        tabLayout.getTabAt(1).setCustomView(redeemView);
        View storageView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) storageView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.ic_storage);
        tabLayout.getTabAt(2).setCustomView(storageView);
        View interestView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) interestView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.settings_my_interest);
        tabLayout.getTabAt(3).setCustomView(interestView);
        View familyView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) familyView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.settings_family_sharing);
        tabLayout.getTabAt(4).setCustomView(familyView);
        View locationView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) locationView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.settings_location);
        tabLayout.getTabAt(5).setCustomView(locationView);
        View helpView = LayoutInflater.from(this).inflate(R.layout.settings_imageview, null);
        ((ImageView) helpView.findViewById(com.facebook.common.R.id.image)).setImageResource(R.drawable.settings_help);
        tabLayout.getTabAt(6).setCustomView(helpView);
    }

    /**
     * Connects the pager and the tabs in both directions: swiping moves the tab indicator, and
     * tapping a tab moves the pager and sends one click-tracking event.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        pagerAdapter = new SettingsActivity.SettingsPagerAdapter(this.getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                HashMap trackingVal = new HashMap();

                trackingVal.put("OS", "Android");
                if (tab.getPosition() == 0) {
                    trackingVal.put("Type", "My Account Page");
                    trackingVal.put("Action", "SP - My Account");
                } else if (tab.getPosition() == 1) {
                    trackingVal.put("Type", "Redeem Coupon Page");
                    trackingVal.put("Action", "SP - Redeem");
                } else if (tab.getPosition() == 2) {
                    trackingVal.put("Type", "Memory Page");
                    trackingVal.put("Action", "SP - Memory");
                } else if (tab.getPosition() == 3) {
                    trackingVal.put("Type", "My Interests Page");
                    trackingVal.put("Action", "SP - My Interests");
                } else if (tab.getPosition() == 4) {
                    trackingVal.put("Type", "Family Plan Page");
                    trackingVal.put("Action", "SP - Family Plan");
                } else if (tab.getPosition() == 5) {
                    trackingVal.put("Type", "Country Page");
                    trackingVal.put("Action", "SP - Country");
                } else if (tab.getPosition() == 6) {
                    trackingVal.put("Type", "Help Page");
                    trackingVal.put("Action", "SP - Help");
                }
                trackingVal.put("Page", "Settings Page");
                CommonUtils.trackAppClick(SettingsActivity.this, trackingVal);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // A "displayTab" extra picks the first page: "coupon" opens page 1, "familyShare" opens
        // page 4, and any other value opens page 0.
        if (getIntent().hasExtra("displayTab")) {
            String tab = getIntent().getStringExtra("displayTab");
            switch (tab) {
                case "coupon":
                    viewPager.setCurrentItem(1);
                    break;

                case "familyShare":
                    viewPager.setCurrentItem(4);
                    break;

                default:
                    viewPager.setCurrentItem(0);
            }
        } else {
            // With no extra, the My Account event is sent directly. Page 0 is already current, so
            // setCurrentItem(0) does not raise a page change and no tab-selected event fires.
            viewPager.setCurrentItem(0);
            HashMap trackingVal = new HashMap();

            trackingVal.put("OS", "Android");
            trackingVal.put("Type", "My Account Page");
            trackingVal.put("Action", "SP - My Account");
            trackingVal.put("Page", "Settings Page");
            CommonUtils.trackAppClick(SettingsActivity.this, trackingVal);
        }
    }

    /**
     * Handles only id 999, the one showDatePicker passes to showDialog; every other id gets no
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 999) {
            return null;
        }
        int year = CommonUtils.year;
        // The starting date comes from shared static fields in CommonUtils, and the chosen date
        // goes to the shared listener there instead of to this activity.
        DatePickerDialog dialog = new DatePickerDialog(this, CommonUtils.dateSetListener, year, CommonUtils.month, CommonUtils.dayOfMonth);
        // Caps the picker at the current moment, so no future date can be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            releaseResources();
        }
        super.onDestroy();
    }

    /**
     * Records "Settings Page" as the purchase source before launching; request code 55 returns
     * through onActivityResult, where result 65 refreshes the memory page.
     */
    private void openGoldPayment() {
        savePurchaseType("Settings Page");
        Intent intent = new Intent(this, GoldPaymentActivity.class);
        intent.putExtra("isFromIssueActivity", "no");
        intent.putExtra("magazineId", "");
        intent.putExtra("magazineName", "");
        this.startActivityForResult(intent, 55);
    }

    /**
     * goldType tells the payment activity which plan to offer: "1", "2" and "3" come from the
     * monthly, mobile-data and free-trial callbacks. A 311 result with request code 310 is handled
     * in onActivityResult.
     */
    private void openFortumoPayment(String goldType) {
        Intent intent = new Intent(this, FortumoPaymentActivity.class);
        intent.putExtra("isGold", goldType);
        startActivityForResult(intent, 310);
    }

    /**
     * The OK action has an empty handler; it exists only so the snackbar shows a button that
     * dismisses it.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "" + message, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // -1 is opaque white; the message text below is set to -256, opaque yellow, and gravity
        // 119 fills the text view in both directions.
        snackbar.setActionTextColor(-1);
        TextView textView = (TextView) snackbar.getView().findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
        textView.setGravity(119);
        textView.setTextColor(-256);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onOneMonthVodafonePurchase() {
        openFortumoPayment("1");
    }

    /**
     * Uses the same four-item threshold as updateContinueButton, so the colour stays in line with
     * a live count before anything is saved.
     */
    @Override
    public void onCountChanged(int count) {
        if (count > 3 && this.continueButton != null) {
            this.continueButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
        } else {
            this.continueButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
        }
    }

    /**
     * Shows a horizontal progress dialog (style 1) scaled 0 to 100 and then creates the copier
     * with this activity as its listener. Progress and completion come back through
     * onCopyProgress, onFileCopied and onCopyFinished.
     */
    @Override
    public void moveFiles(String srcPath, String destPath) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Theme_PurchaseMessage);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // A non-empty placeholder message; a dialog created with no message may not show the
            // text view that onCopyProgress later fills.
            progressDialog.setMessage(" ");
            progressDialog.setProgressStyle(1);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
        }

        progressDialog.setProgress(0);
        progressDialog.show();
        new FileCopier(this, srcPath, destPath);
    }

    /**
     * Saves the new storage path both in preferences and in the application object, so the current
     * process and later launches agree on it. It then asks the pages to refresh so the storage
     * page shows the new location.
     */
    @Override
    public void onFileCopied(String destPath) {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            PrefsManager.getInstance(this).putString("user_storage", destPath);
            ((EvrorexApp) getApplicationContext()).setStoragePath(destPath);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns code 121 right away, but finishes only when no progress dialog is on screen.
     */
    @Override
    public void onStoreChanged(String selectedStore) {
        setResult(121, new Intent());
        if (progressDialog == null) {
            finish();
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            finish();
        }
    }

    @Override
    public void showDatePicker() {
        showDialog(999);
    }

    /**
     * Opens the subscription dialog and keeps a reference to it so onActivityResult can dismiss it
     * after a successful payment.
     */
    @Override
    public void showVodafoneDialog() {
        FragmentManager manager = getSupportFragmentManager();
        vodafoneGoldFragment = VodafoneGoldFragment.newInstance(false);
        vodafoneGoldFragment.show(manager, "gold_vodafone_subscription");
    }

    @Override
    public void onCopyProgress(String fileName, int progress) {
        // Progress updates are dropped when the dialog is gone or the activity is finishing.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage("Moving files of " + fileName);
                progressDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void onRefreshRequested(String source) {
        if (this.memoryFragment != null) {
            this.memoryFragment.refresh();
        }
    }

    @Override
    public void onMemoryItemUpdated(String id, String state) {
        if (memoryFragment != null) {
            memoryFragment.updateItem(id, state);
        }
    }

    /**
     * Synchronized on the activity, the same monitor the save task's background block takes, so
     * toggles cannot interleave with the clearing of the lists. An id moves out of the opposite
     * list before it is appended, so switching it on and then off leaves it only in
     * deselectedCategories.
     */
    @Override
    public synchronized void onCategoryToggled(String orderId, boolean isSelected) {
        if (isSelected) {
            if (deselectedCategories.contains(orderId)) {
                deselectedCategories.remove(orderId);
            }
            selectedCategories.add(orderId);
        } else {
            if (selectedCategories.contains(orderId)) {
                selectedCategories.remove(orderId);
            }
            deselectedCategories.add(orderId);
        }
    }

    /**
     * Only reacts when the interest page reports itself and it has already been created by the
     * adapter. The page's own views are looked up here because they exist only after the fragment
     * has a view.
     */
    @Override
    public void onFragmentShown(String tag) {
        if (tag.equalsIgnoreCase(InterestGridFragment.class.getName())) {
            if (interestGridFragment != null) {
                topLayout = (LinearLayout) interestGridFragment.getView().findViewById(R.id.topLayout);
                continueButton = (TextView) interestGridFragment.getView().findViewById(R.id.continueBtn);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires a network connection. The current list is copied to
                        // "mag_temp_selected" before the four-item check, so the copy happens even
                        // when the save is refused.
                        if (CommonUtils.isNetworkAvailable(SettingsActivity.this)) {
                            PrefsManager.getInstance(SettingsActivity.this).putBoolean("myinterest_selected", false);
                            PrefsManager.getInstance(SettingsActivity.this).putBoolean("refresh_myinterest", false);
                            String[] ids = PrefsManager.getInstance(SettingsActivity.this).getString("mag_orderid").split(",");
                            final String orderIds = PrefsManager.getInstance(SettingsActivity.this).getString("mag_orderid");
                            PrefsManager.getInstance(SettingsActivity.this).putString("mag_temp_selected", PrefsManager.getInstance(SettingsActivity.this).getString("mag_orderid"));
                            // Seconds since the epoch, passed as the third task parameter.
                            final String currentTime = String.valueOf(System.currentTimeMillis() / 1000L);
                            if (ids != null && ids.length >= 4) {
                                final String uuid = databaseHelper.getUserDetails().getUuID();
                                if (databaseHelper.getUserDetails().getUserID() != null) {
                                    CommonUtils.trackUserProfile(SettingsActivity.this, databaseHelper.getUserDetails().getUserID());
                                }

                                // Raw AsyncTask: execute receives a String[] as its varargs array,
                                // so the cast of Object[] back to String[] in doInBackground
                                // succeeds. params[0] is the uuid and params[1] is the id list.
                                AsyncTask task = new AsyncTask() {
                                    protected Void runInBackground(String... params) {
                                        synchronized (SettingsActivity.this) {
                                            // Nothing is saved unless some toggle happened since
                                            // the last save. With a non-empty uuid, the pending
                                            // lists are cleared and the change is flagged. With no
                                            // uuid, the list is written back to preferences.
                                            if (selectedCategories.size() > 0 || deselectedCategories.size() > 0) {
                                                if (params[0] != null && !params[0].equalsIgnoreCase("")) {
                                                    try {
                                                        deselectedCategories.clear();
                                                        selectedCategories.clear();
                                                        interestChanged = true;
                                                        PrefsManager.getInstance(SettingsActivity.this).putBoolean("myinterest_changed", true);
                                                        // 115 matches the code finishWithResult uses for a
                                                        // changed interest list, although finishWithResult
                                                        // picks its own code again on exit.
                                                        setResult(115, new Intent());
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                        CrashReporter.logException(exception);
                                                    }
                                                } else {
                                                    interestChanged = true;
                                                    PrefsManager.getInstance(SettingsActivity.this).putString("mag_orderid", params[1]);
                                                    PrefsManager.getInstance(SettingsActivity.this).putBoolean("myinterest_changed", true);
                                                    setResult(115, new Intent());
                                                }
                                            }
                                        }

                                        return null;
                                    }

                                    // Runs on the main thread after the background step, so
                                    // showing the snackbar is allowed here.
                                    protected void handleResult(Void result) {
                                        super.onPostExecute(result);
                                        if (interestChanged) {
                                            interestChanged = false;
                                            showSnackbar(getResources().getString(R.string.interest_changed));
                                            String[] magOrderIdList = orderIds.split(",");
                                            String categoryNames = "";

                                            // Joins category names in id order, so ids "3,7"
                                            // become the name for 3, a comma, then the name for 7.
                                            for (int i = 0; i < magOrderIdList.length; ++i) {
                                                if (i != 0) {
                                                    categoryNames = categoryNames + "," + databaseHelper.getCategoryName(magOrderIdList[i]);
                                                } else {
                                                    categoryNames = databaseHelper.getCategoryName(magOrderIdList[i]);
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    protected Object doInBackground(Object[] objects) {
                                        return runInBackground((String[]) objects);
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        handleResult((Void) result);
                                    }
                                };

                                task.execute(new String[]{uuid, orderIds, currentTime});
                            } else {
                                showSnackbar(getResources().getString(R.string.choose_atleast_4category));
                            }
                        } else {
                            showSnackbar(getResources().getString(R.string.check_your_internet_connection));
                        }
                    }
                });
                // The top layout is hidden and the button colour is set as soon as the page is
                // shown, before any click.
                hideTopLayout();
                updateContinueButton();
            }
        }
    }

    /**
     * Both branches make the same call, so the pages refresh as long as either the account or the
     * coupon page has been created.
     */
    public void refreshPages() {
        if (couponFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        } else if (accountFragment != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTryFreeLitePurchase() {
        this.openFortumoPayment("3");
    }

    /**
     * Sets 119 before going back, but finishWithResult replaces it with its own code unless the
     * intent asks to start the previous activity.
     */
    @Override
    public void onBackRequested() {
        setResult(119, new Intent());
        onBackPressed();
    }

    @Override
    public void onGoldPaymentRequested() {
        openGoldPayment();
    }

    @Override
    public void onErrorOccurred() {
        showSnackbar(getResources().getString(R.string.some_thing_went_wrong));
    }

    @Override
    public void onMobileDataRequired() {
        openFortumoPayment("2");
    }

    /**
     * Asks the live pages to refresh through getItemPosition instead of rebuilding them; the null
     * check covers a change that arrives before setupViewPager has run.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        androidx.viewpager.widget.PagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onConfigurationChanged(configuration);
    }

    /**
     * super is called the same way on both store paths. The branches then match request and result
     * codes against the values of the constant fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String purchaseData;
        if (AppConfig.getStoreName().equals("Google") && CommonUtils.isPlayServicesAvailable(this)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 55 && resultCode == 65) {
            if (memoryFragment != null) {
                memoryFragment.refresh();
            }
        }

        String billingResponseCode = "";
        String trackUserID;
        // Result 0 is a cancelled purchase: the in-progress marker is reset, the user session is
        // cleared, and the memory page receives the cleared details.
        if (requestCode == 10001 && resultCode == 0) {
            trackUserID = databaseHelper.getUserDetails().getUserID();
            trackPurchaseCancelled(this.getResources().getString(R.string.flurry_record_user_cancelled), trackUserID, billingResponseCode);
            UserDetails userDetails = CommonUtils.clearUserSession(this);
            this.memoryFragment.updateUserDetails(userDetails);
        } else
            if (requestCode == 310 && resultCode == 311) {
                if (vodafoneGoldFragment != null && vodafoneGoldFragment.isVisible()) {
                    vodafoneGoldFragment.dismiss();
                    vodafoneGoldFragment = null;
                }
                refreshUserToken();
        } else if (20001 == requestCode && -1 == resultCode) {
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String userSignupEmail = data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT");
            UserDetails userDetails = databaseHelper.getUserDetails();
            String userID = userDetails.getUserID();
            String countryCode = userDetails.getCountry_Code();
            forexList.clear();
            forexList = databaseHelper.getForexList(countryCode);
            if (forexList.size() == 0) {
                currencyCode = "USD";
                forexRate = "1";
                forexDcr = "1";
            } else {
                currencyCode = ((Forex) forexList.get(0)).getCurrencyCode();
                forexRate = ((Forex) forexList.get(0)).getRate();
                forexDcr = ((Forex) forexList.get(0)).getDcr();
            }
        }

    }

    /**
     * Creates each page on demand and records the new fragment in the matching activity field.
     * Those fields stay null until the page has been created, which is why the activity's
     * callbacks check them.
     */
    public class SettingsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private Context context;

        public SettingsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in setupTabs; the tab listener's positions and
            // displayTab also assume seven pages.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Called for every live page on notifyDataSetChanged, and used here as a refresh hook for
         * each page type. The base class result keeps each page in place, so pages are refreshed
         * instead of rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {

            if (object instanceof AccountFragment) {
                ((AccountFragment) object).refreshData();
            }

            if (object instanceof AccountFragment) {
                ((AccountFragment) object).refreshAccountView();
            }

            if (object instanceof InterestGridFragment) {
                ((InterestGridFragment) object).refreshLayout();
            }

            if (object instanceof CouponFragment) {
                ((CouponFragment) object).refreshCouponView();
            }

            if (object instanceof StorageFragment) {
                ((StorageFragment) object).refresh();
            }

            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new AccountFragment();
                    SettingsActivity.this.accountFragment = (AccountFragment) fragment;
                    return fragment;
                case 1:
                    fragment = new CouponFragment();
                    SettingsActivity.this.couponFragment = (CouponFragment) fragment;
                    // A "couponCode" extra is given to the page both by setter and in its
                    // arguments, so the code is still available when the page is rebuilt from
                    // saved state.
                    if (getIntent().hasExtra("couponCode")) {
                        couponFragment.setCouponCode(getIntent().getStringExtra("couponCode"));

                        Bundle bundle = new Bundle();
                        bundle.putString("couponCode", getIntent().getStringExtra("couponCode"));
                        couponFragment.setArguments(bundle);
                    }
                    return fragment;
                case 2:
                    fragment = StorageFragment.newInstance();
                    storageFragment = (StorageFragment) fragment;
                    return fragment;

                // The "fromSettings" argument tells the interest grid it is running inside this
                // screen.
                case 3:
                    fragment = new InterestGridFragment();
                    SettingsActivity.this.interestGridFragment = (InterestGridFragment) fragment;
                    Bundle bundle = new Bundle();
                    bundle.putString("fromSettings", "settings");
                    fragment.setArguments(bundle);
                    return fragment;
                case 4:
                    fragment = new MemoryFragment();
                    SettingsActivity.this.memoryFragment = (MemoryFragment) fragment;
                    return fragment;

                case 5:
                    // The store-change listener is set by method instead of in arguments, so it is
                    // only present when this adapter created the page.
                    fragment = new CountryPickerFragment();
                    ((CountryPickerFragment) fragment).setListener((CountryPickerFragment.OnStoreChangeListener) SettingsActivity.this);
                    return fragment;

                case 6:
                    fragment = new HelpFragment();
                    return fragment;

                // Positions outside 0 to 6 get a fresh account page that is not stored in
                // accountFragment.
                default:
                    fragment = new AccountFragment();
                    return fragment;
            }
        }
    }
}
