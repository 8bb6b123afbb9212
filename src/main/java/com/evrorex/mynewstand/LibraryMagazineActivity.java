/*
 * Hosts the magazine home fragment under a toolbar with a back arrow. On a fresh start it inflates
 * the layout, tints the status bar and may lock portrait from a resource flag. setupViews then
 * hides the pager, tab strip and progress widgets, opens the database helper and adds the
 * fragment. When saved state exists, the activity instead relaunches itself with the same intent.
 * Both the toolbar arrow and the system back key reach onBackPressed, which first opens
 * SplashActivity when the launch intent carries an "isPush" extra.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.issues.HomeMagazineFragment;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class LibraryMagazineActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MProgress progressBar;
    private int mode = 0;
    private final int pageSize = 50;
    private DatabaseHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restart the activity instead of restoring saved state
        if (savedInstanceState != null) {
            // The same intent is reused, so extras such as isPush survive the relaunch, and the
            // restored instance ends before it inflates any layout.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        else {

            setContentView(R.layout.activity_library_magazine);
            setStatusBarColor(R.color.magazineStatusColor);

            if (getIntent().hasExtra("isPush")) {
                String isPush = getIntent().getStringExtra("message");
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_message", isPush);
            }

            // The resource value "1", compared ignoring case, locks portrait, and any other value
            // leaves orientation to the system.
            String screenType = getResources().getString(R.string.screen_type);

            if (screenType.equalsIgnoreCase("1")) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setupViews();
        }
    }

    private void setStatusBarColor(int resId)
    {
        Window window = getWindow();
        // This flag is needed for the status bar colour set below to be drawn by the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(resId));
    }

    private void setupViews()
    {
        Toolbar toolbar = findViewById(R.id.library_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("");

        viewPager = (ViewPager) findViewById(R.id.library_activity_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.library_activity_tab);
        progressBar = (MProgress) findViewById(R.id.library_activity_progress);

        // All three widgets start hidden, so the visible content comes only from the fragment put
        // into the content container.
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        database = new DatabaseHelper(this);
        // The helper is opened only when its database is not already open, which avoids a second
        // open call.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }


        showFragment();
    }

    private void showFragment()
    {
        // No transaction is started once the activity is finishing.
        if(isFinishing()) return;
        Fragment fragment = HomeMagazineFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
        if (fragment.isAdded()) {
            transaction.replace(R.id.library_content_layout, fragment, "");
        } else {
            transaction.add(R.id.library_content_layout, fragment, "");
        }
        transaction.addToBackStack("null");
        // This commit still runs after state has been saved, but the transaction is not restored
        // with that state.
        transaction.commitAllowingStateLoss();
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 0 && data != null) {
            getSupportFragmentManager().getFragments();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // A push launch opens the splash screen before this activity finishes, so the user lands
        // there instead of leaving the app.
        if (getIntent().hasExtra("isPush")) {
            Intent intent = new Intent(LibraryMagazineActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar navigation icon reports android.R.id.home, so the arrow and the back
                // key follow the same push-aware path.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
