/*
 * Hosts a tabbed collection screen: a TabLayout over a ViewPager whose adapter is chosen by an
 * integer collection type from 1 to 5. onCreate fills the tab titles and builds the broadcast
 * receiver, onCreateView finds the two views, and onActivityCreated shows the collection from the
 * "position" argument before wiring the tab listeners, so both views must exist first. The inner
 * receiver, registered between onResume and onStop, turns download broadcasts into calls on the
 * adapter of the current type, and only types 1 and 5 receive them. Shared preferences carry
 * one-shot flags such as a clicked page and a continue-reading jump.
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

import app.adapters.DualFragmentPagerAdapter;
import app.adapters.SinglePageAdapter;
import app.adapters.TabFragmentAdapter;
import app.adapters.ThreePageAdapter;
import app.adapters.TwoTabPagerAdapter;

public class MyCollectionFragment extends Fragment {

    /**
     * Four titles set in onCreate; rebuildTabs adds one tab for each, so their order here is the
     * tab order.
     */
    private String[] tabTitles = new String[4];
    private String[] spareTitles = new String[1];
    private String[] spareTitlesB = new String[1];
    private String[] spareTitlesC = new String[2];
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    private String title;
    private ThreePageAdapter magazineAdapter;
    private TabFragmentAdapter bookmarkAdapter;
    private SinglePageAdapter favesAdapter;
    private DualFragmentPagerAdapter purchasedAdapter;
    private TwoTabPagerAdapter deviceAdapter;
    private GoldLoadCallback homeActivity;
    /**
     * Position of the tab the user last selected; showCollection moves the pager back to it after
     * swapping in a new adapter.
     */
    private int selectedPosition;
    private MyReceiver receiver = null;
    private IntentFilter receiverFilter = null;
    /**
     * Keeps onResume from registering the same receiver twice; onStop resets it.
     */
    private boolean receiverRegistered = false;
    /**
     * Starts at 0, which matches no adapter branch, so the first showCollection call made while
     * added with a type from 1 to 5 rebuilds the tabs. The receiver and onConfigurationChanged
     * read it to pick which adapter to update.
     */
    private int collectionType;

    /**
     * Removes every non-null child fragment in one transaction; a null or empty list commits
     * nothing.
     */
    private void removeFragments(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    transaction.remove(fragment);
            }
            transaction.commit();
        }
    }

    /**
     * Matches only the "com.talvarex.evrorex" action, which handleIntent checks again.
     */
    private void initReceiver() {
        receiver = new MyReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.talvarex.evrorex");
    }

    /**
     * Clears the strip and re-adds one tab per tabTitles entry, so the same four tabs appear
     * whatever type is passed in; title is fixed for page tracking.
     */
    private void rebuildTabs(int collectionType) {
        tabLayout.removeAllTabs();
        title = "My Magazines";
            for (int i = 0; i < tabTitles.length; i++) {
                tabLayout.addTab(tabLayout.newTab().setText(this.tabTitles[i]));
            }
    }

    private void bindTabListeners() {
        // Keeps the tab strip in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selection moves the pager, remembers the position for later adapter swaps,
                // tells the host loading finished, and records a visit whose page name joins title
                // and tab text, e.g. "My Magazines - " followed by the tab label. homeActivity is
                // only set when the host is a HomeActivity.
                viewPager.setCurrentItem(tab.getPosition(), true);
                selectedPosition = tab.getPosition();
                homeActivity.onLoadFinished();
                HashMap<String, String> data = new HashMap<>();
                data.put("OS", "Android");
                data.put("Page", title + " - " + tab.getText());
                CommonUtils.trackPageVisit(getContext(), data);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Sets the refresh flag read in onSaveInstanceState, rebuilds tabs only when the type changes,
     * then installs a fresh adapter for the type and restores the page. Nothing happens before the
     * fragment is added, and a type outside 1 to 5 only updates collectionType.
     */
    public void showCollection(int type) {

        if(isAdded()) {
            PrefsManager.getInstance(getActivity()).setFlag("hasRefreshMyCollection", true);

            if (collectionType != type)
                rebuildTabs(type);

            this.collectionType = type;

            if (type == 1) {
                magazineAdapter = new ThreePageAdapter(getChildFragmentManager(), context);
                viewPager.setAdapter(magazineAdapter);
                // With continueReadViewAll absent or false the last selected tab is restored; when
                // true the pager stays on the item the new adapter starts on.
                if (!getArguments().containsKey("continueReadViewAll") || !getArguments().getBoolean("continueReadViewAll"))
                    viewPager.setCurrentItem(selectedPosition);

                // A stored clicked position overrides the restored one and is reset to -1 so it
                // applies once; e.g. a stored 2 opens the third page on this call, and later calls
                // fall back to selectedPosition.
                if (PrefsManager.getInstance(getActivity()).getIntOrMinusOne("clicked_collection_pos") != -1) {
                    selectPage(PrefsManager.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    PrefsManager.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }
            } else if (type == 2) {
                bookmarkAdapter = new TabFragmentAdapter(getChildFragmentManager());
                viewPager.setAdapter(bookmarkAdapter);
                viewPager.setCurrentItem(selectedPosition);

                if (PrefsManager.getInstance(getActivity()).getIntOrMinusOne("clicked_collection_pos") != -1) {
                    selectPage(PrefsManager.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    PrefsManager.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }

            } else if (type == 3) {
                favesAdapter = new SinglePageAdapter(getChildFragmentManager());
                viewPager.setAdapter(favesAdapter);
                viewPager.setCurrentItem(selectedPosition);

                if (PrefsManager.getInstance(getActivity()).getIntOrMinusOne("clicked_collection_pos") != -1) {
                    selectPage(PrefsManager.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    PrefsManager.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }
            } else if (type == 4) {
                purchasedAdapter = new DualFragmentPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(purchasedAdapter);
                viewPager.setCurrentItem(selectedPosition);
                if (PrefsManager.getInstance(getActivity()).getIntOrMinusOne("clicked_collection_pos") != -1) {
                    selectPage(PrefsManager.getInstance(getActivity()).getInt("clicked_collection_pos"));
                    PrefsManager.getInstance(getActivity()).putInt("clicked_collection_pos", -1);
                }
            } else if (type == 5) {
                // Type 5 restores the last tab but never consults the stored clicked position.
                deviceAdapter = new TwoTabPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(deviceAdapter);
                viewPager.setCurrentItem(selectedPosition);
            }
        }

    }

    /**
     * Moves without smooth scrolling; once listeners are bound, the tab strip follows through the
     * page change listener.
     */
    public void selectPage(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            // Without arguments no collection is shown and collectionType stays 0.
            showCollection(getArguments().getInt("position"));
        }
        // Listeners are bound after the first adapter is set, so the page chosen by that initial
        // showCollection call fires no tab selection or tracking.
        bindTabListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 421 only refreshes the magazine adapter, when one is set; other results are
        // ignored.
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
            // Only the adapters for types 1 and 5 are refreshed on a configuration change; other
            // types keep their pages as they are.
            if (collectionType == 1)
                magazineAdapter.notifyDataSetChanged();
            else if (collectionType == 5)
                deviceAdapter.notifyDataSetChanged();
        
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initReceiver();

        // For any other host homeActivity stays null, and the tab listener calls it.
        if (getActivity() instanceof HomeActivity)
            homeActivity = (GoldLoadCallback) getActivity();

        tabTitles[0] = getActivity().getResources().getString(R.string.on_my_device);
        tabTitles[1] = getActivity().getResources().getString(R.string.faves);
        tabTitles[2] = getActivity().getResources().getString(R.string.purchased);
        tabTitles[3] = getActivity().getResources().getString(R.string.bookmarks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_fragment, group, false);

        this.tabLayout = view.findViewById(R.id.collectionTabLyout);
        this.viewPager = view.findViewById(R.id.collectionViewPager);

        return view;
    }

    @Override
    public void onDetach() {

        // Drops the adapter references; collectionType and selectedPosition keep their values.
        deviceAdapter = null;
        purchasedAdapter = null;
        magazineAdapter = null;
        bookmarkAdapter = null;
        favesAdapter = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        // Registered on resume unless already registered, and unregistered in onStop, so broadcasts
        // arrive only while the fragment is started. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(getActivity(), receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        // The continue_read flag jumps once to the first page, refreshes the magazine adapter and
        // clears the flag, so the next resume leaves the page alone.
        if (PrefsManager.getInstance(context).getBooleanWithDefault("continue_read", false)) {
            if (viewPager != null)
                viewPager.setCurrentItem(0);
            if (magazineAdapter != null)
                magazineAdapter.notifyDataSetChanged();
            PrefsManager.getInstance(context).setFlag("continue_read", false);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        KeyguardManager myKM;
        myKM = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

            // Child fragments are removed before state is saved only when the device is not in
            // keyguard restricted input mode, the collection was refreshed and
            // collection_store_instance is true, the last two defaulting to true. Otherwise
            // collection_store_instance is set true, so the next save that meets the other
            // conditions removes them.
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
        // Unregistering throws if the receiver is not registered; the exception is printed and the
        // receiver dropped. The flag is reset either way so onResume registers again.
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
     * Lets DownloadReceiver handle the broadcast first, then routes it to this fragment's
     * adapters; exceptions from the routing are logged to CrashReporter and not rethrown.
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

            // A missing type extra reads as -1, which stops handling below.
            int type = intent.getIntExtra("type", -1);

            String zeroPDFPosition = "";
            String articleId = "";

            try {
                zeroPDFPosition = intent.getStringExtra("zero_pdf_position");
                // The article id is the text before the first comma, e.g. "45,3" gives "45" while
                // ",3" gives an empty id, which stops handling.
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

            // Types 0, 4, 6 and 1 become update, intent, reload and refresh calls on the adapter
            // of the shown collection, 1 or 5; other types or collections do nothing.
            switch (type) {

                case 0:

                    if ((collectionType == 1)) {
                        magazineAdapter.handleArticleUpdate(articleId, intent);
                    } else if (collectionType == 5) {
                        deviceAdapter.handleArticleUpdate(articleId, intent);
                    }
                    break;

                case 4:

                    if ((collectionType == 1)) {
                        magazineAdapter.handleArticleIntent(articleId, intent);
                    } else if (collectionType == 5) {
                        deviceAdapter.handleArticleIntent(articleId, intent);
                    }
                    break;

                case 6:

                    if (magazineAdapter != null && collectionType == 1) {
                        magazineAdapter.reloadArticleItem(articleId);
                    } else if (collectionType == 5) {
                        deviceAdapter.reloadArticleItem(articleId);
                    }
                    break;

                case 1:

                    if ((collectionType == 1)) {
                        magazineAdapter.refreshArticles(articleId);
                    } else if (collectionType == 5) {
                        deviceAdapter.refreshArticles(articleId);
                    }
                    break;
            }
        }
    }
}
