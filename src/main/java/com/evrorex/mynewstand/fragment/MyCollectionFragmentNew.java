/*
 * Shows a three-tab collection screen backed by a single ThreePageAdapter in a ViewPager. onCreate
 * fills the titles and builds the receiver, onCreateView finds the views, and onActivityCreated
 * installs the adapter and tabs before binding the listeners. The chosen tab is stored under the
 * "collection" preference and restored in onResume, unless a continue-reading flag sends the pager
 * to the first page. The inner receiver, registered between onResume and onStop, forwards download
 * broadcasts to the adapter.
 */
package com.evrorex.mynewstand.fragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.DownloadReceiver;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.yctbooks.R;

import java.util.HashMap;
import java.util.List;

import app.adapters.ThreePageAdapter;

public class MyCollectionFragmentNew extends Fragment {

    /**
     * Takes no arguments; the fragment reads no argument bundle.
     */
    public static MyCollectionFragmentNew newInstance() {
        return new MyCollectionFragmentNew();
    }
    /**
     * Three titles filled in onCreate, in tab order.
     */
    private String[] tabTitles = new String[3];
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    private String title;
    private ThreePageAdapter magazineAdapter;
    private GoldLoadCallback homeActivity;
    private MyReceiver receiver = null;
    private IntentFilter receiverFilter = null;
    private boolean receiverRegistered = false;

    /**
     * commitAllowingStateLoss lets the removal go through even after state is saved, where a plain
     * commit would throw.
     */
    private void removeFragments(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    private void initReceiver() {
        receiver = new MyReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.talvarex.evrorex");
    }

    /**
     * Adds the titles in the order device, favourites, bookmarks, as onCreate fills them. A later
     * reload keeps the tabs already added.
     */
    private void setupTabs() {
        title = "My Magazines";
        if (tabLayout.getTabCount() > 0) {
            return;
        }
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(this.tabTitles[i]));
        }
    }

    private void bindTabListeners() {
        // Starts on the first page; onResume later moves to the stored tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0, true);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection moves the pager, tells the host loading finished, saves the
                // position for onResume and records a click whose Action is "MC - " plus the tab
                // text. homeActivity is only set when the host is a HomeActivity.
                viewPager.setCurrentItem(tab.getPosition(), true);
                homeActivity.onLoadFinished();
                PrefsManager prefsManager = PrefsManager.getInstance(context);
                prefsManager.putInt("collection", tab.getPosition());

                HashMap data = new HashMap<>();
                data.put("OS", "Android");
                data.put("Type", tab.getText());
                data.put("Action", "MC - " + tab.getText());
                data.put("Page", "My Collections Page");
                CommonUtils.trackAppClick(context, data);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Swaps the indicator drawable to match the page's place in the strip: left for 0, middle
        // for 1, right for 2, left for any other position.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tabLayout.setSelectedTabIndicator(R.drawable.tab_selector_left);
                } else if (position == 1) {
                    tabLayout.setSelectedTabIndicator(R.drawable.tab_selector_middle);
                } else if (position == 2) {
                    tabLayout.setSelectedTabIndicator(R.drawable.tab_selector_right);
                } else {
                    tabLayout.setSelectedTabIndicator(R.drawable.tab_selector_left);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Marks the collection refreshed for onSaveInstanceState, adds tabs only while the strip is
     * empty, and installs a fresh adapter on each call so the pages are rebuilt. Before the
     * fragment is added nothing happens.
     */
    public void reloadCollection() {

        if (isAdded()) {
            PrefsManager.getInstance(getActivity()).setFlag("hasRefreshMyCollection", true);

            setupTabs();
            magazineAdapter = new ThreePageAdapter(getChildFragmentManager(), context);
            viewPager.setAdapter(magazineAdapter);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adapter and tabs come first because bindTabListeners sets the current item and attaches
        // to the tab strip.
        reloadCollection();
        bindTabListeners();

        // Clears the bookmarks view-all flag once this screen has been set up.
        if(PrefsManager.getInstance(context).isBookmarksViewAll()){
            PrefsManager.getInstance(context).setFlag("bookmarks_viewall", false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 421 refreshes the adapter; other results are ignored.
        if (resultCode == 421) {
            if (magazineAdapter != null)
                magazineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the pages so they are rebuilt for the new configuration.
        magazineAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initReceiver();

        if (getActivity() instanceof HomeActivity)
            homeActivity = (GoldLoadCallback) getActivity();


        //noinspection ConstantConditions
        tabTitles[0] = getActivity().getResources().getString(R.string.on_my_device);
        tabTitles[1] = getActivity().getResources().getString(R.string.favourites);
        tabTitles[2] = getActivity().getResources().getString(R.string.bookmarks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycollection, container, false);

        this.tabLayout = view.findViewById(R.id.mycollection_tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        this.viewPager = view.findViewById(R.id.mycollection_viewpager);

        return view;
    }

    @Override
    public void onDetach() {

        // Drops the adapter; reloadCollection creates a new one.
        magazineAdapter = null;

        super.onDetach();
    }

    @Override
    public void onResume() {

        // Registered on resume unless already registered, and unregistered in onStop.
        // RECEIVER_NOT_EXPORTED limits delivery to this app.
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(getActivity(), receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        // continue_read takes priority over the stored tab: it jumps to the first page once and
        // clears the flag. Otherwise the tab saved by onTabSelected is restored, e.g. a user who
        // picked the third tab (2) returns to it, and 0 is used when nothing was saved.
        if (PrefsManager.getInstance(context).getBooleanWithDefault("continue_read", false)) {
            if (viewPager != null)
                viewPager.setCurrentItem(0);
            if (magazineAdapter != null)
                magazineAdapter.notifyDataSetChanged();
            PrefsManager.getInstance(context).setFlag("continue_read", false);
        }else {
            if (viewPager != null)
                viewPager.setCurrentItem(PrefsManager.getInstance(context).getIntWithDefault("collection", 0));
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        KeyguardManager myKM;
        myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

        // Child fragments are removed only when not in keyguard restricted input mode, the
        // collection was refreshed and collection_store_instance is true, the last two defaulting
        // to true; otherwise collection_store_instance is set true so a later save removes them.
        if (!myKM.inKeyguardRestrictedInputMode() && PrefsManager.getInstance(getActivity()).getBooleanWithDefault("hasRefreshMyCollection", true)) {
            if (PrefsManager.getInstance(getActivity()).getBooleanDefaultTrue("collection_store_instance")) {
                removeFragments(getChildFragmentManager());
            } else {
                PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", true);
            }
        } else {
            PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", true);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // A failed unregister is printed and drops the receiver; the flag is reset so onResume
        // registers again.
        try {
            if (receiver != null)
                getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            receiver = null;
        }
        receiverRegistered = false;

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * DownloadReceiver handles the broadcast first; failures in the routing are logged to
     * CrashReporter rather than rethrown.
     */
    public class MyReceiver extends DownloadReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            try {
                handleIntent(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                CrashReporter.logException(ex);
            }
        }

        private void handleIntent(Intent intent) {

            if (intent == null || !intent.getAction().equals("com.talvarex.evrorex"))
                return;

            int type = intent.getIntExtra("type", -1);

            String zeroPDFPosition = "";
            String articleId = "";

            try {
                zeroPDFPosition = intent.getStringExtra("zero_pdf_position");
                // The id is the text before the first comma, e.g. "45,3" gives "45"; a missing
                // type (-1), empty value or empty id stops handling below.
                articleId = zeroPDFPosition.split(",")[0];
            } catch (NumberFormatException e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logException(e);
            }

            if (zeroPDFPosition.equals("") || articleId.equals("") || type == -1)
                return;

            // Types 0, 4, 6 and 1 become update, intent, reload and refresh calls on the single
            // adapter; any other type is ignored.
            switch (type) {

                case 0:
                    magazineAdapter.handleArticleUpdate(articleId, intent);
                    break;

                case 4:
                    magazineAdapter.handleArticleIntent(articleId, intent);
                    break;

                case 6:
                    if (magazineAdapter != null)
                        magazineAdapter.reloadArticleItem(articleId);
                    break;

                case 1:
                    magazineAdapter.refreshArticles(articleId);
                    break;
            }
        }
    }
}
