/*
 * Shows the store's article categories as tabs above a swipeable pager, with one
 * ArticleListFragment per category. When the activity is created, or when the retry area is
 * tapped, it fetches categories from the API on a background task if a network is up. When
 * offline, or when the request fails, it falls back to a list serialized on disk under the store's
 * folder; successful non-empty fetches overwrite that file. showCategories rebuilds the tabs,
 * adapter and listeners, and each shown category is recorded as a page view. The userDetails
 * loaded in onCreate are read by every later fetch, cache and adapter path, so onCreate must run
 * before any of them.
 */
package app.issues;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiClientFactory;
import tracking.EventTracker;
import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.mynewstand.models.GetArticlesCategory;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.yctbooks.R;
import retrofit2.Call;
import retrofit2.Response;
import storage.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class ArticlesFragment extends Fragment {
    private Context context;
    private String screenType,userId,storeId,androidId;
    private TabLayout tabLayout;
    /**
     * Kept so showCategories can remove the previous listener before adding a new one; otherwise
     * each rebuild would stack another listener on the pager.
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private TextView noInternetText;
    private DatabaseHelper databaseHelper;
    private UserDetails userDetails;
    private EventTracker analytics;
    /**
     * Stays null until showCategories runs; refreshPages uses it without a null check.
     */
    private ArticleCategoryPagerAdapter categoryAdapter;
    View rootView;
    private LinearLayout noInternetLayout,tabsLayout;
    private HamburgerListener menuListener;
    private ImageView menuButton;
    private FrameLayout animateLayout;

    /**
     * The host activity must implement this, because onAttach casts its context to it.
     */
    public interface HamburgerListener {
        void onHamburgerClicked();
    }

    public ArticlesFragment(){}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate and onCreateView, so userDetails and every view field are already
        // set. When offline, a non-empty cached list is shown; otherwise only the message text is
        // set.
        if(CommonUtils.isMobileOrWifiConnected(getActivity()))
            fetchCategories(userDetails.getStoreID());
        else {
            List<GetArticlesCategory> list = readCachedCategories();
            if (list != null && list.size() > 0) {
                showCategories(list);
            } else {
                noInternetText.setText(getString(R.string.no_internet));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The cast throws ClassCastException if the host does not implement HamburgerListener.
        this.menuListener = (HamburgerListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = new DatabaseHelper(getActivity());
        // The database is opened only when it is not already open, and must be open before the
        // user details are read.
        if (!databaseHelper.getDatabase().isOpen()){
            databaseHelper.open();
        }
        userDetails = databaseHelper.getUserDetails();

        screenType = getActivity().getResources().getString(R.string.screen_type);

        // Device identifier sent with each page-view event in trackCategoryView.
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // When analytics stays null, trackCategoryView records nothing.
        if (getActivity() != null)
            analytics = new EventTracker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.articles_fragment, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.articleTabLyout);
        viewPager = (ViewPager) rootView.findViewById(R.id.articleViewPager);

        noInternetText= (TextView) rootView.findViewById(R.id.noInternetText);
        menuButton = (ImageView) rootView.findViewById(R.id.img_open_menu);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.noInternet);
        tabsLayout = (LinearLayout) rootView.findViewById(R.id.layout_tabs);
        animateLayout = rootView.findViewById(R.id.article_animate_layout);

        if(menuListener != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> eventdetailsMap = new HashMap<String, String>();

                    eventdetailsMap.put("OS", "Android");
                    eventdetailsMap.put("Action", "AP - Hamburger");
                    eventdetailsMap.put("Page", "Article Page");
                    eventdetailsMap.put("Type", "Hamburger Page");
                    // The click is tracked before control passes to the host's menu handler.
                    CommonUtils.trackAppClick(context, eventdetailsMap);

                    menuListener.onHamburgerClicked();
                }
            });
        }
        setupRetryButton();

        return rootView;
    }

    /**
     * The whole no-internet layout acts as the retry button. It hides itself and shows the pager
     * first, then shows itself again only if there is no network and no cached categories.
     */
    private void setupRetryButton() {
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                    fetchCategories(userDetails.getStoreID());
                }
                else {
                    List<GetArticlesCategory> list = readCachedCategories();
                    if (list != null && list.size() > 0) {
                        showCategories(list);
                    }
                    else {
                        noInternetLayout.setVisibility(View.VISIBLE);
                        noInternetText.setText(getString(R.string.no_internet));
                    }
                }
            }
        });
    }
    /**
     * Runs the Retrofit call synchronously on a background thread. Any exception gives null, and
     * so does a response with no body; onPostExecute treats both the same way.
     */
    private void fetchCategories(String storeID){

        new BackgroundTask<Void, Void, List<GetArticlesCategory>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<GetArticlesCategory> doInBackground(Void... params) {

                try {
                    Call<List<GetArticlesCategory>> getCategory  = ApiClientFactory.createDevApi().getArticleCategories(storeID,"1");
                    Response<List<GetArticlesCategory>> articleCategoryResponse = getCategory.execute();
                    return articleCategoryResponse.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<GetArticlesCategory> list) {
                super.onPostExecute(list);
                // isAdded guards against the fragment being detached before the result arrives;
                // getString and the child fragment manager need an attached fragment.
                if(isAdded() && list!=null) {
                    // An empty list is neither shown nor cached, so an earlier cache file stays as
                    // it was.
                    if (list.size() > 0) {
                        showCategories(list);

                        writeCachedCategories(list);
                    } else {
                        noInternetText.setText(getString(R.string.no_internet));
                    }
                }
                else if (isAdded() && list==null){
                    List<GetArticlesCategory> getArticlesCategories = readCachedCategories();
                    if(getArticlesCategories!=null && getArticlesCategories.size()>0) {
                        showCategories(getArticlesCategories);
                    }
                    else {
                        noInternetText.setText(getString(R.string.no_internet));
                    }
                }
            }
        }.execute(BackgroundTask.EXECUTOR, new Void[0]);
    }

    /**
     * A null list shows the "Something went wrong" message. Otherwise the tabs, the ids used for
     * tracking, the adapter and both sync listeners are rebuilt from this one list, so tab
     * positions and pager positions match category indexes.
     */
    public void showCategories(final List<GetArticlesCategory> categories) {
        if(isAdded()) {
            if(categories==null){
                viewPager.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                noInternetText.setText("Something went wrong");
                return;
            }
            if(isAdded()) {
                // Replaces any error text left by an earlier null call with the usual no-internet
                // message.
                noInternetText.setText(getString(R.string.no_internet));
            }

            // Old tabs are cleared so that calling this again does not duplicate them.
            tabLayout.removeAllTabs();

            for (int i = 0; i < categories.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getCatName()));
            }

            // A null, empty or "0" user id is all normalized to "0" for tracking.
            if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                userId = userDetails.getUserID();
            } else {
                userId = "0";
            }

            // A missing store id falls back to "4" for tracking; the adapter still reads
            // userDetails directly.
            if (userDetails.getStoreID() == null || userDetails.getStoreID().isEmpty()) {
                storeId = "4";
            } else {
                storeId = userDetails.getStoreID();
            }

            categoryAdapter = new ArticleCategoryPagerAdapter(getChildFragmentManager(),categories);
            viewPager.setAdapter(categoryAdapter);
            viewPager.setCurrentItem(0);

            // The first category is recorded here directly; later pages are recorded by the tab
            // listener below.
            if (categories.size() > 0)
                trackCategoryView(categories.get(0).getCatId(), categories.get(0).getCatName());

            tabLayout.setVisibility(View.VISIBLE);

            if (pageChangeListener != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            // This listener moves the tab indicator when the user swipes, and the tab listener
            // below moves the pager when the user taps, which keeps the two aligned.
            pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
            viewPager.addOnPageChangeListener(pageChangeListener);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());

                    // The tab position indexes the same list the tabs were built from. For
                    // example, tapping the third tab records categories.get(2).
                    if (categories.size() > 0)
                        trackCategoryView(categories.get(tab.getPosition()).getCatId(), categories.get(tab.getPosition()).getCatName());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }

        // Runs even when the fragment is not added. The tab strip appears only for a non-empty
        // list, and the animation layout is hidden in every case.
        if (categories != null && categories.size() > 0) {
            tabsLayout.setVisibility(View.VISIBLE);
        }
        animateLayout.setVisibility(View.GONE);
    }

    /**
     * Records two events for each category view: a click event with the category name, and a page
     * view with the normalized user and store ids and a timestamp in whole seconds. For example,
     * 1234567 ms becomes "1234".
     */
    private void trackCategoryView(String catId, String catName) {
        if (analytics != null) {
            HashMap<String, String> eventdetailsMap = new HashMap<String, String>();

            eventdetailsMap.put("OS", "Android");
            eventdetailsMap.put("Type", catName);
            eventdetailsMap.put("Action", "AP - " + catName);
            eventdetailsMap.put("Page", "Article Page");
            CommonUtils.trackAppClick(context, eventdetailsMap);

            analytics.recordPageView(userId, androidId, "Android", storeId, "0", catId, String.valueOf(System.currentTimeMillis() / 1000L));
        }

    }
    /**
     * FragmentStatePagerAdapter creates each page through getItem. Each page gets its position,
     * the store id and the category id and name as arguments.
     */
    public class ArticleCategoryPagerAdapter extends FragmentStatePagerAdapter {

        private List<GetArticlesCategory> categories;
        public ArticleCategoryPagerAdapter(FragmentManager fm,List<GetArticlesCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new ArticleListFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putString("storeid", userDetails.getStoreID());
            args.putString("catid", categories.get(position).getCatId());
            args.putString("catName", categories.get(position).getCatName());

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result, POSITION_UNCHANGED, means notifyDataSetChanged does not
            // rebuild pages that already exist.
            return super.getItemPosition(object);
        }
    }

    /**
     * Needs showCategories to have set categoryAdapter first.
     */
    public void refreshPages(){
        if(isAdded()){
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private List<GetArticlesCategory> readCachedCategories()
    {
        // The cache path is storagePath/articles/<storeID>/article_category, the same path
        // writeCachedCategories writes.
        String filepath = EvrorexApp.storagePath + "/articles/"+userDetails.getStoreID()+"/article_category";
        FileInputStream fis = null;
        ObjectInputStream in = null;
        List<GetArticlesCategory> myObject = null;
        try
        {
            fis = new FileInputStream(filepath);
            in = new ObjectInputStream(fis);
            // Any failure returns null: a missing file, a read error, or a class that cannot be
            // deserialized.
            myObject = (List<GetArticlesCategory>) in.readObject();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                // Closing the ObjectInputStream also closes the file stream beneath it, so fis is
                // closed on its own only when the object stream was never created.
                if (in != null) in.close();
                else if (fis != null) fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return myObject;
    }

    /**
     * Creates the per-store folder, then serializes the whole list, replacing any earlier file.
     * Write errors are only printed, and failures outside the inner try go to CrashReporter.
     */
    private void writeCachedCategories(List<GetArticlesCategory> list) {
        try {
            String cachepath = EvrorexApp.storagePath +"/articles/"+userDetails.getStoreID();
            ensureDirectory(cachepath);
            String filepath = cachepath+"/article_category";

            try {
                FileOutputStream fos = new FileOutputStream(filepath);
                // Closing the object stream flushes it and closes fos with it.
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(list);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception ex){
            CrashReporter.logException(ex);
        }
    }

    private void ensureDirectory(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // When a plain file sits at the path, it is deleted so the directory can be created in its
        // place.
        if (!folder.isDirectory()) {
            folder.delete();
            folder.mkdirs();
        }
    }

    /**
     * Selects the page whose category id matches, 500 ms later, on the looper of the calling
     * thread. It searches the cached list rather than the adapter's list, so the index is right
     * only while the cache matches the shown tabs. For example, catId "7" at index 2 selects page
     * 2. No match leaves the page unchanged.
     */
    public void scrollToCategory(String catId) {
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<GetArticlesCategory> list =readCachedCategories();
                // No cached categories yet, nothing to select
                if (list == null) {
                    return;
                }
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getCatId().equals(catId)){
                        viewPager.setCurrentItem(i);

                        break;
                    }
                }
            }
        },500);

    }
}
