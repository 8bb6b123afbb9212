/*
 * Shows a filter screen with three tabs (languages, parental age rating and a magazine view
 * option) and keeps the choices in shared preferences through PrefsManager, with the age rating
 * also written to the user-details table through DatabaseHelper. onCreate picks a layout, then
 * initViews sizes the panels, fills the language list and wires every button. The fields
 * parentTab, filterType and parentalcontrolvalue record what the user touched and are read when OK
 * is pressed. Saving runs an AsyncTask: its background step writes preferences and the age rating,
 * its progress step runs languageSelect on the main thread, and its final step closes with result
 * 116 when one to three languages were picked. Age-rating changes and resets pass through password
 * dialogs (add, verify, change), each guarded by a boolean flag that its dismiss listener sets
 * back.
 */
package com.evrorex.mynewstand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.CommonUtils;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.mynewstand.models.GetLanguages;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import storage.DatabaseHelper;

/**
 * Holds its state in fields shared by the anonymous listeners, the dialogs and the save task, so a
 * value set in one dialog, such as parentalcontrolvalue or yourPassword, is what a later click
 * sees.
 */
public class FilterActivity extends AppCompatActivity {
    /**
     * Backing list of CountryAdapter; list row positions are indexes into it. loadLanguageList and
     * refreshAll rebuild it from the database, with an "All" entry at index 0 whenever the
     * database returned at least one language.
     */
    private ArrayList<GetLanguages> languages = new ArrayList<GetLanguages>();
    private DatabaseHelper database;

    private LinearLayout coordinateLayout;
    /**
     * Trimmed language names appended in list order by loadLanguageList and read by row index in
     * languageSelect; nothing in this class clears it.
     */
    private ArrayList<String> languageNames = new ArrayList<>();
    /**
     * Codes of the checked rows, refilled on each languageSelect call; when no checked row has a
     * code it holds the first name instead. onPostExecute uses its size to decide whether the
     * screen closes.
     */
    private ArrayList<String> languageCodes = new ArrayList<>();
    /**
     * Name part of each checked row (text before any "("), used by languageSelect to build the
     * mag_lang query string.
     */
    private ArrayList<String> languageFilters = new ArrayList<>();
    private String[] positionSelect = {};

    /**
     * Both buttons sit in the parental panel and are looked up only when that tab is opened, so
     * save stays null until then; showAddPasswordDialog checks for that before changing its text.
     */
    private Button save, btnSetPass;
    private ImageView imgAll, imgGold, imgFilterDialog;
    private DisplayMetrics displayMetrics;
    /**
     * needsPasswordSetup, needsPasswordVerify and canEditFilters are true while the add, verify
     * and change password dialogs may open. Each is set false when its dialog opens and back to
     * true on dismiss, so fast double taps cannot stack two dialogs. parentalChanged is set by
     * reset and changes what a successful password entry does.
     */
    private boolean languageChange = false, needsPasswordSetup = true, needsPasswordVerify = true, parentalChanged = false, closeit = true, canEditFilters = true;


    /**
     * screenType comes from resources: "1" selects the mobile layout and sizing, and "3" uses a
     * taller landscape panel. selectedColor is the background of the active tab, and yourPassword
     * caches the "your_password" preference.
     */
    private String screenType, selectedColor = "#F6F6F6", yourPassword = "";



    /**
     * Labels for the parental rows, loaded from R.array.parental_control when the parental tab
     * opens; row index i stands for age rating i + 1.
     */
    private String[] parnetalControlVlaues;

    /**
     * -1 means no rating was chosen on this screen. Rows 0 to 3 set 1 to 4, and 4 is stored as 8.
     * The save task uses -1 to decide which preference feeds the database.
     */
    private int parentalcontrolvalue = -1;

    private UserDetails objectUserDetails;


    StringBuffer sb_a = new StringBuffer();
    /**
     * filterType is 0 for the "all magazines" radio and 1 for the other one, and is read only to
     * pick the analytics event on save. parentTab is 0 for languages (the default), 1 for parental
     * control and 2 for magazines.
     */
    private int filterType, parentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views by id and sizes them
        // differently for screen type "1".
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            setContentView(R.layout.filter_magazines_mobile);
        } else {
            setContentView(R.layout.filter_magazines);
        }
        //get Database Values Languages
        initViews();

        // The language tab is the one shown first, so its page-visit and click events are sent on
        // creation.
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put("Page", "Magazine filter - Language");
        propertyMap.put("OS", "Android");
        CommonUtils.trackPageVisit(FilterActivity.this, propertyMap);

        HashMap<String, String> propertyApp = new HashMap<>();
        propertyApp.put("OS", "Android");
        propertyApp.put("Type", "Language Page");
        propertyApp.put("Action", "Filter Page - Language");
        propertyApp.put("Page", "Filter Page");
        CommonUtils.trackAppClick(FilterActivity.this, propertyApp);
    }

    private void initViews() {

        // The database is opened here if needed, because getUserDetails and getLanguages are
        // called further down in this method.
        database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }

        Point point = CommonUtils.getScreenSize(FilterActivity.this);
        // Panel height depends on orientation and screen type. Portrait on non-mobile layouts gets
        // 40% of the screen height; portrait mobile gets the full display height; landscape gets
        // 50% for type "3" and 40% otherwise. For example, point.y = 1200 at 40% gives (1200 * 40)
        // / 100 = 480 px.
        int currentOrientation = this.getResources().getConfiguration().orientation;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = 0;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            if (!screenType.equalsIgnoreCase("1")) {
                height = (point.y * 40) / 100;
            } else {
                height = displayMetrics.heightPixels;
            }
        } else if (screenType.equalsIgnoreCase("3")) {
            height = (point.y * 50) / 100;
        } else {
            height = (point.y * 40) / 100;
        }

        LinearLayout mlanguageLayout = findViewById(R.id.mFilterLanguages);
        LinearLayout mParentCntrlLayout = findViewById(R.id.mFilterParentalControl);
        LinearLayout mFavouritelayout = findViewById(R.id.mFilterMagazines);
        LinearLayout languageLayout = findViewById(R.id.layout_language);
        LinearLayout myStoreLayout = findViewById(R.id.layout_store);
        LinearLayout parantalLayout = findViewById(R.id.layout_parental);
        LinearLayout magazinesLayout = findViewById(R.id.layout_magazines);
        LinearLayout closeitId = findViewById(R.id.mBtCloseFilter);
        LinearLayout mallmagzIdLayout = findViewById(R.id.mBtnallMagazines);
        LinearLayout mOnlyGoldLayout = findViewById(R.id.mBtnOnlyEvrorexGold);
        LinearLayout mFooterLayoutId = findViewById(R.id.mLinearFilterMobileParent);
        Button ok = findViewById(R.id.mBtnOk);
        imgAll = findViewById(R.id.mImageall);
        coordinateLayout = findViewById(R.id.coordinateLayout);
        imgGold = findViewById(R.id.mImageEvrorexGold);
        TextView cancelId = findViewById(R.id.mBtnCancel);
        Button resetId = findViewById(R.id.mBtnRestFilter);
        imgFilterDialog = findViewById(R.id.mFilterimg_dialog);
        LinearLayout mParentalBoard = findViewById(R.id.layout_ParentalDetailboard);
        LinearLayout mLanguageboard = findViewById(R.id.layout_LanguageDetailboard);
        LinearLayout filterLL = findViewById(R.id.linearFilterMagazines);

        // Used on non-mobile layouts to give the body and both detail boards the same computed
        // height.
        LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);

        // Footer width is the display width less 22 dp; on a 1080 px wide screen where 22 dp comes
        // to 66 px this gives 1014 px.
        int footerWidth = (int) (displayMetrics.widthPixels - CommonUtils.dpToPx(22.0F, FilterActivity.this));


        FrameLayout.LayoutParams footerParam = new FrameLayout.LayoutParams(
                footerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The mobile layout sizes the body from the screen width instead, e.g. 1080 px wide gives
        // a body 1280 px tall, and fixes the footer width.
        if (screenType.equalsIgnoreCase("1")) {
            LinearLayout.LayoutParams bodyParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    displayMetrics.widthPixels + 200);
            mFooterLayoutId.setLayoutParams(footerParam);
            filterLL.setLayoutParams(bodyParam);
        } else {
            filterLL.setLayoutParams(parentParam);
            mParentalBoard.setLayoutParams(parentParam);
            mLanguageboard.setLayoutParams(parentParam);
        }


        ListView langaugeList = findViewById(R.id.language_list);
        // One adapter instance is shared by loading, resetting and saving, so notifyDataSetChanged
        // calls from any of them refresh the same list.
        CountryAdapter adapter = new CountryAdapter(FilterActivity.this);
        ListView parantelList = findViewById(R.id.parentalControl_option_list);

        // Read before the filter-icon check below. Later the close, reset and parental paths read
        // its age block and rating.
        objectUserDetails = database.getUserDetails();


        // loadLanguageList sets the adapter and restores the saved checks before allFunction adds
        // the click rule that keeps "All" exclusive.
        loadLanguageList(langaugeList, adapter);
        allFunction(langaugeList, adapter);

        // The highlighted filter icon is shown when any filter differs from its default:
        // "filteredMagazines" is "2", store_language is not "mag_lang='All'", or the stored age
        // rating is present and not "8". Because && binds tighter than ||, the null check applies
        // only to the age-rating part.
        if (PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "filteredMagazines").equals("2") || !PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "store_language", "mag_lang='All'").equals("mag_lang='All'") || objectUserDetails.getAgeRating() != null && !objectUserDetails.getAgeRating().equals("8")) {
            imgFilterDialog.setBackgroundResource(R.drawable.ic_home_filter_grey);
        } else {
            imgFilterDialog.setBackgroundResource(R.drawable.filter_grey);
        }

        // "first_time_filter" reads as true until it is cleared here. On that first visit the
        // magazine filter is set to "1", and temp_parental_control takes parental_age, or "8" for
        // both when parental_age is empty.
        if (PrefsManager.getInstance(FilterActivity.this).getBooleanDefaultTrue( "first_time_filter")) {
            PrefsManager.getInstance(FilterActivity.this).setFlag( "first_time_filter", false);
            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
            imgAll.setBackgroundResource(R.drawable.radio_active);
            if (PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "parental_age").equals("")) {
                PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", "8");
                PrefsManager.getInstance(FilterActivity.this).putString("parental_age", "8");
            } else {
                PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "parental_age"));
            }
        }

        // "1" checks the all-magazines radio. Any other stored value, including an empty one,
        // checks the second radio and sets filterType to 1.
        if (PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "filteredMagazines").equalsIgnoreCase("1")) {
            imgAll.setBackgroundResource(R.drawable.radio_active);
        } else {
            imgGold.setBackgroundResource(R.drawable.radio_active);
            filterType = 1;
        }

        languageLayout.setVisibility(View.VISIBLE);

        // Close leaves without setting a result. finish only schedules the activity's end, so the
        // flag update after it still runs.
        closeitId.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> propertyApp = new HashMap<>();
                propertyApp.put("OS", "Android");
                propertyApp.put("Action", "HP - Filter - Close");
                propertyApp.put("Page", "Filter Page");
                CommonUtils.trackAppClick(FilterActivity.this, propertyApp);

                closeit = true;
                finish();
                // "selected_parental_control" is cleared unless the account has an age block other
                // than "0"; onDestroy and refreshAll apply the same rule.
                if (objectUserDetails == null || objectUserDetails.getAgeBlock() == null || objectUserDetails.getAgeBlock().isEmpty() || objectUserDetails.getAgeBlock().equals("0")) {
                    PrefsManager.getInstance(FilterActivity.this).setFlag( "selected_parental_control", false);
                }
            }
        });

        // Magazines tab: shows only its panel, highlights itself and records parentTab 2 for the
        // save analytics.
        mFavouritelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentTab = 2;
                myStoreLayout.setVisibility(View.GONE);
                parantalLayout.setVisibility(View.GONE);
                languageLayout.setVisibility(View.GONE);
                mlanguageLayout.setBackgroundColor(Color.WHITE);
                mParentCntrlLayout.setBackgroundColor(Color.WHITE);
                magazinesLayout.setVisibility(View.VISIBLE);
                mFavouritelayout.setBackgroundColor(Color.parseColor(selectedColor));


                HashMap<String, String> propertyApp = new HashMap<>();
                propertyApp.put("OS", "Android");
                propertyApp.put("Type", "Magazine View Settings");
                propertyApp.put("Action", "Filter Page - Magazines");
                propertyApp.put("Page", "Filter Page");
                CommonUtils.trackAppClick(FilterActivity.this, propertyApp);


                HashMap<String, String> propertyMap = new HashMap<>();
                propertyMap.put("Page", "Magazine filter - Magazines");
                propertyMap.put("OS", "Android");
                CommonUtils.trackPageVisit(FilterActivity.this, propertyMap);
            }
        });


        // Language tab: shows its panel and calls allFunction again, which replaces the list's
        // item click listener with the same rule.
        mlanguageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentTab = 0;
                magazinesLayout.setVisibility(View.GONE);
                myStoreLayout.setVisibility(View.GONE);
                parantalLayout.setVisibility(View.GONE);
                mFavouritelayout.setBackgroundColor(Color.WHITE);
                mParentCntrlLayout.setBackgroundColor(Color.WHITE);
                languageLayout.setVisibility(View.VISIBLE);
                mlanguageLayout.setBackgroundColor(Color.parseColor(selectedColor));
                allFunction(langaugeList, adapter);

                HashMap<String, String> propertyApp = new HashMap<>();
                propertyApp.put("OS", "Android");
                propertyApp.put("Type", "Language Page");
                propertyApp.put("Action", "Filter Page - Language");
                propertyApp.put("Page", "Filter Page");
                CommonUtils.trackAppClick(FilterActivity.this, propertyApp);


                HashMap<String, String> propertyMap = new HashMap<>();
                propertyMap.put("Page", "Magazine filter - Language");
                propertyMap.put("OS", "Android");
                CommonUtils.trackPageVisit(FilterActivity.this, propertyMap);
            }
        });


        // Parental tab: loads the password, the row labels and the panel buttons on demand.
        // refreshParentalList then wires those buttons, so their listeners exist only after this
        // tab has been opened once.
        mParentCntrlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentTab = 1;
                magazinesLayout.setVisibility(View.GONE);
                languageLayout.setVisibility(View.GONE);
                myStoreLayout.setVisibility(View.GONE);
                mFavouritelayout.setBackgroundColor(Color.WHITE);
                mlanguageLayout.setBackgroundColor(Color.WHITE);
                parantalLayout.setVisibility(View.VISIBLE);
                mParentCntrlLayout.setBackgroundColor(Color.parseColor(selectedColor));

                yourPassword = PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "your_password");
                parnetalControlVlaues = getResources().getStringArray(R.array.parental_control);

                btnSetPass = findViewById(R.id.btnSetPass);
                save = findViewById(R.id.btnSave);

                AppLog.verboseLog("valuesCantrol", "" + parnetalControlVlaues);
                try {
                    // A stored password turns the save button into a reset-password button.
                    if (yourPassword != null && !yourPassword.equals("")) {
                        save.setText(getResources().getString(R.string.reset_password));
                    }
                    // While "selected_parental_control" reads true (also when unset), the rating
                    // comes from parental_age with "8" as default. Otherwise it comes from
                    // temp_parental_control and is also written to the database.
                    if (PrefsManager.getInstance(FilterActivity.this).getBooleanDefaultTrue( "selected_parental_control")) {
                        parentalcontrolvalue = Integer.parseInt(PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "parental_age", "8"));
                    } else {
                        parentalcontrolvalue = Integer.parseInt(PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty(
                                "temp_parental_control"));
                        AppLog.verboseLog("parental_control", "@@@@@" + parentalcontrolvalue);
                        ContentValues values = new ContentValues();

                        values.put("age_rating", parentalcontrolvalue);
                        database.updateUserDetails(values);
                    }
                } catch (NumberFormatException e) {
                    CrashReporter.logException(e);
                    SharedPreferences prefs = getSharedPreferences("referral", 0);
                    String age_rating = prefs.getString("referrer_age_rating", "8");

                    PrefsManager.getInstance(FilterActivity.this).putString("parental_age", age_rating);
                    ContentValues values = new ContentValues();

                    values.put("age_rating", age_rating);
                    database.updateUserDetails(values);
                    e.printStackTrace();
                }


                // Rebuilds the parental list, checks the row for the current rating and installs
                // the row and button listeners.
                refreshParentalList(parantelList, langaugeList, adapter);

                HashMap<String, String> propertyApp = new HashMap<>();
                propertyApp.put("OS", "Android");
                propertyApp.put("Type", "Parental Control Page");
                propertyApp.put("Action", "Filter Page - Parental Control");
                propertyApp.put("Page", "Filter Page");
                CommonUtils.trackAppClick(FilterActivity.this, propertyApp);


                HashMap<String, String> propertyMap = new HashMap<>();
                propertyMap.put("Page", "Magazine filter - Parental Control");
                propertyMap.put("OS", "Android");
                CommonUtils.trackPageVisit(FilterActivity.this, propertyMap);
            }
        });

        // Only records the pending choice in "showMagazines"; the save task copies it to
        // "filteredMagazines".
        mallmagzIdLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                filterType = 0;
                PrefsManager.getInstance(FilterActivity.this).putString("showMagazines", "1");
                imgAll.setBackgroundResource(R.drawable.radio_active);
                imgGold.setBackgroundResource(R.drawable.radio);

            }
        });


        // Records "2" as the pending choice; the icon check in initViews and onPostExecute treats
        // "filteredMagazines" equal to "2" as an active filter.
        mOnlyGoldLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                filterType = 1;
                PrefsManager.getInstance(FilterActivity.this).putString("showMagazines", "2");
                imgAll.setBackgroundResource(R.drawable.radio);
                imgGold.setBackgroundResource(R.drawable.radio_active);

            }
        });


        // OK first logs the generic save event and one event for the tab last opened, then writes
        // everything in the save task.
        ok.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {


                HashMap<String, String> propertyApp = new HashMap<>();
                propertyApp.put("OS", "Android");
                propertyApp.put("Action", "HP - Filter - Save");
                propertyApp.put("Page", "Filter Page");
                CommonUtils.trackAppClick(FilterActivity.this, propertyApp);


                if (parentTab == 0) {
                    HashMap<String, String> propertyAppLanguages = new HashMap<>();
                    propertyAppLanguages.put("OS", "Android");
                    propertyAppLanguages.put("Type", "Language Page");
                    propertyAppLanguages.put("Action", "Filter Page - Language Change");
                    propertyAppLanguages.put("Page", "Filter Page");
                    CommonUtils.trackAppClick(FilterActivity.this, propertyAppLanguages);

                } else if (parentTab == 1) {
                    HashMap<String, String> propertyAppParental = new HashMap<>();
                    propertyAppParental.put("OS", "Android");
                    propertyAppParental.put("Type", "Parental Control Page");
                    propertyAppParental.put("Action", "Filter Page - Parental Control Change");
                    propertyAppParental.put("Page", "Filter Page");
                    CommonUtils.trackAppClick(FilterActivity.this, propertyAppParental);


                } else if (parentTab == 2) {

                    // Only the magazines tab reports which radio was active, using filterType,
                    // which may still hold its value from initViews if neither radio was tapped.
                    if (filterType == 0) {
                        HashMap<String, String> propertyAppMagazines = new HashMap<>();
                        propertyAppMagazines.put("OS", "Android");
                        propertyAppMagazines.put("Type", "Magazine View Settings");
                        propertyAppMagazines.put("Action", "Filter Page - Magazines All");
                        propertyAppMagazines.put("Page", "Filter Page");
                        CommonUtils.trackAppClick(FilterActivity.this, propertyAppMagazines);
                    } else {
                        if (filterType == 1) {
                            HashMap<String, String> propertyAppMagazines = new HashMap<>();
                            propertyAppMagazines.put("OS", "Android");
                            propertyAppMagazines.put("Type", "Magazine View Settings");
                            propertyAppMagazines.put("Action", "Filter Page - Magazines Only MG");
                            propertyAppMagazines.put("Page", "Filter Page");
                            CommonUtils.trackAppClick(FilterActivity.this, propertyAppMagazines);
                        }
                    }
                }

                // The progress type is ListView so that doInBackground can hand the list to
                // onProgressUpdate, which runs languageSelect on the main thread.
                AsyncTask<Void, ListView, Void> saveFilterTask = new AsyncTask<Void, ListView, Void>() {

                    @SuppressWarnings("deprecation")
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // Plain icon only when all three defaults hold: magazines not "2",
                        // store_language equal to its first-time value, and rating exactly "8".
                        // Otherwise the highlighted icon is used. objectUserDetails here is the
                        // copy reloaded in doInBackground.
                        if (!PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("filteredMagazines").equals("2") && PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "store_language", "mag_lang='All'").equals(
                                "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "store_language_first_time"))
                                && objectUserDetails.getAgeRating().equals("8")) {

                            imgFilterDialog.setBackgroundResource(R.drawable.filter_grey);
                        } else {

                            imgFilterDialog.setBackgroundResource(R.drawable.ic_home_filter_grey);
                        }

                        // The screen closes with result 116 only when 1 to 3 language codes were
                        // collected. Otherwise it stays open with a toast, and languageSelect has
                        // stored no language.
                        if(languageCodes.size()>0 && languageCodes.size()<=3) {
                            setResult(116, new Intent());
                            finish();
                        }
                        else{
                            Toast.makeText(FilterActivity.this, "You Should Not Select More Than 3 Languages", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        // Marks interests as changed for other screens and clears the selected
                        // flag, so the next parental-tab visit reads temp_parental_control.
                        PrefsManager.getInstance(FilterActivity.this).putBoolean("myinterest_changed", true);
                        PrefsManager.getInstance(FilterActivity.this).setFlag("selected_parental_control", false);

                        // Commits the pending radio choice; with no choice recorded,
                        // "filteredMagazines" becomes "1".
                        if (!PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("showMagazines").equals("")) {
                            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("showMagazines"));
                        } else {
                            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
                        }

                        // When languageChange is set, the list is reset to only the "All" row, and
                        // store_language gets its first-time value with row 0 as the saved
                        // position.
                        if (languageChange) {
                            languageChange = false;
                            PrefsManager.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    langaugeList.setSelected(true);
                                    langaugeList.setSelection(i);
                                    langaugeList.setItemChecked(i, true);
                                } else {
                                    langaugeList.setSelected(false);
                                    langaugeList.setSelection(i);
                                    langaugeList.setItemChecked(i, false);
                                }

                            }
                            adapter.notifyDataSetChanged();
                            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "");
                            PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
                            PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
                            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "store_language_first_time"));


                        }

                        //if age rating not selected from parental control then we have store temp age rating value
                        if (parentalcontrolvalue == -1) {
                            // No row was chosen. A non-empty parental_age is copied into
                            // temp_parental_control, and parental_age then takes temp (default
                            // "8"), so both end equal; for example parental_age "3" leaves both at
                            // "3", and the database gets "3".
                            if (!PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "parental_age").equals("")) {
                                PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "parental_age"));
                            }
                            PrefsManager.getInstance(FilterActivity.this).putString("parental_age", "" + PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "temp_parental_control", "8"));

                            ContentValues values = new ContentValues();
                            values.put("age_rating", PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "temp_parental_control"));
                            database.updateUserDetails(values);
                        } else {
                            // A row was chosen, but parental_age only changes once a password
                            // dialog accepts it. So temp takes parental_age, and the database
                            // stores that confirmed value, not the raw row choice.
                            PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "parental_age"));
                            ContentValues values = new ContentValues();
                            values.put("age_rating", PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "temp_parental_control"));
                            database.updateUserDetails(values);

                        }

                        // AsyncTask posts the progress update to the main thread before the
                        // result, so languageCodes is filled by languageSelect when onPostExecute
                        // checks its size.
                        publishProgress(langaugeList);


                        // Reloaded so the icon check in onPostExecute sees the rating just
                        // written.
                        objectUserDetails = database.getUserDetails();


                        try {
                            if (PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("filteredMagazines").equals("1")) {


                            } else if (PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("filteredMagazines").equals("2")) {

                            }
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }


                        return null;

                    }

                    @Override
                    protected void onProgressUpdate(ListView... values) {
                        super.onProgressUpdate(values);
                        languageSelect(values[0]);
                    }
                };
                // The thread-pool executor runs this task without waiting behind other AsyncTasks
                // on the default serial executor.
                saveFilterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Cancel leaves without a result and always clears "selected_parental_control", unlike
        // close, which keeps it for accounts with an age block.
        cancelId.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeit = true;
                PrefsManager.getInstance(FilterActivity.this).setFlag("selected_parental_control", false);
                finish();
            }
        });

        // Logs the reset click, then refreshAll decides whether to reset at once or ask for a
        // password first.
        resetId.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> propertyApp = new HashMap<>();
                propertyApp.put("OS", "Android");
                propertyApp.put("Action", " HP - Filter - Reset");
                propertyApp.put("Page", "Filter Page");
                CommonUtils.trackAppClick(FilterActivity.this, propertyApp);

                refreshAll(langaugeList, adapter);
            }
        });

    }


    /**
     * Reads the outer languages field on each call, so replacing that list and calling
     * notifyDataSetChanged is enough to redraw the rows. Item ids are the row positions.
     */
    public class CountryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public CountryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private CheckedTextView countryName;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row view is inflated only when none is recycled; its CheckedTextView is cached in
            // the tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settingsscreen_list, null);
                holder = new ViewHolder();
                holder.countryName = (CheckedTextView) convertView.findViewById(R.id.countryName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The Unicode left-to-right mark in front keeps each name laid out left to right
            // whatever script it starts with.
            holder.countryName.setText("\u200E" + languages.get(position).getLang());
            return convertView;
        }
    }

    /**
     * The array given to super sets the row count, while getView reads the text from
     * parnetalControlVlaues; refreshParentalList passes that same array, so the two agree.
     */
    public class ParentalControlAdapter extends ArrayAdapter {

        public ParentalControlAdapter(Context context, int textViewResourceId,
                                      String[] Strings) {
            super(context, textViewResourceId, Strings);
        }

        private class ViewHolder {
            private CheckedTextView checkParental;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settingsscreen_parentalcontrol, null);
                holder = new ViewHolder();
                holder.checkParental = (CheckedTextView) convertView.findViewById(R.id.checkParentalControl);
                // The typeface is loaded from assets only when a new row view is created, not for
                // recycled rows.
                holder.checkParental.setTypeface(Typeface.createFromAsset(
                        FilterActivity.this.getApplicationContext().getAssets(),
                        "Hind-Light.ttf"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] languages = parnetalControlVlaues;
            // Labels go through Html.fromHtml, so the string array may contain markup.
            holder.checkParental.setText(Html.fromHtml(languages[position]));
            return convertView;
        }
    }

    /**
     * Picks the row that matches the current rating, where row = rating - 1 and 8 counts as 4. For
     * example parental_age "8" becomes "4", which checks row 3, and temp "2" checks row 1.
     */
    private void refreshParentalList(ListView refreshParentalList,
                                     ListView countryListView,
                                     CountryAdapter countryAdapterMethod) {
        ParentalControlAdapter parentalAdapter = new ParentalControlAdapter(FilterActivity.this, R.layout.settingsscreen_parentalcontrol, parnetalControlVlaues);
        refreshParentalList.setAdapter(parentalAdapter);
        parentalAdapter.notifyDataSetChanged();

        String parentalValue = "";
        // The selected flag chooses the source: parental_age (default "8") when set, otherwise
        // temp_parental_control, where "-1" stands for no value.
        if (PrefsManager.getInstance(FilterActivity.this).getBooleanDefaultTrue("selected_parental_control")) {
            parentalValue = PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("parental_age", "8");
        } else {
            parentalValue = PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "-1");
        }

        // Only an empty stored string reaches this branch. The account's own rating is used then:
        // missing, "0" or "-1" checks row 3, and e.g. "3" checks row 2.
        if (parentalValue == null || parentalValue.equalsIgnoreCase("")) {
            if (objectUserDetails.getAgeRating() == null || objectUserDetails.getAgeRating().isEmpty() || objectUserDetails.getAgeRating().equals("0") || objectUserDetails.getAgeRating().equals("-1")) {
                refreshParentalList.setItemChecked(3, true);
            } else {
                int ageRating = Integer.parseInt(objectUserDetails.getAgeRating());
                refreshParentalList.setItemChecked((ageRating == 8 ? 4 : ageRating) - 1, true);
            }
        } else {
            // "-1" checks the last row (index 3); "8" is turned into "4" first, so it checks row 3
            // too.
            if (!parentalValue.equalsIgnoreCase("-1")) {
                if (parentalValue.equals("8")) {
                    parentalValue = "4";
                }
                refreshParentalList.setItemChecked(Integer.parseInt(parentalValue) - 1, true);
            } else {
                refreshParentalList.setItemChecked(3, true);
            }
        }
        // Listeners are attached after the adapter and the initial check, so restoring the check
        // does not trigger the password flow.
        refreshParentalControl(countryListView, refreshParentalList, countryAdapterMethod);
    }


    private void refreshParentalControl(final ListView countryListView,
                                        final ListView refreshParentalList,
                                        final CountryAdapter countryAdapterMethod) {
        refreshParentalList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int i, long l) {

                // When the account's age block is "1", no row may be changed. The dialog is shown
                // and the check moves back to the stored age rating's row, rating - 1 (8 is row 3).
                // getAgeRating must then parse as an int.
                if (objectUserDetails != null && objectUserDetails.getAgeBlock() != null && !objectUserDetails.getAgeBlock().isEmpty() && objectUserDetails.getAgeBlock().equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new androidx.appcompat.view.ContextThemeWrapper(FilterActivity.this,
                                    android.R.style.Theme_DeviceDefault_Light));

                    builder.setCancelable(true);
                    builder.setTitle("Access Denied");
                    builder.setMessage("You cannot change this setting for your account");
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Remember, create doesn't show the dialog
                    if (!isFinishing()) {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                    refreshParentalList.setItemChecked(i, false);
                    int age_rating = Integer.parseInt(objectUserDetails.getAgeRating());
                    refreshParentalList.setItemChecked((age_rating == 8 ? 4 : age_rating) - 1, true);
                    return;
                }

                // Rows 0 to 3 set parentalcontrolvalue to 1 to 4. The change is not stored here:
                // with no password saved, the add-password dialog opens; otherwise the verify
                // dialog does, and that dialog writes parental_age on success.
                switch (i) {
                    case 0:
                        parentalcontrolvalue = 1;

                        if (parentalcontrolvalue != -1) {
                            if (yourPassword.equals("")) {
                                if (needsPasswordSetup) {
                                    needsPasswordSetup = false;
                                    FilterActivity.this.showAddPasswordDialog();
                                }
                            } else {
                                if (needsPasswordVerify) {
                                    needsPasswordVerify = false;
                                    showPasswordDialog(countryListView, countryAdapterMethod);
                                }
                            }
                        }
                        break;

                    case 1:
                        parentalcontrolvalue = 2;

                        if (parentalcontrolvalue != -1) {
                            if (yourPassword.equals("")) {
                                if (needsPasswordSetup) {
                                    needsPasswordSetup = false;
                                    FilterActivity.this.showAddPasswordDialog();
                                }
                            } else {
                                if (needsPasswordVerify) {
                                    needsPasswordVerify = false;
                                    showPasswordDialog(countryListView, countryAdapterMethod);
                                }
                            }
                        }
                        break;

                    case 2:
                        parentalcontrolvalue = 3;

                        if (parentalcontrolvalue != -1) {
                            if (yourPassword.equals("")) {
                                if (needsPasswordSetup) {
                                    needsPasswordSetup = false;
                                    FilterActivity.this.showAddPasswordDialog();
                                }
                            } else {
                                if (needsPasswordVerify) {
                                    needsPasswordVerify = false;
                                    showPasswordDialog(countryListView, countryAdapterMethod);
                                }
                            }
                        }
                        break;

                    case 3:
                        parentalcontrolvalue = 4;

                        if (parentalcontrolvalue != -1) {
                            if (yourPassword.equals("")) {
                                if (needsPasswordSetup) {
                                    needsPasswordSetup = false;
                                    FilterActivity.this.showAddPasswordDialog();
                                }

                            } else {
                                if (needsPasswordVerify) {
                                    needsPasswordVerify = false;
                                    showPasswordDialog(countryListView, countryAdapterMethod);
                                }
                            }
                        }
                        break;
                }
            }
        });


        // Change-password dialog; canEditFilters keeps a second tap from opening another until the
        // first is dismissed.
        btnSetPass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canEditFilters) {
                    canEditFilters = false;
                    showChangePasswordDialog();
                }

            }

        });


        // With a rating set, this button opens the add-password dialog when none exists, or the
        // change-password dialog otherwise; the text set in the tab handler matches that.
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentalcontrolvalue != -1) {
                    if (yourPassword.equals("")) {
                        if (needsPasswordSetup) {
                            needsPasswordSetup = false;
                            FilterActivity.this.showAddPasswordDialog();
                        }
                    } else {
                        if (canEditFilters) {
                            canEditFilters = false;
                            showChangePasswordDialog();
                        }
                    }
                }
            }
        });

    }


    /**
     * All three fields must be filled, the current one must equal yourPassword, and the new one
     * must equal the re-entry. Only then is the password saved and re-read into yourPassword; each
     * failure leaves the dialog open and shows a snackbar.
     */
    public void showChangePasswordDialog() {
        AppCompatDialog dialog = new AppCompatDialog(FilterActivity.this);
        dialog.setContentView(R.layout.settingsscreen_setpswd);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView closebtn = (TextView) dialog.findViewById(R.id.closebtn);
        final EditText currentPassword = (EditText) dialog.findViewById(R.id.current_password);
        final EditText newPassword = (EditText) dialog.findViewById(R.id.newSet_password);
        final EditText reEnterPassword = (EditText) dialog.findViewById(R.id.reEnter_password);
        Button save = (Button) dialog.findViewById(R.id.save_password);

        // Focus puts the text color back to black in each field.
        currentPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentPassword.setTextColor(Color.BLACK);

                }
            }
        });

        newPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPassword.setTextColor(Color.BLACK);

                }
            }
        });


        reEnterPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    reEnterPassword.setTextColor(Color.BLACK);

                }
            }
        });

        closebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                canEditFilters = true;
                dialog.dismiss();
            }
        });


        // Resets canEditFilters for every way the dialog closes, including an outside touch, the
        // back key and a successful save.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                canEditFilters = true;

            }
        });

        // Shown before the save listener is set; both happen in the same main-thread call, so no
        // click can arrive in between.
        dialog.show();
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String old_password = currentPassword.getText().toString();
                String new_password = newPassword.getText().toString();
                String reenter_password = reEnterPassword.getText().toString();

                if (!old_password.isEmpty() && !new_password.isEmpty() && !reenter_password.isEmpty()) {
                    if (old_password.contentEquals(yourPassword)) {
                        if (new_password.contentEquals(reenter_password)) {
                            PrefsManager.getInstance(FilterActivity.this).putString("your_password", new_password);
                            yourPassword = PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("your_password", "0");
                            dialog.dismiss();
                            showMessage(FilterActivity.this.getResources().getString(R.string.password_changed_successfully));

                        } else {
                            showMessage(FilterActivity.this.getResources().getString(R.string.missmatch));
                        }
                    } else {
                        showMessage(FilterActivity.this.getResources().getString(R.string.do_not_match_old_pass));
                    }

                } else {
                    showMessage(FilterActivity.this.getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });
    }

    /**
     * Creates the first password; it can be left only through the close button, the back key or a
     * successful save, since outside touches are ignored.
     */
    public void showAddPasswordDialog() {

        final Dialog dialog = new Dialog(FilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_addparental);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout closebtn = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText new_password = (EditText) dialog.findViewById(R.id.new_password);
        final EditText reType_password = (EditText) dialog.findViewById(R.id.reType_password);
        Button save = (Button) dialog.findViewById(R.id.save_password);
        RelativeLayout mContainer = (RelativeLayout) dialog.findViewById(R.id.relative_SetPAssword);

        closebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                needsPasswordSetup = true;
                dialog.dismiss();
            }
        });

        // Any dismissal allows the add dialog to open again.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                needsPasswordSetup = true;

            }
        });

        dialog.show();
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String new_password_edit = new_password.getText().toString();
                String reType_password_edit = reType_password.getText().toString();

                if (!new_password_edit.equals("") && !reType_password_edit.equals("")) {
                    if (new_password_edit.equals(reType_password_edit)) {

                        // The password is stored before the rating logic, so yourPassword re-read
                        // below is non-empty and later row taps open the verify dialog.
                        PrefsManager.getInstance(FilterActivity.this).putString("your_password", new_password_edit);


                        // save is null if the parental tab was never opened, for instance when
                        // this dialog comes from reset.
                        if (FilterActivity.this.save != null)
                            FilterActivity.this.save.setText(getResources().getString(R.string.reset_password));

                        // After a reset (parentalChanged) with a rating other than "8", the
                        // magazine filter is set back to "1" and the rating to 8, which goes to
                        // the database. If temp_parental_control is "5", that value is kept as
                        // parental_age instead.
                        if (!PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "parental_age").equals("8") && parentalChanged) {

                            parentalChanged = false;

                            PrefsManager.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

                            parentalcontrolvalue = 8;
                            PrefsManager.getInstance(FilterActivity.this).putString("parental_age", "8");

                            if (PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8").equalsIgnoreCase("5")) {
                                PrefsManager.getInstance(FilterActivity.this).putString("parental_age", PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "temp_parental_control", "8"));
                                PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "temp_parental_control", "8"));
                            }

                            ContentValues values = new ContentValues();
                            values.put("age_rating", "" + PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "parental_age", "8"));
                            database.updateUserDetails(values);

                        } else {
                            // Normal path: the chosen rating becomes parental_age, with 4 stored
                            // as 8; e.g. row 3 gives "8" and row 1 gives "2". The selected flag
                            // makes the parental tab read parental_age next time.
                            parentalChanged = false;
                            if (parentalcontrolvalue == 4) {
                                parentalcontrolvalue = 8;
                            }
                            PrefsManager.getInstance(FilterActivity.this).setFlag( "selected_parental_control", true);
                            PrefsManager.getInstance(FilterActivity.this).putString("parental_age", "" + parentalcontrolvalue);
                        }

                        // Refreshes the cached password so the next row tap or reset uses the
                        // verify dialog.
                        yourPassword = PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "your_password", "0");
                        dialog.dismiss();
                    } else {
                        showMessage(FilterActivity.this.getResources().getString(R.string.missmatch));
                    }

                } else if (new_password_edit.equals("") || reType_password_edit.equals("")) {
                    showMessage(FilterActivity.this.getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });
    }

    // Resets the filters, asking for the parental password first when a stricter age rating is active
    private void refreshAll(ListView countryList, CountryAdapter adapter) {
        // parentalChanged tells the password dialogs that this is a reset, so a correct password
        // clears the filters rather than only storing a rating.
        parentalChanged = true;
        PrefsManager.getInstance(FilterActivity.this).putBoolean("myinterest_changed", true);
        if (objectUserDetails == null || objectUserDetails.getAgeBlock() == null || objectUserDetails.getAgeBlock().isEmpty() || objectUserDetails.getAgeBlock().equals("0")) {
            PrefsManager.getInstance(FilterActivity.this).setFlag("selected_parental_control", false);
        }

        // Rebuilds languages as the sorted database list with "All" in front; an empty database
        // result leaves the list empty.
        languages.clear();
        languages = database.getLanguages();
        if (languages.size() > 0) {
            GetLanguages e = new GetLanguages();
            e.setLang("All");
            languages = database.getLanguages();
            Collections.sort(languages);
            languages.add(0, e);
        }

        // Resets at once when the account has an age block other than "0" or temp_parental_control
        // is "8" (its default). Otherwise the current rating needs a password first; for example
        // temp "2" with no block leads to the password path.
        if (objectUserDetails.getAgeBlock() != null && !objectUserDetails.getAgeBlock().isEmpty() && !objectUserDetails.getAgeBlock().equals("0")
                || PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8").equals("8")) {
            for (int i = 0; i < languages.size(); i++) {
                if (i == 0) {
                    countryList.setSelected(true);
                    countryList.setSelection(i);
                    countryList.setItemChecked(i, true);
                } else {
                    countryList.setSelected(false);
                    countryList.setSelection(i);
                    countryList.setItemChecked(i, false);
                }
            }
            // Clears the language choice back to "All", the first-time store_language value and
            // row 0, and both magazine settings back to "1".
            adapter.notifyDataSetChanged();
            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "");
            PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
            PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("store_language_first_time"));
            PrefsManager.getInstance(FilterActivity.this).putString("showMagazines", "1");
            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

            if (!PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("filteredMagazines").equals("2") && PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("store_language", "mag_lang='All'").equals(
                    "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("store_language_first_time"))
                    && objectUserDetails.getAgeRating().equals("8")) {
                imgFilterDialog.setBackgroundResource(R.drawable.filter_grey);
            } else {
                imgFilterDialog.setBackgroundResource(R.drawable.ic_home_filter_grey);
            }
            // Result 116 is set here too, so the caller sees a reset as a saved change.
            setResult(116, new Intent());
            finish();
        } else {
            // The pending rating is taken from temp_parental_control, e.g. "2" gives 2; it is the
            // value a later add-password save writes when no reset branch applies.
            parentalcontrolvalue = Integer.parseInt(PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8"));
            yourPassword = PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("your_password");
            if (parentalcontrolvalue != -1) {
                if (yourPassword.equals("")) {
                    if (needsPasswordSetup) {
                        needsPasswordSetup = false;
                        showAddPasswordDialog();
                    }
                } else if (needsPasswordVerify) {
                    needsPasswordVerify = false;
                    showPasswordDialog(countryList, adapter);
                }
            }
        }
    }

    /**
     * Checks the entered text against yourPassword. On a match it either stores the chosen rating
     * or, when a reset is pending, clears every filter and closes. Leaving it sets
     * needsPasswordVerify back to true.
     */
    private void showPasswordDialog(final ListView countryListView, final CountryAdapter countryAdapterMethod) {
        final Dialog dialog = new Dialog(FilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_parantel_save);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(false);


        LinearLayout closebtn = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText password = (EditText) dialog.findViewById(R.id.password);
        Button save = (Button) dialog.findViewById(R.id.save);

        closebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                needsPasswordVerify = true;
            }
        });

        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                needsPasswordVerify = true;
            }
        });
        dialog.show();

        save.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                String password_e = password.getText().toString();

                if (!password_e.equals("")) {

                    if (password_e.contentEquals(yourPassword)) {


                        // Rating 4 or no pending reset: store the chosen rating with 4 as 8, e.g.
                        // 2 gives "2" and 4 gives "8". A pending reset is also consumed when the
                        // rating is 4.
                        if (String.valueOf(parentalcontrolvalue).equals("4") || !parentalChanged) {

                            if (parentalcontrolvalue == 4) {
                                parentalcontrolvalue = 8;
                            }
                            parentalChanged = false;
                            PrefsManager.getInstance(FilterActivity.this).setFlag( "selected_parental_control", true);
                            PrefsManager.getInstance(FilterActivity.this).putString("parental_age", "" + parentalcontrolvalue);

                        } else {
                            // Pending reset with any other rating: the language list goes back to
                            // "All", magazines to "1", and the rating to "8" in preferences and
                            // the database, and the screen closes with result 116.
                            parentalChanged = false;
                            for (int i = 0; i < languages.size(); i++) {

                                if (i == 0) {
                                    countryListView.setSelected(true);
                                    countryListView.setSelection(i);
                                    countryListView.setItemChecked(i, true);
                                } else {
                                    countryListView.setSelected(false);
                                    countryListView.setSelection(i);
                                    countryListView.setItemChecked(i, false);
                                }

                            }
                            countryAdapterMethod.notifyDataSetChanged();
                            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "");
                            PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
                            PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
                            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "store_language_first_time"));

                            PrefsManager.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            PrefsManager.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
                            parentalcontrolvalue = 8;
                            PrefsManager.getInstance(FilterActivity.this).putString("parental_age", "8");
                            PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", "8");

                            if (PrefsManager.getInstance(FilterActivity.this).getStringWithDefault("temp_parental_control", "8").equalsIgnoreCase("5")) {
                                PrefsManager.getInstance(FilterActivity.this).putString("parental_age", PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "temp_parental_control", "8"));
                                PrefsManager.getInstance(FilterActivity.this).putString("temp_parental_control", PrefsManager.getInstance(FilterActivity.this).getStringWithDefault( "temp_parental_control", "8"));
                            }

                            ContentValues values = new ContentValues();
                            values.put("age_rating", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "temp_parental_control"));
                            database.updateUserDetails(values);
                            setResult(116, new Intent());
                            finish();

                        }


                        // Also runs after finish in the reset branch; the dismiss listener then
                        // re-allows the verify dialog.
                        dialog.dismiss();
                    } else {
                        // A wrong password keeps the dialog open, so the user can try again.
                        showMessage(FilterActivity.this.getResources().getString(R.string.do_not_match));
                    }
                } else {
                    showMessage(FilterActivity.this.getResources().getString(R.string.please_fill_all_the_feilds));

                }

            }

        });


    }

    /**
     * Messages are dropped while the activity is finishing or when the layout has no
     * coordinateLayout view. The empty OK action just gives the snackbar a dismiss button.
     */
    private void showMessage(String msg) {
        if (!isFinishing()) {
            if (coordinateLayout != null) {
                Snackbar snackbar = Snackbar
                        .make(coordinateLayout, "" + msg, Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                snackbar.setActionTextColor(Color.WHITE);
                View sbView = snackbar.getView();
                // The snackbar text view is found by an id from a library's resources; text is
                // shown in yellow and filled across the bar.
                TextView textView = (TextView) sbView.findViewById(com.clevertap.android.sdk.R.id.snackbar_text);
                textView.setGravity(Gravity.FILL);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }
    }

    /**
     * Keeps "All" exclusive: tapping row 0 unchecks every other row, and tapping any other row
     * unchecks row 0. The number of rows is not limited here; more than three is rejected on save.
     */
    private void allFunction(final ListView countryList, final CountryAdapter adapter) {
        countryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (position == 0) {
                    for (int i = 1; i < languages.size(); i++) {
                        countryList.setItemChecked(i, false);

                    }
                } else {
                    countryList.setItemChecked(0, false);
                }
            }
        });
    }

    // Loads the languages with an "All" entry first and restores the saved checked positions
    private void loadLanguageList(final ListView countryList, final CountryAdapter adapter) {
        countryList.setAdapter(adapter);
        languages.clear();
        languages = database.getLanguages();
        if (languages.size() > 0) {
            GetLanguages e = new GetLanguages();
            e.setLang("All");
            Collections.sort(languages);
            languages.add(0, e);

            // The saved value is a comma-joined list of row indexes, e.g. "0" or "1,3". An empty
            // value splits into one empty entry and checks row 0; a single number checks that row
            // on the first pass only.
            String pos = PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty("lang_selected_pos");
            String[] languagePosition = pos.split(",");

            for (int i = 0; i < languages.size(); i++) {
                String country = languages.get(i).getLang().trim();
                languageNames.add(country);
                if (languagePosition.length == 1) {
                    for (int k = 0; k < 1; k++) {
                        if (i == 0) {
                            if (languagePosition[i].equals("")) {
                                countryList.setSelected(true);
                                countryList.setSelection(i);
                                countryList.setItemChecked(i, true);

                            } else {
                                countryList.setSelected(true);
                                countryList.setSelection(Integer.parseInt(languagePosition[i]));
                                countryList.setItemChecked(Integer.parseInt(languagePosition[i]), true);
                            }
                        }
                    }
                } else if (languagePosition.length > 1) {

                    // With several saved positions each one is checked, e.g. "1,3" checks rows 1
                    // and 3; the loop runs once per language row, but rechecking gives the same
                    // result.
                    for (int k = 0; k < languagePosition.length; k++) {
                        String savedPosition = languagePosition[k];
                        countryList.setSelected(true);
                        countryList.setSelection(Integer.parseInt(savedPosition));
                        countryList.setItemChecked(Integer.parseInt(savedPosition), true);
                    }
                } else {
                    countryList.setSelected(false);
                    countryList.setSelection(i);
                    countryList.setItemChecked(i, false);
                }
            }


            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread from onProgressUpdate and reads the checked rows into the position
     * string, languageFilters and languageCodes, then writes the preferences derived from them.
     */
    private void languageSelect(final ListView countryList) {
        int len = countryList.getCount();


        SparseBooleanArray checked = countryList.getCheckedItemPositions();

        languageCodes.clear();
        languageFilters.clear();


        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // Row indexes match languages and languageNames only because loadLanguageList fills both
            // from the same sorted list, with "All" inserted at index 0.
            if (checked.get(i)) {
                stringBuffer.append(i);
                stringBuffer.append(",");
                sb_a.append(languages.get(i).getLang_code()).append(",");
                AppLog.verboseLog("b", "" + stringBuffer);
                String strignNewCountry = languageNames.get(i);

                // Keeps the text before the first "(", so "French (FR)" yields "French " with its
                // trailing space.
                String result[] = strignNewCountry.split("\\(");
                String langForFilter = result[0];
                AppLog.verboseLog("item", "langggg" + langForFilter);
                languageFilters.add(langForFilter);

                String strignNewCountry_code = languages.get(i).getLang_code();
                // Rows whose code is null or empty add a filter name but no code.
                if (strignNewCountry_code != null && !strignNewCountry_code.equalsIgnoreCase("")) {
                    languageCodes.add(strignNewCountry_code);
                }
            }


        }

        // More than 3 languages are refused on Save, so nothing is stored for them.
        if (languageCodes.size() > 3) return;
        // No code was collected: row 0 is checked again, position 0 recorded, and the first name
        // ("All" when the list has entries) is used as the code, so store_language becomes that
        // name.
        if (languageCodes.size() <= 0) {
            countryList.setSelected(true);
            countryList.setSelection(0);
            countryList.setItemChecked(0, true);

            stringBuffer.append(0);
            stringBuffer.append(",");


            String getData = languageNames.get(0);
            languageCodes.add(getData);


        }

        // Drops the trailing comma, e.g. "1,3," becomes "1,3". The buffer is never empty here,
        // because either a row was checked or "0," was appended above.
        String value = stringBuffer.substring(0, stringBuffer.length() - 1);
        AppLog.verboseLog("pref", "" + value);
        PrefsManager.getInstance(FilterActivity.this).putString("lang_selected_pos", "" + value);
        AppLog.verboseLog("languageSaveArrayList", "" + languageCodes);
        StringBuffer languageMag = new StringBuffer(200);

        // Builds an OR chain such as "mag_lang='French ' OR mag_lang='German '", with each single
        // quote in a name replaced by a backslash and double quote.
        for (String s : languageFilters) {

            languageMag.append("mag_lang=");
            languageMag.append("'" + s.replace("'", "\\\"") + "'");

            languageMag.append(" OR ");
        }
        String sectionFinal = "mag_lang='All'";
        if (languageMag.length() > 0) {
            // Removes the last " OR " (4 characters); with no filters the default "mag_lang='All'"
            // stays.
            sectionFinal = languageMag.substring(0, languageMag.length() - 4);
        }

        // An "All"-only selection, or none, stores the first-time language value as fav_language
        // rather than the literal query.
        if (sectionFinal.equals("mag_lang='All'")) {
            PrefsManager.getInstance(FilterActivity.this).putString("fav_language", "" + PrefsManager.getInstance(FilterActivity.this).getStringOrEmpty( "store_language_first_time"));
        } else {
            PrefsManager.getInstance(FilterActivity.this).putString("fav_language", "" + sectionFinal);
        }

        StringBuffer languageSaveSb = new StringBuffer();
        // store_language becomes the comma-joined codes, e.g. ["fr", "de"] gives "fr,de".
        if (languageCodes != null && languageCodes.size() > 0) {
            for (String lng : languageCodes) {
                languageSaveSb.append(lng + ",");
            }
            String stringData = languageSaveSb.deleteCharAt(languageSaveSb.length() - 1).toString();
            PrefsManager.getInstance(FilterActivity.this).putString("store_language", "" + stringData);

        }
    }

    @Override
    protected void onDestroy() {
        closeit = true;
        languageChange = false;
        // Same rule as close: the selected flag survives only for accounts with an age block other
        // than "0".
        if (objectUserDetails == null || objectUserDetails.getAgeBlock() == null || objectUserDetails.getAgeBlock().isEmpty() || objectUserDetails.getAgeBlock().equals("0")) {
            PrefsManager.getInstance(FilterActivity.this).setFlag( "selected_parental_control", false);
        }
        super.onDestroy();
    }
}
