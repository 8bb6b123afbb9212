/*
 * Shows magazines in tabs over a ViewPager of MagazineContentFragment pages, and the intent's
 * integer "flag" picks the data source. Flag 0 takes categories from the intent, 1 a search result
 * and 2 an interest list. Flag 4 gives either the popular tab or database categories, and 5 and 11
 * give one named category. onCreate opens the database, then setupFromIntent fills the fields and
 * tabs before setupViewPager builds the adapter, whose getItem and getCount read those fields
 * whenever pages are built. An app-indexing client is built when categories are loaded, outside
 * search and flag 5, and onStart and onStop start and end indexing for it.
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.issues.MagazineContentFragment;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.yctbooks.R;

import storage.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MagazineCategoryActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * This list holds Category objects in tab order, so getItem and the tab listener look entries
     * up by the same position index.
     */
    private ArrayList categories = new ArrayList<Category>();
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;

    private GoogleApiClient apiClient;
    private String schemaType;
    private String url;
    private String title;
    private String description;

    private String screenType;
    private DatabaseHelper database;
    private ArrayList searchList = new ArrayList<Category>();
    /**
     * The launch mode read from the "flag" extra defaults to -1 when the extra is absent, and the
     * adapter reads it again each time it builds a page.
     */
    private int flag = 0;
    private ArrayList interestList;
    private int fromSearch = 0;
    private String categoryName;
    private String categoryId;

    /**
     * These maps are keyed by category id, and getItem passes the looked-up value, which is null
     * when no entry exists, into the fragment arguments.
     */
    private androidx.collection.ArrayMap magazineListMap = new androidx.collection.ArrayMap();
    private androidx.collection.ArrayMap magazineCountMap = new androidx.collection.ArrayMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magcategory);
        setStatusBarColor(R.color.magazineStatusColor);

        screenType = getResources().getString(R.string.screen_type);
        if(screenType.equals("1"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
        if(!screenType.equals("1")) {
            // A negative left margin shifts the toolbar left, by 25 units when portrait is not
            // locked and by 5 when it is.
            lp.setMargins(-25,0,0,0);
        }
        else {
            lp.setMargins(-5, 0, 0, 0);

        }
        // The database must be open before setupFromIntent, because flag 4 reads categories and
        // marks notifications through it.
        database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }

        setupFromIntent();


        // The position must fall inside categories, because categories.get(position) below throws
        // otherwise.
        int position = getIntent().getIntExtra("position",0);
        fromSearch = getIntent().getIntExtra("from_search", 0);

        if (fromSearch != 1 && flag != 5) {
            if(categories != null && categories.size() > 0) {
                apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
                title = ((Category) categories.get(position)).getName();
                description = "Newsstand -" + ((Category) categories.get(position)).getName();
                schemaType = "http://schema.org/Magazine";
                url = "http://www.newsstand.example/magazine/cat/" + ((Category) categories.get(position)).getCategory_id() + "/" + title;
                // Spaces become %20 and straight or curly apostrophes become a backslash plus
                // apostrophe, so category 7 titled "Art Books" ends the path in /7/Art%20Books.
                url = url.replace(" ", "%20").replace("'", "\\'").replace("’", "\\'");
            }

        }
    }

    private void setStatusBarColor(int resId)
    {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(resId));
    }

    private void addCategoryTabs()
    {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // One tab is added per category in list order, so a tab's index equals its category's
        // index.
        for (int i = 0; i < categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(((Category) categories.get(i)).getName()));
        }
    }

    private void setupViewPager()
    {

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // The intent position is replaced by the index of the first category whose name matches
        // categoryName ignoring case, so "Sports" at index 3 gives 3. An empty name or the popular
        // category name skips this search.
        if(categoryName != null && !categoryName.equalsIgnoreCase("") && !categoryName.equalsIgnoreCase("Popular on evrorex")) {
            for (int i = 0; i <= categories.size() - 1; i++) {
                if (((Category) categories.get(i)).getName().equalsIgnoreCase(categoryName)) {
                    position = i;
                    break;
                }
            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is created after the tabs exist, because getCount checks the tab count.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), this,viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Tab and page syncing is set up only for flags 0 and 4 and never for the popular
        // category, because the other modes show a single tab.
        if(flag == 0 || flag == 4) {
            if(categoryName == null || (categoryName != null && !categoryName.equalsIgnoreCase("Popular on evrorex"))) {
                onCategoryChanged(((Category) categories.get(position)).getName());
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                        onCategoryChanged(((Category) categories.get(tab.getPosition())).getName());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        }
        viewPager.setCurrentItem(position);
    }

    private void onCategoryChanged(String categoryTitle)
    {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // notifyDataSetChanged makes the pager call getItemPosition on every live page, and that
        // call re-runs setupGrid on each fragment.
        if(pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();

        super.onConfigurationChanged(newConfig);
    }

    private void setupFromIntent()
    {
        // A missing flag (-1) matches no branch below, which leaves no tabs and the initial empty
        // category list.
        flag = getIntent().getIntExtra("flag",-1);

        if (flag == 0) {
            categories = (ArrayList) getIntent().getSerializableExtra("categorymodel");
            addCategoryTabs();
        }
        else if (flag == 1) {
            String query = getIntent().getStringExtra("key");

            searchList = (ArrayList) getIntent().getSerializableExtra("categorymodel");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(query));
        }
        else if (flag == 2) {
            interestList = (ArrayList) getIntent().getSerializableExtra("categorymodel");
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
        }
        else if (flag == 4) {
            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            // The popular category gets a single tab, while any other name loads every category
            // for "1" from the database and lets setupViewPager select the named one.
            if(categoryName != null && !categoryName.equalsIgnoreCase("") && categoryName.equalsIgnoreCase("Popular on evrorex")) {
                tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                tabLayout.addTab(tabLayout.newTab().setText(categoryName));
            }
            else {
                categories = database.getCategories("1");
                addCategoryTabs();
            }

            // A push launch with a uniqId marks that notification read through the activity's own
            // helper.
            if (getIntent().hasExtra("isPush")) {

                if (getIntent().hasExtra("uniqId")) {
                    String eventId = getIntent().getStringExtra("uniqId");
                    if (database != null) {
                        database.markNotificationRead(eventId);
                    }
                }

                String isPush = getIntent().getStringExtra("message");
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_message", isPush);
            }
        }
        else if (flag == 5) {

            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            categories = (ArrayList) getIntent().getSerializableExtra("categorymodel");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));

            if (getIntent().hasExtra("isPush")) {
                String isPush = getIntent().getStringExtra("message");
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_message", isPush);
            }
        }
        else if (flag == 11) {

            categoryName = getIntent().getStringExtra("categoryname");
            categoryId = getIntent().getStringExtra("categoryid");
            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText(categoryName));
        }

        setupViewPager();

        // This step uses a separate helper that is closed at once, so on a flag 4 push launch the
        // same id is marked read a second time.
        if (getIntent().hasExtra("uniqId")) {
            String eventId = getIntent().getStringExtra("uniqId");
            if (eventId != null && !eventId.isEmpty()) {

                DatabaseHelper database = new DatabaseHelper(this);
                if (!database.getDatabase().isOpen()) {
                    database.open();
                }

                database.markNotificationRead(eventId);
                database.close();
            }
        }

    }

    /**
     * FragmentStatePagerAdapter builds pages on demand, so each page sees the activity's fields as
     * they are at build time, not as they were at setup.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        ViewPager viewPager;

        public CategoryPagerAdapter(FragmentManager fragmentManager,Context applicationContext, ViewPager viewPager )
        {
            super(fragmentManager);
            context = applicationContext;
            this.viewPager = viewPager;
        }

        @Override
        public Fragment getItem(int position) {
            MagazineContentFragment magazineContentFragment = new MagazineContentFragment();

            Bundle args = new Bundle();
            if (flag == 1) {
                args.putSerializable("mSearchMagazineModel", searchList);
                args.putString("categoryid", "0");
                args.putInt("flag", flag);
            }
            else if (flag == 2) {
                args.putSerializable("myInterestModel", interestList);
                args.putInt("flag", flag);
            }
            else if (flag == 4) {
                if(categoryName != null && categoryName.equalsIgnoreCase("Popular on evrorex")) {
                    args.putString("categoryid", categoryId + "");
                    args.putInt("flag", flag);
                    args.putSerializable("magazineList", (Serializable) magazineListMap.get(categoryId));
                    args.putSerializable("magazineCount", (Serializable) magazineCountMap.get(categoryId));
                }
                else {
                    // This assignment overwrites the activity's categoryId, which afterwards holds
                    // the id of the last page built, not necessarily the visible page.
                    categoryId = ((Category) categories.get(position)).getCategory_id();
                    args.putString("categoryid", categoryId + "");
                    args.putInt("flag", flag);
                    args.putSerializable("magazineList", (Serializable) magazineListMap.get(categoryId));
                    args.putSerializable("magazineCount", (Serializable) magazineCountMap.get(categoryId));
                }
            }
            else if (flag == 5) {
                args.putString("categoryid", categoryId + "");
                args.putInt("flag", flag);
                args.putSerializable("magazineList", (Serializable) magazineListMap.get(categoryId));
                args.putSerializable("magazineCount", (Serializable) magazineCountMap.get(categoryId));
                args.putSerializable("myInterestModel", categories);
            }
            else if (flag == 11) {
                args.putString("categoryid", categoryId + "");
                args.putInt("flag", flag);
                args.putSerializable("magazineList", (Serializable) magazineListMap.get(categoryId));
                args.putSerializable("magazineCount", (Serializable) magazineCountMap.get(categoryId));
            }
            else {
                categoryId = ((Category) categories.get(position)).getCategory_id();
                args.putString("categoryid", categoryId + "");
                args.putInt("flag", flag);
                args.putSerializable("magazineList", (Serializable) magazineListMap.get(categoryId));
                args.putSerializable("magazineCount", (Serializable) magazineCountMap.get(categoryId));
            }
            // Each page gets the shared pager before its arguments are attached.
            magazineContentFragment.setViewPager(this.viewPager);
            magazineContentFragment.setArguments(args);
            return magazineContentFragment;
        }

        @Override
        public int getCount() {

            // A single tab forces one page whatever the list size, so a search tab over 10 results
            // still shows one page.
            if (tabLayout != null && tabLayout.getTabCount() == 1) {
                return 1;
            }
            if (flag == 0) {
                return categories.size();
            }
            else if (flag == 1) {
                return searchList.size();
            }
            else if (flag == 2) {
                return interestList.size();
            }
            else if (flag == 4) {
                return categories.size();
            }
            // Flags 5 and 11 always have exactly one tab and so return 1 above, while flag -1 has
            // no tabs and reaches this 0.
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // The grid is refreshed in place, and the inherited result keeps the existing page
            // instead of recreating it.
            if (object instanceof MagazineContentFragment) {
                ((MagazineContentFragment) object).setupGrid();
            }
            return super.getItemPosition(object);
        }
    }

    public Action getAppIndexAction() {
        // The title, description and url come from onCreate and are set on the same path that
        // creates apiClient, which onStart and onStop require before calling this.
        com.google.android.gms.appindexing.Thing object = new Thing.Builder().setName(title).setDescription(description).setUrl(Uri.parse(url)).build();
        Action action = new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
        return action;
    }

    @Override
    public void onBackPressed() {
        // Here the splash screen opens only when isPush equals "1" ignoring case, not merely when
        // the extra is present.
        if (getIntent().hasExtra("isPush") && getIntent().getStringExtra("isPush").equalsIgnoreCase("1")) {
            Intent intent = new Intent(MagazineCategoryActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These conditions match onStop exactly, so every indexing start has a matching end and
        // disconnect.
        if (flag != 4 && fromSearch != 1) {
            if (apiClient != null && flag != 5) {
                apiClient.connect();
                AppIndex.AppIndexApi.start(apiClient, getAppIndexAction());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (database != null) {
            // Only the activity's own helper is closed here, because the helper made in
            // setupFromIntent is already closed.
            database.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (flag != 4 && fromSearch != 1) {
            if (apiClient != null && flag != 5) {
                AppIndex.AppIndexApi.end(apiClient, getAppIndexAction());
                apiClient.disconnect();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Returning true consumes the event before the superclass can handle it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
