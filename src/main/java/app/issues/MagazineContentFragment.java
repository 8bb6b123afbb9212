/*
 * Fills a grid with magazines from one of several sources, picked by the integer "flag" argument.
 * Flag 1 shows search results passed in the arguments and flag 2 shows interest models. Flag 5
 * shows the magazines field. Any other value fetches pages of a category from the server on the
 * thread-pool executor. onCreate must load the user record before reading arguments, because
 * store, country and age rating come from it. onActivityCreated picks the source. For paged modes,
 * a scroll listener asks for the page after the last one the server reported, once the last row is
 * on screen. serverPage and totalPages are written by background tasks and read by that listener.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiClientFactory;
import app.adapters.MagazineListAdapter;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.GoldMarker;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MagazineContentFragment extends Fragment {
    /**
     * Shared by the background fetch and the scroll listener. The listener clears it so that
     * loadPage's empty-size check passes, and loadPage then replaces it with the fetched hits.
     */
    private List magazines;
    private String categoryName;
    private GridLayoutManager gridLayoutManager;
    /**
     * Becomes "FE" when no arguments are given. The fetch tasks rewrite "FE" to "F" in place, so
     * later lookups see "F".
     */
    private String categoryId = "";
    private String countryCode = "";
    private String storeId = "";
    private ArrayList searchResults = new ArrayList();
    private String languageFilter = "";
    private String ageRating = "";
    private TextView noMagazinesText;
    private String pendingQuery = "";

    private ArrayList myInterestModels;
    private MagazineListAdapter adapter;
    /**
     * Never filled here; it serves only as an empty list that makes updateEmptyMessage show the
     * no-magazines text.
     */
    private ArrayList pendingMagazines = new ArrayList();
    private RecyclerView magazineGrid;
    private Button scrollTopButton;
    // Paging state
    private final int pageSize = 50;
    /**
     * Page number the server returned with the last response; the next request uses this value
     * plus one.
     */
    private int serverPage;
    private int currentPage = 0;
    private int totalPages;
    /**
     * Stays true from the moment a page request starts until its onPostExecute runs, so further
     * scroll events cannot start a second request.
     */
    private boolean pageLoading = false;
    private FrameLayout progressLayout;
    /**
     * Stays -1 without arguments, and getInt yields 0 when the key is missing; either value takes
     * the server-fetch path.
     */
    private int flag = -1;
    private ViewPager viewPager;

    //Home activity callbacks
    private GoldLoadCallback homeCallbacks;
    private com.evrorex.mynewstand.views.GoldMarker homeNavigator;

    private DatabaseHelper userDatabase;
    private UserDetails userDetails = null;

    public MagazineContentFragment() {
        // Starts as an empty list so that the size checks in the flag-5 branch and in loadPage
        // never meet null.
        this.magazines = new ArrayList();
    }

    /**
     * The grid fades to 30% at once, but the progress layout is only made VISIBLE when its fade-in
     * ends. Unlike hideProgress, this does not check isAdded before calling getResources.
     */
    private void showProgress(final RecyclerView gridView, final View progressLayout) {
        if (progressLayout != null && gridView != null) {
            gridView.animate().alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);
            progressLayout.animate().alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                    });

        }
    }

    private void hideProgress(final RecyclerView gridView, final View progressLayout) {
        // getResources needs an attached fragment, and this can run from a task that finishes
        // after detach.
        if (isAdded()) {
            if (progressLayout != null && gridView != null) {
                gridView.animate().alpha(1.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
                progressLayout.animate().alpha(0.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Depends on userDetails already being loaded, since it dereferences it unconditionally.
     */
    private void readArguments() {
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryid");
            flag = getArguments().getInt("flag");
            if (flag == 1) {
                searchResults = (ArrayList) getArguments().getSerializable("mSearchMagazineModel");
            } else if (flag == 2) {
                myInterestModels = (ArrayList) getArguments().getSerializable("myInterestModel");
            } else if (flag == 5) {
                myInterestModels = (ArrayList) getArguments().getSerializable("myInterestModel");
            }
        } else {
            categoryId = "FE";
        }

        countryCode = userDetails.getCountry_Code();
        storeId = userDetails.getStoreID();
        // The stored preference, or "mag_lang='All'" by default, and fetches treat that default as
        // "no language filter".
        languageFilter = "" + PrefsManager.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
        ageRating = userDetails.getAgeRating();
    }

    private void loadFirstPage() {
        // Load the first page of contents
        Void mObject[] = new Void[0];
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {

                HashMap<String, String> options = new HashMap<String, String>();
                options.put("storeID", storeId);
                // Example: with no arguments, "FE" is sent as categoryID "F", and the field keeps
                // "F" from then on.
                if (categoryId.equalsIgnoreCase("FE")) {
                    categoryId = "F";
                }
                options.put("categoryID", categoryId);
                options.put("page", String.valueOf(currentPage));
                options.put("age_rating", ageRating);

                if (languageFilter != null) {
                    // No "lang" parameter is sent when the filter equals "mag_lang='All'" or
                    // "All", ignoring case.
                    if (!languageFilter.equalsIgnoreCase("mag_lang='All'") && !languageFilter.equalsIgnoreCase("All"))
                        options.put("lang", languageFilter);
                }

                PrefsManager prefsManager = PrefsManager.getInstance(getContext());
                String showMag = prefsManager.getStringOrEmpty("showMagazines");
                // The "gold" parameter is "1" only when the showMagazines preference is exactly
                // "2"; an empty or any other value sends "0".
                options.put("gold", showMag.equals("2") ? "1" : "0");

                Call<MagDataResponse> call = ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(options);
                try {
                    Response<MagDataResponse> response = call.execute();
                    MagDataResponse json = response.body();
                    List<MagData> magazines = new ArrayList<MagData>();
                    // The local list was just created empty, so this branch always runs and
                    // returns the server hits. A null body throws inside the try, and the task
                    // then returns null.
                    if (magazines.size() == 0) {
                        magazines = json.getHits();
                        MagazineContentFragment.this.serverPage = json.getPage();
                        MagazineContentFragment.this.totalPages = json.getNbPages();
                        return magazines;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List result) {
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    // The category name comes from the local database and falls back to the
                    // "categoryName" argument only when the database gives an empty string.
                    categoryName = userDatabase.getCategoryName(categoryId);
                    if (categoryName.isEmpty())
                        if (getArguments().containsKey("categoryName"))
                            categoryName = getArguments().getString("categoryName");

                    adapter = new MagazineListAdapter(getActivity(), result, flag, categoryName);
                    magazineGrid.setAdapter(adapter);
                } else {
                    // Both a failed request (null) and an empty hit list end up here, with no
                    // custom message.
                    updateEmptyMessage(result, "");
                }

                hideProgress(magazineGrid, progressLayout);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(magazineGrid, progressLayout);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mObject);
    }


    private void loadPage(final int page) {

        Void mObject[] = new Void[0];
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {

                HashMap<String, String> options = new HashMap<String, String>();
                options.put("storeID", storeId);

                if (categoryId.equalsIgnoreCase("FE")) {
                    categoryId = "F";
                }
                options.put("categoryID", categoryId);
                options.put("page", String.valueOf(page));
                options.put("age_rating", ageRating);

                if (languageFilter != null) {
                    if (!languageFilter.equalsIgnoreCase("mag_lang='All'") && !languageFilter.equalsIgnoreCase("All"))
                        options.put("lang", languageFilter);
                }

                PrefsManager prefsManager = PrefsManager.getInstance(getContext());
                String showMag = prefsManager.getStringOrEmpty("showMagazines");
                options.put("gold", showMag.equals("2") ? "1" : "0");

                Call<MagDataResponse> call = ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(options);
                try {
                    Response<MagDataResponse> response = call.execute();
                    MagDataResponse json = response.body();

                    // Only passes after the scroll listener has cleared the field. The field is
                    // then replaced with this page's hits, and serverPage and totalPages advance
                    // for the next request.
                    if (magazines.size() == 0) {
                        magazines = json.getHits();
                        MagazineContentFragment.this.serverPage = json.getPage();
                        MagazineContentFragment.this.totalPages = json.getNbPages();

                        return magazines;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List result) {
                super.onPostExecute(result);
                if (result != null && result.size() > 0) {
                    // Appends the page to the adapter that loadFirstPage created.
                    adapter.addMagazines(result);
                }
                // Cleared even when the request failed, so scrolling can retry the same page.
                pageLoading = false;
                hideProgress(magazineGrid, progressLayout);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(magazineGrid, progressLayout);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mObject);
    }


    /**
     * A null list shows the message only when it is non-empty and otherwise keeps the label's
     * current text. An empty list shows the standard no-magazines text. A non-empty list changes
     * nothing; it does not make the grid visible again.
     */
    private void updateEmptyMessage(List magazines, String message) {

        if (!this.isAdded())
            return;

        if (magazines == null) {

            this.noMagazinesText.setVisibility(View.VISIBLE);
            if (!message.equalsIgnoreCase("")) {
                this.noMagazinesText.setText(message + "");
            }

            magazineGrid.setVisibility(View.GONE);

        } else {
            if (magazines.size() == 0) {
                this.noMagazinesText.setText(getResources().getString(R.string.no_magazines_found));
                this.noMagazinesText.setVisibility(View.VISIBLE);

                magazineGrid.setVisibility(View.GONE);
            }
        }
    }

    public void loadUserDetails() {
        // Reloads only when either reference is missing, and reopens the database if its handle is
        // closed.
        if (userDetails == null || userDatabase == null) {
            userDatabase = new DatabaseHelper(getActivity());
            if (!userDatabase.getDatabase().isOpen())
                userDatabase.open();
            userDetails = userDatabase.getUserDetails();
        }
    }

    /**
     * Rebuilds the grid's layout manager with the column count for the current orientation, taken
     * from integer resources.
     */
    public void setupGrid() {

        if (!this.isAdded())
            return;

        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
        }
        magazineGrid.setHasFixedSize(true);
        magazineGrid.setLayoutManager(gridLayoutManager);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Flags 1 and 2 show lists that are already in memory, with no paging listener. Every
        // other flag gets the listener, and of those only flag 5 skips the network.
        if (flag == 1) {
            adapter = new MagazineListAdapter(getActivity(), searchResults, null, flag, categoryName);
            magazineGrid.setAdapter(adapter);
            hideProgress(magazineGrid, progressLayout);
            updateEmptyMessage(searchResults, "");
        } else if (flag == 2) {
            adapter = new MagazineListAdapter(getActivity(), null, myInterestModels, flag, categoryName);
            magazineGrid.setAdapter(adapter);
            hideProgress(magazineGrid, progressLayout);
            updateEmptyMessage(myInterestModels, "");
        } else {
            if (flag == 5) {
                if (this.magazines != null && this.magazines.size() > 0) {
                    adapter = new MagazineListAdapter(getActivity(), magazines, flag, categoryName);
                    magazineGrid.setAdapter(adapter);
                } else {
                    // The empty pendingMagazines list is passed only to trigger the no-magazines
                    // text.
                    if (myInterestModels.size() == 0)
                        updateEmptyMessage(pendingMagazines, "");
                }
            } else if (CommonUtils.isMobileOrWifiConnected(getContext()))
                this.loadFirstPage();
            else
                updateEmptyMessage(null, getActivity().getResources().getString(R.string.no_internet));


            magazineGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The end of the list is reached when the visible child count plus the first
                    // visible position equals the item count. For example, 12 children visible
                    // from position 38 in 50 items gives 12 + 38 = 50.
                    int visibleItem = gridLayoutManager.getChildCount();
                    int totalItem = gridLayoutManager.getItemCount();
                    int scrollItem = gridLayoutManager.findFirstVisibleItemPosition();

                    // The scroll-to-top button appears once the first visible item is at position
                    // 10 or beyond.
                    if (scrollItem >= 10) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }

                    if (!pageLoading && visibleItem + scrollItem == totalItem) {
                        // The next page is the server's last page plus one. With serverPage 0 and
                        // totalPages 3, page 1 is requested; once serverPage reaches 2, 3 is not
                        // below 3 and paging stops.
                        MagazineContentFragment.this.currentPage = serverPage;
                        MagazineContentFragment.this.currentPage += 1;
                        if (MagazineContentFragment.this.totalPages > MagazineContentFragment.this.currentPage) {
                            magazines.clear();

                            // While offline, pageLoading stays false, so the next scroll event
                            // checks again.
                            if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
                                pageLoading = true;
                                MagazineContentFragment.this.loadPage(MagazineContentFragment.this.currentPage);

                            }

                        }
                    }
                }

            });
        }

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the first item without animation.
                magazineGrid.scrollToPosition(0);
            }
        });
    }


    // Life cycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before readArguments, which reads the loaded user details.
        loadUserDetails();
        readArguments();

        // The activity must be a HomeActivity that also implements GoldLoadCallback and
        // GoldMarker; any other host leaves both references null.
        if (getActivity() instanceof HomeActivity) {
            homeCallbacks = (((GoldLoadCallback) getActivity()));
            homeNavigator = (((GoldMarker) getActivity()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.magazine_content, container, false);
        magazineGrid = (RecyclerView) view.findViewById(R.id.magazineGrid);
        noMagazinesText = (TextView) view.findViewById(R.id.noMagazineFound);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_count_land));
        }

        magazineGrid.setHasFixedSize(true);
        magazineGrid.setLayoutManager(gridLayoutManager);

        progressLayout = (FrameLayout) view.findViewById(R.id.progressLayout);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        MProgress progressWheel = (MProgress)view.findViewById(R.id.progress_wheel);
        progressWheel.setBarColor(R.color.magazineColor);
        // The layout's own padding is kept only for flag 3; every other mode gets zero padding.
        if(flag != 3){
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.magazineContentLayout);
            frameLayout.setPadding(0,0,0,0);
        }
        // Scroll listener that reports hide/show events to the home activity
        magazineGrid.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                // Notify the home activity
                if (homeCallbacks != null)
                    homeCallbacks.onLoadFailed();
            }

            @Override
            public void onShow() {
                // Notify the home activity
                if (homeCallbacks != null) {
                    homeCallbacks.onLoadFinished();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
