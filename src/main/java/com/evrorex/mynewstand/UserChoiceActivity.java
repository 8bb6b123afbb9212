/*
 * Two-page setup screen that asks the user to pick a store and then at least four interests before
 * going to HomeActivity. On create it fetches the store list off the main thread; only when that
 * list is non-empty is the pager built, with the store picker on page 0 and the interest grid on
 * page 1, otherwise a non-cancelable retry dialog appears. The picker and grid report back through
 * listener callbacks, and the count of chosen interests drives the done button's color, text and
 * click handler on page 1. Submitting reads the chosen ids from the "mag_orderid" preference, not
 * from the grid.
 */
package com.evrorex.mynewstand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.views.CirclePageIndicator;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import app.issues.CountryPickerFragment;
import app.issues.InterestGridFragment;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserChoiceActivity extends AppCompatActivity implements View.OnClickListener, CountryPickerFragment.OnStoreChangeListener, InterestGridFragment.InterestSelectionListener {

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private LinearLayout contentLayout;
    private MProgress progressView;
    private AppCompatButton doneButton;
    private InterestPagerAdapter pagerAdapter;
    /**
     * Latest count reported by the interest grid; used by the page listener to decide whether the
     * done button is active.
     */
    private int selectedCount;
    private DatabaseHelper dbHelper;
    /**
     * Filled once after a successful load and handed to the store picker fragment when page 0 is
     * created.
     */
    private ArrayList<Stores> stores = new ArrayList<>();
    private PrefsManager prefs;
    private final String interestChangedKey = "myinterest_changed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_choices);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();
        initialize();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCountChanged(int i) {
        // More than 3, i.e. 4 or more, matches the minimum checked in submitSelection; the color
        // signals whether that minimum is met.
        selectedCount = i;
        if(i>3){
            doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
            doneButton.setOnClickListener(this);
        }else {
            doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
            doneButton.setOnClickListener(this);
        }
    }

    @Override
    public void onStoreChanged(String s) {
        // Jumps to the interest page only when the reported id matches a loaded store.
        if(pagerAdapter!=null){
            for (Stores store : stores)
            if(store.getStore_id().equals(s)){
                viewPager.setCurrentItem(1,true);
                break;
            }
        }
    }

    @Override
    public void onCategoryToggled(String s, boolean b) {

    }

    @Override
    public void onFragmentShown(String s) {
        // When the interest grid appears inside this activity, its own continue button and label
        // are hidden; the activity's done button takes that role.
        if(s.equalsIgnoreCase(InterestGridFragment.class.getName())){
        if(pagerAdapter!=null) {
            InterestGridFragment interestGridFragment = (InterestGridFragment) pagerAdapter.getFragmentAt(1);
            if(interestGridFragment!= null && interestGridFragment.getView()!=null) {
                TextView doneButton = (TextView) interestGridFragment.getView().findViewById(R.id.continueBtn);
                doneButton.setVisibility(View.GONE);
                TextView interestLabel = (TextView) interestGridFragment.getView().findViewById(R.id.mTxtLabel);
                interestLabel.setVisibility(View.GONE);
            }
        }
    }
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.user_choice_done){
            // On page 0 the button moves to the interests; on page 1 it submits.
            if(viewPager.getCurrentItem() == 0){
                viewPager.setCurrentItem(1);
            }else if(viewPager.getCurrentItem() == 1){
                submitSelection();
            }
        }
    }

    private void showContent() {
        // Skipped while finishing, so a late load result does not animate a closing screen.
        if (!isFinishing()) {
            if (contentLayout != null) {
                contentLayout.animate()
                        .alpha(1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progressView != null) {
                progressView.animate()
                        .alpha(0.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hidden only after the fade ends so the fade stays visible.
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    private void showProgress() {
        if (contentLayout != null) {
            // With no adapter yet the content is fully hidden; once the pager is built it is
            // dimmed to half instead.
            if (viewPager == null || viewPager.getAdapter() == null) contentLayout.animate()
                    .alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            else contentLayout.animate()
                    .alpha(0.5f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
        }
        progressView.animate()
                .alpha(1.0f)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void bindViews() {
        contentLayout = (LinearLayout)findViewById(R.id.activity_user_choice_linear);
        progressView = (MProgress)findViewById(R.id.activity_user_choice_progress);
        viewPager = (ViewPager)findViewById(R.id.user_choice_pager);
        pageIndicator = (CirclePageIndicator)findViewById(R.id.user_choice_circular_indicator);
        pageIndicator.setmExtraSpacing(10);
        doneButton = (AppCompatButton)findViewById(R.id.user_choice_done);
        doneButton.setOnClickListener(this);
        // Keeps both pages' fragments alive, so getFragmentAt(1) can find the interest grid while
        // page 0 is shown.
        viewPager.setOffscreenPageLimit(2);
    }

    private void submitSelection() {
        // With no network connection nothing happens and the user stays on the screen.
        if (CommonUtils.isMobileOrWifiConnected(this)) {
            PrefsManager.getInstance(this).setFlag("myinterest_selected", false);
            PrefsManager.getInstance(this).setFlag("refresh_myinterest", false);
            PrefsManager.getInstance(this).putString("mag_temp_selected", PrefsManager.getInstance(this).getStringOrEmpty("mag_orderid"));
            // The ids are a comma-separated list; e.g. "a,b,c" gives 3 and shows the dialog,
            // "a,b,c,d" gives 4 and continues. An empty value splits into one empty element, so it
            // also fails.
            String[] selected = prefs.getStringOrEmpty("mag_orderid").split(",");
            if (selected == null || selected.length < 4) {
                showTooFewDialog();
            } else {
                String mags = prefs.getStringOrEmpty("mag_orderid");
                prefs.putString("mag_orderid", mags);
                // Tells later screens that the interests were changed.
                prefs.setFlag(interestChangedKey, true);
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    private void setStatusBarColor(int color) {
        Window window = getWindow();

        // A window must draw system bar backgrounds for a status bar color to show; the argument
        // is a color resource id, not a color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(color));
    }

    private void showTooFewDialog() {
        new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Oops")
                .setMessage("Atleast 4 to be selected ")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    private void showLoadFailedDialog() {
        new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Oops")
                .setMessage("Could not load stores")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadStores();
                    }
                }).show();
    }

    private void loadStores() {
        AsyncTask<Void, Void, ArrayList> async = new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }
            @Override
            protected ArrayList doInBackground(Void... voids) {
                try {
                    // The call runs synchronously here because this is already a background
                    // thread. Any exception, including one from sorting or the cast below, is
                    // logged and turned into null.
                    List stores = ApiClientFactory.createMagServicesApi2().getStores().execute().body();
                    if (stores != null && stores.size() > 0) {
                        // Sorting relies on the store model's own ordering.
                        Collections.sort(stores);
                        return (ArrayList) stores;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.logException(e);
                }
                // Both an empty list and a failed request end here. The pager is then not built,
                // and a retry is offered.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList arrayList) {
                super.onPostExecute(arrayList);
                if (arrayList != null && arrayList.size() > 0) {
                    // Stores must be in place before the adapter is set, because page 0 reads them
                    // when its fragment is created.
                    stores.addAll(arrayList);
                    viewPager.setAdapter(pagerAdapter = new InterestPagerAdapter(getSupportFragmentManager()));
                    viewPager.addOnPageChangeListener(new PageChangeListener());
                    // The indicator is tied to the pager only after the adapter exists, starting
                    // at page 0.
                    pageIndicator.setViewPager(viewPager,0);
                } else if (!isFinishing()) {
                    showLoadFailedDialog();
                }
                // Called in both cases so the progress overlay goes away, even behind the failure
                // dialog.
                showContent();
            }
        };
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initialize() {
        prefs = PrefsManager.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        // The database is opened once here if the helper has not already opened it.
        if (!dbHelper.getDatabase().isOpen()) {
            dbHelper.open();
        }
        setStatusBarColor(R.color.magazineColor);
        loadStores();
    }
    private class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // On the interest page the button only works with 4 or more interests; below that its
            // click handler is removed until onCountChanged sets it again.
            if(position == 1){
                if(selectedCount>3){
                    doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                    doneButton.setOnClickListener(UserChoiceActivity.this);
                }else {
                    doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
                    doneButton.setOnClickListener(null);
                }
                doneButton.setText(getResources().getString(R.string.build_evrorex));
            }else {
                doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                doneButton.setOnClickListener(UserChoiceActivity.this);
                doneButton.setText(getResources().getString(R.string.next));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class InterestPagerAdapter extends FragmentPagerAdapter{

        /**
         * Position to fragment tag, filled as pages are instantiated.
         */
        private Map tagByPosition;
        private FragmentManager fragmentManager;

        public InterestPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            tagByPosition = new HashMap();
        }

        @Override
        public int getCount() {
            // Fixed at two pages: store picker, then interests.
            return 2;
        }

        // Remembers each page's fragment tag so the fragment can be looked up later
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return an existing fragment restored by the FragmentManager
            // rather than calling getItem, so the tag is read from whatever object comes back.
            Object object = super.instantiateItem(container, position);
            if(object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                tagByPosition.put(position, tag);
            }
            return object;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    // Only the store picker needs the activity as listener and the loaded stores;
                    // the interest grid is created without arguments.
                    CountryPickerFragment countryPickerFragment = new CountryPickerFragment();
                    countryPickerFragment.setListener(UserChoiceActivity.this);
                    countryPickerFragment.addStores(stores);
                    fragment = countryPickerFragment;
                    break;
                case 1:
                    fragment = new InterestGridFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        public Fragment getFragmentAt(int position){
            String tag = (String)tagByPosition.get(position);
            // Null until that page has been instantiated at least once.
            if(tag == null)
                return null;
            return fragmentManager.findFragmentByTag(tag);
        }

    }

}
