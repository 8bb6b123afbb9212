/*
 * Shows news categories as tabs over a ViewPager. The categories come from a CDN API for the
 * chosen language and country, with a per-language serialized cache on disk as the fallback.
 * onCreateView inflates once and starts a fetch when the device is online, or reads the cache when
 * it is not. A good response is written to the cache and handed to populateTabs, which builds the
 * tabs, a fresh pager adapter and the listeners that keep tabs and pages in step. If neither
 * network nor cache gives categories, an error panel is shown that retries on tap.
 */
package app.issues;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.models.LiveCategory;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tracking.EventTracker;
import app.adapters.LiveCategoryPagerAdapter;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;

public class NewsFragment extends Fragment  {

    private FrameLayout animateLayout;
    private LiveCategoryPagerAdapter pagerAdapter;
    /**
     * language is first read in onCreateView and later changed by changeLanguage; it picks both
     * the request and the cache file. userId is set only in populateTabs.
     */
    private String userId, language;
    private ViewPager viewPager;
    private UserDetails userDetails;
    private LinearLayout noInternetLayout;
    private TextView failureTextView;
    private View rootView;
    /**
     * Overridden by the optional "country" argument in onCreate; it is sent with every category
     * request, every page-view event and the pager adapter.
     */
    private String country = "IN";

    private EventTracker tracker;
    private String deviceId;

    private TabLayout tabLayout;
    /**
     * Kept so populateTabs can remove the previous listener before adding a new one; otherwise
     * each repopulation would stack another listener on the same pager.
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * The argument is a language code: it is compared with and stored in language, which must
     * already be set by onCreateView. The same code returns early. Otherwise the adapter caches
     * are cleared, and the field is updated before fetching so that cacheCategories writes under
     * the new language.
     */
    public void changeLanguage(String country){
        if (language.equalsIgnoreCase(country)) return;
        if (pagerAdapter != null) {
            pagerAdapter.clearCaches();
        }
        language = country;
        fetchCategories(country);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null && getArguments().containsKey("country")){
            country = getArguments().getString("country");
        }
        // Opens the database only if it is closed; the user details read here are used later by
        // populateTabs to pick userId.
        DatabaseHelper db = new DatabaseHelper(getActivity());
        if (!db.getDatabase().isOpen()) {
            db.open();
        }
        userDetails = db.getUserDetails();
        // This device identifier is sent with each page-view event from trackPageView.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        tracker = new EventTracker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            // rootView is a field and outlives the view, so inflation, view lookup and the first
            // fetch run only on the first call; later calls reuse the same hierarchy.
            rootView = inflater.inflate(R.layout.news_fragment, container, false);
            animateLayout = rootView.findViewById(R.id.news_fragment_animate_layout);

            viewPager = rootView.findViewById(R.id.live_fragment_viewpager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.live_fragment_sliding_tabs);
            noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
            failureTextView = (TextView) rootView.findViewById(R.id.news_fragment_failure_text_view);
            // Read from preferences key "lang_selected", defaulting to "en", only on first
            // inflation; after that, only changeLanguage changes it.
            language = PrefsManager.getInstance(getActivity()).getStringWithDefault("lang_selected", "en");

            // The loading animation is shown only while a request is in flight; both fetch
            // callbacks hide it again.
            if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                animateLayout.setVisibility(View.VISIBLE);
                fetchCategories(language);
            } else {
                showCachedOrError();
            }
        } else {
            // A view can have only one parent, so the reused rootView must be detached from its
            // old container before the fragment manager adds it again, or adding it throws
            // IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        // Runs on every call and replaces the click listener on the same panel.
        setupRetry();
        return rootView;
    }

    /**
     * A non-empty cached list is shown as tabs. Null (missing or unreadable file) or an empty list
     * hides the pager and shows the error panel with a generic message.
     */
    private void showCachedOrError() {
        List<LiveCategory> categories = loadCachedCategories();
        if (categories != null && categories.size() != 0) {
            populateTabs(categories);
        } else {
            viewPager.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            failureTextView.setText(getActivity().getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    /**
     * The parameter hides the field: the request uses it, while cacheCategories writes under the
     * field. They match because every caller passes the field's current value.
     */
    private void fetchCategories(String language) {
        ApiClientFactory.createCdnLiveApi().getLiveCategories(language, country).enqueue(new Callback<List<LiveCategory>>() {
            @Override
            public void onFailure(Call<List<LiveCategory>> call, Throwable t) {
                // The callback can arrive after the fragment has left its activity, when
                // getActivity returns null; isAdded skips the UI work then.
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    t.printStackTrace();
                    showCachedOrError();
                }
            }
            @Override
            public void onResponse(Call<List<LiveCategory>> call, Response<List<LiveCategory>> response) {
                if (isAdded()) {
                    animateLayout.setVisibility(View.GONE);
                    // A null body (Retrofit gives one for non-success statuses) or an empty list
                    // is handled like a failure. The cache is tried instead and nothing is
                    // written, so an earlier good cache is kept.
                    if (response.body() != null && response.body().size()>0) {
                        cacheCategories(response.body());
                        populateTabs(response.body());
                    } else {
                        showCachedOrError();
                    }

                }
            }
        });
    }

    /**
     * Tapping the panel hides it and shows the pager before retrying; a second failure goes
     * through showCachedOrError, which hides the pager and shows the panel again.
     */
    private void setupRetry(){
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                    fetchCategories(language);
                } else {
                    showCachedOrError();
                }
            }
        });
    }

    /**
     * Reads a Java-serialized list from storagePath/news/<language>. Any failure (missing file,
     * bad stream, failed cast) is logged and gives null; the element type is not checked here.
     */
    private List<LiveCategory> loadCachedCategories() {
        String path = EvrorexApp.storagePath + "/news/" + language;
        try (FileInputStream fis = new FileInputStream(path);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            List<LiveCategory> list = (List<LiveCategory>) ois.readObject();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    private void cacheCategories(List<LiveCategory> categories) {
        // The directory is ensured first because FileOutputStream does not create missing parent
        // directories; write errors are logged, not thrown.
        String path = EvrorexApp.storagePath + "/news";
        ensureDirectory(path);
        path += "/" + language;
        try {
            FileOutputStream fis = new FileOutputStream(path);
            ObjectOutputStream ois = new ObjectOutputStream(fis);
            ois.writeObject(categories);
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the path exists as a plain file, mkdirs does nothing and isDirectory is false, so the
     * file is deleted and the directory made in its place.
     */
    private void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
    }

    public void populateTabs(List<LiveCategory> result) {
        // Tabs are cleared first so repeated calls (language change, retry) rebuild the list
        // instead of appending to it.
        tabLayout.removeAllTabs();
        for (int i = 0; i < result.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(result.get(i).getName()));
        }

        // userId becomes "0" when the stored id is null, empty or already "0"; it fills the user
        // field of each page-view event.
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }

        pagerAdapter = new LiveCategoryPagerAdapter(getChildFragmentManager(), result, viewPager,language, country);
        viewPager.setAdapter(pagerAdapter);

        // Only the first category is tracked here because the new adapter starts on page 0.
        if (result.size() > 0) {
            HashMap<String, String> prop = new HashMap<>();
            prop.put("OS", "Android");
            prop.put("Type", "News Page");
            prop.put("Action", "News Page - " + result.get(0).getName());
            prop.put("Page", "News Page");
            CommonUtils.trackAppClick(getActivity(),prop);
            trackPageView(result.get(0).getCategory_id());
        }
        tabLayout.setVisibility(View.VISIBLE);

        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Pager-to-tab sync comes from pageChangeListener, tab-to-pager sync from this listener;
        // setOnTabSelectedListener replaces any earlier one.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HashMap<String, String> prop = new HashMap<>();
                prop.put("OS", "Android");
                prop.put("Type", "News Page");
                prop.put("Action", "News Page - " + tab.getText());
                prop.put("Page", "News Page");
                CommonUtils.trackAppClick(getActivity(),prop);
                viewPager.setCurrentItem(tab.getPosition());

                // result is the list captured from this call; tabs were added one per item in the
                // same order, so the tab position indexes it directly.
                if (result.size() > 0) {
                    trackPageView(result.get(tab.getPosition()).getCategory_id());
                }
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
     * Example: on a Wednesday at 14:30 the event carries dayOfWeek "4" (Calendar counts Sunday as
     * 1) and hour "14", with the timestamp in whole seconds since the epoch.
     */
    private void trackPageView(String page){
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        tracker.trackEvent(userId, "" + System.currentTimeMillis() / 1000, "Android", "0", language, page, ""+dayOfWeek, ""+hour, country, deviceId);


    }

    @Override
    public void onDetach() {
        // Adapter caches are dropped when the fragment leaves its activity; the retained rootView
        // and tabs stay.
        super.onDetach();
        if(pagerAdapter!=null){
            pagerAdapter.clearCaches();
        }
    }
}
