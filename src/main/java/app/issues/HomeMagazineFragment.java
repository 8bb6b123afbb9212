/*
 * Shows a grid of magazines fetched page by page from a search API, with an optional banner strip
 * above it and a search box that re-queries as the user types. onCreateView wires the views, opens
 * the database session, sizes the grid cells and builds an empty adapter, then either searches at
 * once (no banners) or goes through PreloadTask and LibraryTask, whose callback starts the first
 * empty search. searchMagazines replaces the grid contents, and a scroll listener calls loadPage
 * to append the next page once the end is reached. Every search bumps the shared searchSeq
 * counter, and each background task compares its captured value on completion so results from
 * superseded requests are dropped. Banner taps are routed to other activities by banner type and
 * accessMode.
 */
package app.issues;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClientFactory;
import app.tasks.LibraryTask;
import app.tasks.PreloadTask;
import storage.DatabaseHelper;

import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.LibraryMagazineActivity;
import com.evrorex.mynewstand.WebViewActivityNew;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.BannerViewNew;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.mynewstand.views.EvrorexTextViewHindBold;
import com.evrorex.yctbooks.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeMagazineFragment extends Fragment implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener, BannerViewNew.BannerPageListener {

    private int pendingOffset = 0;
    private DatabaseHelper session;
    private ImageLoader imageLoader;

    private SearchView searchView;
    private RelativeLayout searchRoot;

    private int defaultImageWidth = 200;

    private DisplayMetrics displayMetrics;

    /**
     * Built by computeItemSize from the screen width and orientation; the adapter sizes its images
     * from imageLayoutParams instead.
     */
    private android.widget.FrameLayout.LayoutParams itemLayoutParams;

    private RecyclerView magazineList;

    private String screenType;

    private GridLayoutManager gridLayoutManager;
    private int totalPages;
    private int currentPage;
    private LinearLayout searchLayout;
    private MProgress progressBar;
    private TextView statusText;
    private int lastLoadedPage;
    private Button scrollTopButton;
    private boolean canLoadMore = true;
    /**
     * Fragment-side list of every magazine loaded for the current query, kept in step with the
     * adapter's own copy so populateList(items, true) can rebuild the grid after a configuration
     * change.
     */
    private List items;
    private UserDetails userDetails;
    /**
     * Volatile because it is assigned on a background thread in doInBackground and cancelled on
     * the UI thread in onQueryTextChange; it only ever holds the most recently started request.
     */
    private volatile Call pendingCall;
    /**
     * Incremented by each searchMagazines call; tasks capture it at start and discard their result
     * if it has changed, meaning a newer search has begun. Volatile because doInBackground reads
     * it off the UI thread.
     */
    private volatile int searchSeq;
    private boolean loadingInProgress = false;
    private MagazineAdapter adapter;
    /**
     * Guards the scroll listener so only one page request runs at a time; set before loadPage and
     * cleared on every exit path of loadPage, including stale and offline results.
     */
    private boolean loadingMore;
    /**
     * Last text from onQueryTextChange, used by loadPage so appended pages belong to the same
     * query; null before any typing and then treated as an empty query.
     */
    private String searchQuery;
    private ArrayList cachedItems = new ArrayList();
    private androidx.collection.ArrayMap extraData = new androidx.collection.ArrayMap();
    private BannerViewNew bannerView;
    private String emptyQuery;

    private boolean hideBanner;
    private ArrayList pendingBanners;
    /**
     * Read from preferences before each search and on banner taps, then passed to IssueActivity.
     */
    private String libraryId;
    private Context context;
    /**
     * itemWidth, itemHeight and imageLayoutParams are written by the adapter's setupItemSizes, and
     * every view holder applies imageLayoutParams to its image.
     */
    private int itemWidth;
    private int itemHeight;
    private FrameLayout.LayoutParams imageLayoutParams;
    private final int pageLimit;

    /**
     * Grid spacings in dp per screen type; populateList uses them for the item decoration and
     * setupItemSizes for the width math, so changing one value affects both.
     */
    private static int gridSpacingType1 = 10;

    private static int gridSpacingType3 = 15;

    private static int gridSpacingType2 = 10;
    /**
     * Initialized to "1" in the constructor and combined with the banner type to choose a branch
     * in onBannerSelected.
     */
    String accessMode;

    /**
     * Fragments need a public no-argument constructor for re-creation, so this only seeds
     * defaults; configuration arrives through the arguments bundle (see newInstance).
     */
    public HomeMagazineFragment() {
        pageLimit=50;
        this.lastLoadedPage=0;
        this.emptyQuery="";
        this.libraryId="";
        this.items=new ArrayList<>();
        this.loadingMore=false;
        this.libraryId="";
        this.accessMode="1";
        this.hideBanner=false;
        this.pendingBanners=new ArrayList<>();
    }

    /**
     * When online, runs PreloadTask and loads type "1" banners once its onBannersLoaded callback
     * fires, ignoring the list passed to it; when offline, skips the preload and calls loadBanners
     * directly.
     */
    private void loadInitialContent() {

        boolean hasInternet = CommonUtils.isMobileOrWifiConnected(getActivity());

        if (hasInternet) {
            new PreloadTask(getActivity()){
                @Override
                public void onBannersLoaded(List banners) {
                    loadBanners("1");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            loadBanners("1");
        }
    }


    /**
     * Starts a fresh search that replaces the grid contents with the first result page. Bumping
     * searchSeq before the task starts invalidates any search or page load still running. While
     * running it shows the progress bar; an empty or failed result shows "No Magazines Found".
     * Offline, it shows the no-internet text and hides the search layout instead.
     */
    private void searchMagazines(final String query) {

        libraryId = PrefsManager.getInstance(context).getStringOrEmpty("libraryId");
        final int seq = ++searchSeq;

        // Fetched on the UI thread here so the background thread only reads the store ID from it.
        userDetails = session.getUserDetails();

        boolean hasInternet = CommonUtils.isMobileOrWifiConnected(context);

        if (hasInternet) {
            new AsyncTask<String, Void, List>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);

                }

                @Override
                protected List doInBackground(String... params) {
                    // API CALL HERE
                    HashMap data = new HashMap<String, String>();
                    data.put("storeID", userDetails.getStoreID());
                    data.put("query", query);
                    data.put("pubSlug", "sample-publication");

                    ApiServices service = ApiClientFactory.createMagListsApi2();
                    // Stored so onQueryTextChange can cancel it; a cancelled Retrofit call makes
                    // execute throw, which the catch below turns into a null result.
                    pendingCall = service.getMagazineDetails(data);

                    try {
                        Response<MagDataResponse> response = pendingCall.execute();

                        MagDataResponse magazineResp = response.body();

                        if (magazineResp != null && cachedItems.size() == 0)  {

                            List<MagData> magazines = magazineResp.getHits();
                            // Page counters are updated only if this is still the latest search,
                            // so a stale response cannot change the totalPages the scroll listener
                            // relies on.
                            if (seq == searchSeq) {
                                currentPage = magazineResp.getPage();
                                totalPages = magazineResp.getNbPages();
                            }

                            return magazines;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Null covers a missing body and any exception; onPostExecute treats it like
                    // an empty list.
                    return null;
                }

                @Override
                protected void onPostExecute(List responce) {
                    super.onPostExecute(responce);
                    // A newer search has started since this one, so its result is thrown away
                    // without touching the grid.
                    if (seq != searchSeq) {
                        return;
                    }
                    // Both lists are cleared because the adapter keeps its own copy, made in its
                    // constructor; clear2 does not notify, so the notify here redraws the empty
                    // grid.
                    items.clear();
                    adapter.clear2();
                    adapter.notifyDataSetChanged();

                    if (responce != null && responce.size() > 0)  {
                        items.addAll(responce);


                    } else {


                        List arr = new ArrayList();
                        items.addAll(arr);


                    }

                    // The adapter was just emptied, so this copies the whole fragment list into
                    // it; for example, 20 hits leave 20 entries in each list.
                    adapter.addItems(items);

                    // Any empty result, including a cancelled or failed call, ends up in the
                    // message branch.
                    if (items != null && items.size() == 0) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("No Magazines Found");
                    } else {
                        statusText.setVisibility(View.GONE);
                    }

                    progressBar.setVisibility(View.GONE);

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            statusText.setText(R.string.no_internet);
        }
    }

    /**
     * Fetches one more page for the current query and appends it to the grid. It captures
     * searchSeq without incrementing it, so a search started in the meantime makes this result
     * stale. For example, with currentPage 0 and totalPages 3 the scroll listener asks for page 1.
     */
    private void loadPage(final int page) {
        final int seq = searchSeq;
        // Falls back to the empty query so paging before any typing matches the initial
        // searchMagazines("") call.
        final String query = searchQuery == null ? "" : searchQuery;
        userDetails = session.getUserDetails();

        boolean hasInternet = CommonUtils.isMobileOrWifiConnected(context);

        if (hasInternet) {
            new AsyncTask<String, Void, List>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                protected List doInBackground(String... params) {
                    // API CALL HERE
                    HashMap data = new HashMap<String, String>();
                    data.put("storeID", userDetails.getStoreID());
                    data.put("query", query);
                    data.put("page", String.valueOf(page));
                    data.put("pubSlug", "sample-publication");

                    ApiServices service = ApiClientFactory.createMagListsApi2();
                    pendingCall = service.getMagazineDetails(data);

                    try {
                        Response<MagDataResponse> response = pendingCall.execute();

                        MagDataResponse magazineResp = response.body();

                        if (magazineResp != null) {

                            List<MagData> magazines = magazineResp.getHits();

                            // Same guard as in searchMagazines: only the latest search may move
                            // the page counters.
                            if (seq == searchSeq) {
                                currentPage = magazineResp.getPage();
                                totalPages = magazineResp.getNbPages();
                            }

                            return magazines;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List responce) {
                    super.onPostExecute(responce);
                    // A stale result still clears loadingMore, so later scrolls can request pages
                    // for the new search.
                    if (seq != searchSeq) {
                        loadingMore = false;
                        return;
                    }
                    if (responce != null && responce.size() > 0) {
                        // Appends to both the adapter and the fragment's items list, so a later
                        // populateList(items, true) rebuilds with every loaded page.
                        items.addAll(responce);
                        adapter.addItems(responce);

                    }
                    // Cleared whether or not results arrived; after a failure currentPage is
                    // unchanged, so the next scroll to the end retries the same page number.
                    loadingMore = false;
                    progressBar.setVisibility(View.GONE);

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline: releases the paging guard and shows the no-internet text instead of
            // fetching.
            loadingMore = false;
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.no_internet);
        }
    }


    /**
     * Opens the tapped magazine with request code 450, passing its object ID and the libraryId
     * read during the last search.
     */
    private void openIssue(MagData magData) {
        Intent i = new Intent(getActivity(), IssueActivity.class);
        i.putExtra("magazine_id", magData.getObjectID());
        i.putExtra("libraryId", libraryId);
        startActivityForResult(i, 450);
    }


    /**
     * Converts dp to whole pixels by rounding dp times the display density; for example, 10 dp at
     * density 2.625 gives 26.25, which rounds to 26. Returns 0 if the resources lookup throws,
     * such as when the fragment is not attached.
     */
    public int dpToPx(int dp) {

        try {
            Resources r = getResources();

            float density = r.getDisplayMetrics().density;
            int px = Math.round(dp * density);
            return px;
        }catch (Exception e){
            return 0;
        }
    }


    /**
     * Rebuilds the grid when there is no adapter yet or newList is set: it swaps the spacing
     * decoration, picks a column count from screenType and orientation, and installs a new
     * GridLayoutManager and a new adapter over the given list. Otherwise it appends the list to
     * the existing adapter. The isAdded check keeps getResources and getContext from running while
     * detached.
     */
    private void populateList(List items, boolean newList) {

        if (isAdded()) {
            if (magazineList.getAdapter() == null || newList) {
                // Each rebuild adds exactly one decoration, so removing the one at index 0 keeps
                // spacing from stacking up over repeated rebuilds.
                if (magazineList.getItemDecorationCount() > 0) {
                    magazineList.removeItemDecorationAt(0);
                }
                // Screen type "1" always uses two columns, whatever the orientation.
                if (screenType.equalsIgnoreCase("1")) {
                    magazineList.addItemDecoration(new app.reader.articles.GridSpacingDecoration(2, dpToPx(gridSpacingType1), true, 0 ));
                    gridLayoutManager = new GridLayoutManager(getContext(), 2);

                } else if(screenType.equalsIgnoreCase("2")) {
                    // Screen type "2" uses 3 columns in portrait and 5 in landscape.
                    int columns =3;
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        columns = 3;
                    }else
                        columns = 5;
                    magazineList.addItemDecoration(new app.reader.articles.GridSpacingDecoration(columns, dpToPx(gridSpacingType2), true, 0 ));
                    gridLayoutManager = new GridLayoutManager(getContext(), columns);
                }else if(screenType.equalsIgnoreCase("3")) {
                    // Screen type "3" uses 4 columns in portrait and 6 in landscape.
                    int columns =3;
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        columns = 4;
                    }else
                        columns = 6;
                    magazineList.addItemDecoration(new app.reader.articles.GridSpacingDecoration(columns, dpToPx(gridSpacingType3), true, 0 ));
                    gridLayoutManager = new GridLayoutManager(getContext(), columns);
                }



                magazineList.setHasFixedSize(true);

                magazineList.setLayoutManager(gridLayoutManager);
                // The new adapter recomputes cell sizes in its constructor, so image sizes follow
                // the new column count.
                adapter = new MagazineAdapter(items, getActivity());
                magazineList.setAdapter(adapter);
            } else {
                ((MagazineAdapter) magazineList.getAdapter()).addItems(items);
            }


        }


    }


    /**
     * onCreate treats any arguments bundle as a request to hide banners, so fragments built here
     * skip banner loading and search immediately.
     */
    public static Fragment newInstance() {
        Fragment f = new HomeMagazineFragment();
        //Pass configuration
        Bundle args = new Bundle();
        args.putBoolean("hideBanner", true);
        f.setArguments(args);
        return f;
    }


    /**
     * Clears the banner view and creates a LibraryTask whose onItemsReady shows the banner view
     * only when items exist, hands them to bannerView with this fragment as the selection
     * listener, and then starts the initial empty search. The type argument is only logged here.
     */
    private void loadBanners(String type) {
        bannerView.removeAllViews();


        AppLog.verboseLog("item_Type",""+type);
        new LibraryTask(getActivity()) {

            @Override
            public void onItemsReady(List res) {
                bannerView.setVisibility(res.size() > 0 ? View.VISIBLE : View.GONE);

                // The result list must be an ArrayList of Banners for this cast and loadBanners to
                // work.
                bannerView.loadBanners((ArrayList<Banners>) res, HomeMagazineFragment.this);


                // On this path the grid's first search only begins after the banners have been
                // delivered.
                searchMagazines("");
            }
        };

    }

    /**
     * Configures the SearchView to stay expanded, with no submit button, using the hosting
     * activity's searchable info and this fragment as the text listener. It then styles the inner
     * text field and close icon through their appcompat view IDs.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);

        searchView.setSubmitButtonEnabled(false);
        // Stops the keyboard from switching to full-screen extract mode in landscape.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);

        EditText searchEditText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Hind-Light.ttf"));

        ImageView searchCloseIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        searchCloseIcon.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // Tint the text cursor through the private TextView field
        try {
            // If the field lookup or write fails, the exception is only printed and the default
            // cursor stays.
            Field clearCursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            clearCursorField.setAccessible(true);
            clearCursorField.set(searchEditText, R.drawable.grey_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchEditText.setHint("Search Magazines...");
        searchEditText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        searchEditText.setTextColor(getResources().getColor(R.color.black));
        searchEditText.setTextSize(14);
        searchEditText.setCursorVisible(true);
        searchEditText.setPadding(0, 0, 0, 0);


    }

    /**
     * Keeps the context for searches, preferences and search view setup; it is set before onCreate
     * and onCreateView run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Runs when the configuration changes without recreating the activity; rebuilding with every
     * loaded item lets the column count follow the new orientation. gridLayoutManager must already
     * exist from onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int curPos = gridLayoutManager.findFirstVisibleItemPosition();

        populateList(items, true);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * screen_type is a resource string; "1", "2" and "3" select the grid layouts used in
     * populateList and setupItemSizes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getActivity().getResources().getString(R.string.screen_type);

        if (getArguments() != null) {
            hideBanner = true;
        }

        imageLoader = new ImageLoader(getContext());
    }

    /**
     * The order matters: views are found and the database opened before userDetails is read, item
     * sizes are computed, and populateList creates the adapter and layout manager before the
     * scroll listener can use gridLayoutManager and before content loading starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_screen_new, container, false);

        magazineList = (RecyclerView) rootView.findViewById(R.id.library_magazine_list_view);
        progressBar = (MProgress) rootView.findViewById(R.id.library_detail_progress);
        statusText = (TextView) rootView.findViewById(R.id.library_detail_internet_text_view);
        scrollTopButton = (Button) rootView.findViewById(R.id.btn_to_scroll_top);
        scrollTopButton.setVisibility(View.GONE);
        searchView = (SearchView) rootView.findViewById(R.id.lib_magazine_searchView);
        searchRoot= (RelativeLayout) rootView.findViewById(R.id.search_root_layou);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.searchlayout);

        searchView.clearFocus();
        searchView.setFocusable(false);

        session = new DatabaseHelper(getActivity());
        // Opens the database when needed, since getUserDetails here and in the searches reads from
        // it.
        if (!session.getDatabase().isOpen()) {

            session.open();
        }

        userDetails = session.getUserDetails();

        hideKeyboard();
        bannerView = (BannerViewNew) rootView.findViewById(R.id.banner);
        setupSearchView();

        computeItemSize();
        // items is empty at first creation, so this only installs the layout manager, decoration
        // and an empty adapter.
        populateList(items, false);

        // Any touch on the grid hides the keyboard; returning false lets scrolls and card clicks
        // still reach the list.
        magazineList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyboard();
                return false;
            }
        });

        magazineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount, totalItemCount, pastVisiblesItems;

                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPosition();
                // Shows the jump-to-top button once the first visible position is 10 or more.
                if(pastVisiblesItems>=10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                }else {
                    scrollTopButton.setVisibility(View.GONE);
                }
                // The end is reached when visible children plus the first visible position equal
                // the item count; for example, 8 visible starting at 12 with 20 items. The next
                // page is currentPage + 1 and is only fetched while it is below totalPages: with
                // totalPages 3, currentPage 2 gives 3 and stops.
                if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    lastLoadedPage=currentPage;
                    lastLoadedPage=lastLoadedPage+1;
                    if ( totalPages > lastLoadedPage && !loadingMore) {

                        loadingMore = true;
                        loadPage(lastLoadedPage);
                    }

                }


            }
        });

         LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    @Override protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 1f / displayMetrics.densityDpi;
                    }

                };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the first item without animation.
                magazineList.scrollToPosition(0);

            }
        });

        // With banners hidden, the search starts right away; otherwise the banner chain starts it.
        if(hideBanner){
            bannerView.setVisibility(View.GONE);
            searchMagazines("");
        }else {
            loadInitialContent();
        }

        return rootView;
    }

    /**
     * Uses the search view's window token, so it only works once onCreateView has found searchView
     * and while an activity is attached.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Moves focus to the search root layout rather than leaving it on the search field.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchRoot.requestFocus();
    }

    /**
     * Required by AbsListView.OnScrollListener but left empty; paging runs through the
     * RecyclerView scroll listener.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Returning false leaves submit to the SearchView's default handling; results already update
     * on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String keyword) {
        return false;
    }
    /**
     * Every keystroke saves the query for paging, cancels the request in flight and starts a new
     * search; typing "abc" starts three searches, and searchSeq ensures only the last one's result
     * is displayed.
     */
    @Override
    public boolean onQueryTextChange(String keyword) {
        searchQuery = keyword;

        if(pendingCall!=null){
            // The cancelled task ends with a null result, and its stale seq also makes
            // onPostExecute return early.
            pendingCall.cancel();
        }

        statusText.setVisibility(View.GONE);

        if(keyword!=null && keyword.equals("")){
            searchMagazines("");
        }else {
            searchMagazines(keyword);
        }

        return true;
    }

    /**
     * Looks the banner up in bannerView's current list rather than the passed one and ignores an
     * index past its end. Type "11" and type "1" (either access mode) open
     * LibraryMagazineActivity, type "2" with mode "1" opens IssueActivity, and type "10" opens the
     * web view with request code 120. Other combinations do nothing.
     */
    @Override
    public void onBannerSelected(ArrayList banners, int index) {
        ArrayList<Banners> items = bannerView.getCurrentBanner();
        String type, unit_id, searchkeyword;


        if (index < items.size()) {
            Banners banner = items.get(index);
            type = banner.getType();
            unit_id = banner.getUnit_id();
            searchkeyword = banner.getName();


            // Reread so the issue screen gets the current library, and the library extras are
            // added only when it is non-empty.
            libraryId = PrefsManager.getInstance(context).getStringWithDefault("libraryId", "");

            if (type.equals("11")) {
                Intent libIntent = new Intent(getActivity(), LibraryMagazineActivity.class);
                startActivity(libIntent);
                AppLog.verboseLog("Newsstand", "Banner Type 11");
            } else if ((type.equals("2") && accessMode.equals("1"))) {
                Intent magIntent = new Intent(context, IssueActivity.class);
                magIntent.putExtra("magazine_id", unit_id);
                if (libraryId != null && !libraryId.isEmpty()) {
                    magIntent.putExtra("isLib", "1");
                    magIntent.putExtra("libraryId", libraryId);

                }
                startActivity(magIntent);
            } else if (type.equals("2") && accessMode.equals("2")) {
            } else if ((type.equals("1") && accessMode.equals("2"))) {
                Intent libIntent = new Intent(getActivity(), LibraryMagazineActivity.class);
                startActivity(libIntent);
            } else if ((type.equals("1") && accessMode.equals("1"))) {
                Intent libIntent = new Intent(getActivity(), LibraryMagazineActivity.class);
                startActivity(libIntent);
            } else if ((type.equals("3") || type.equals("5")) && accessMode.equals("1")) {

            } else if (type.equals("10")) {
                Intent i = new Intent(context, WebViewActivityNew.class);
                i.putExtra("type", type);
                i.putExtra("unit_id", banner.getUnit_id());
                startActivityForResult(i, 120);
            }
        }
    }

    /**
     * Inner class so it can use the fragment's imageLoader, openIssue and imageLayoutParams, and
     * write the fragment's itemWidth and itemHeight. It holds its own copy of the items, separate
     * from the fragment's list.
     */
    class MagazineAdapter extends RecyclerView.Adapter {

        private List items;
        private Activity activity;
        /**
         * Each holder applies the image size that setupItemSizes computed when the adapter was
         * built.
         */
        class MagazineViewHolder extends RecyclerView.ViewHolder {

            CardView card;
            ImageView image;
            EvrorexTextViewHindBold title;

            public MagazineViewHolder(View itemView) {
                super(itemView);
                this.card = (CardView) itemView.findViewById(R.id.cv);
                this.title = (EvrorexTextViewHindBold)itemView.findViewById(R.id.issue_list_item_title);
                this.image = (ImageView)itemView.findViewById(R.id.magazineImg);
                this.image.setLayoutParams(imageLayoutParams);



            }
        }

        /**
         * Copies the list so later clears of the fragment's list do not touch the adapter's.
         * setupItemSizes must run here, before any holder is created, because holders read
         * imageLayoutParams.
         */
        MagazineAdapter(List items, Activity activity) {
            this.items = new ArrayList();
            this.items.addAll(items);

            this.activity = activity;

            setupItemSizes();
        }
        /**
         * Cell width is the screen width minus columns + 1 spacing gaps, divided by the column
         * count, and height is width / 0.7692, about 1.3 times the width. For example, 1080 px at
         * density 3 with type "1": 10 dp becomes 30 px, 30 × 3 = 90, (1080 − 90) / 2 = 495, and
         * 495 / 0.7692 gives 643. Column choices mirror populateList, and an unknown type gets 2
         * columns with no spacing.
         */
        private void setupItemSizes() {
            DisplayMetrics metrics = new DisplayMetrics();

            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int itemWidth = metrics.widthPixels;
            int column = 2;
            int gridSpaceing =0;
            if(activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("1")){
                column=2;
                gridSpaceing = gridSpacingType1;


            }else if(activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    column = 3;
                } else
                    column = 5;
                gridSpaceing = gridSpacingType2;

            }
            else if(activity.getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
                if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    column = 4;
                }else
                    column = 6;

                gridSpaceing = gridSpacingType3;

            }else {
                column = 2;
            }
            float totalgridSpaceing = dpToPx(gridSpaceing) * (float) (column + 1);
            itemWidth = (int) ((float) itemWidth - totalgridSpaceing);
            itemWidth = itemWidth / column;

            HomeMagazineFragment.this.itemWidth = itemWidth;
            HomeMagazineFragment.this.itemHeight = ((int) ((float) HomeMagazineFragment.this.itemWidth / 0.7692));

            imageLayoutParams = new FrameLayout.LayoutParams(HomeMagazineFragment.this.itemWidth, HomeMagazineFragment.this.itemHeight);
        }

        /**
         * Clears only the adapter's list and does not notify; callers do that themselves.
         */
        public void clear2() {
            items.clear();
        }
        /**
         * Unlike the fragment's dpToPx, this returns the unrounded float product.
         */
        public float dpToPx(int dp) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            return dp * (displayMetrics.density);
        }
        /**
         * Appends to the adapter's own list and redraws everything rather than notifying an
         * inserted range.
         */
        public void addItems(List items) {

            this.items.addAll(items);
            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Binds the title and starts an image load whose address joins a fixed host, the item's
         * image path, "/thumb/", the device's density bucket and a .jpg suffix. The click listener
         * captures the position at bind time, since onBindViewHolder runs again whenever
         * notifyDataSetChanged refreshes the list.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MagazineViewHolder magdata = (MagazineViewHolder) holder;
            magdata.title.setText(((MagData)items.get(position)).getMagName());
            imageLoader.loadImage("https://files.publisher.example/" + ((MagData)items.get(position)).getNewImgPath() + "/thumb/"
                    + CommonUtils.getDensityBucket(HomeMagazineFragment.this.getContext()) + ".jpg", magdata.image);

            magdata.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openIssue((MagData) items.get(position));
                }
            });
        }

        @Override
        public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.issue_list_item, parent, false);

            MagazineViewHolder viewHolder = new MagazineViewHolder(itemView);


            return viewHolder;
        }
    }


    /**
     * Builds itemLayoutParams from the display metrics. When CommonUtils.getOrientation returns 1,
     * the width is the screen width / 4.5 for types "2" and "3" and / 3.5 otherwise, with height =
     * whole quarters of that width × 5. For example, 1080 / 3.5 is about 308.57, so the width is
     * 308 and the height is 77 × 5 = 385. Otherwise width and height come from the screen width
     * and height divided by 6.5 and 3, or 3.5 and 4.5.
     */
    public void computeItemSize() {

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int orientation = CommonUtils.getOrientation(context);
        if(orientation ==1){
            if(screenType.equals("2") || screenType.equals("3") ) {
                itemLayoutParams = new FrameLayout.LayoutParams((int) ((double) screenWidth / 4.5),
                        (int) ((double) (screenWidth / 4.5) / 4) * 5);
            }
            else {
                itemLayoutParams = new FrameLayout.LayoutParams((int) ((double) screenWidth / 3.5),
                        (int) ((double) (screenWidth / 3.5) / 4) * 5);
            }

        }else {

            if(screenType.equals("2") || screenType.equals("3") ) {
                itemLayoutParams = new FrameLayout.LayoutParams(
                        (int) ((double) displayMetrics.widthPixels / 6.5),
                        (int) ((double) displayMetrics.heightPixels / 3)
                );

            }else {
                itemLayoutParams = new FrameLayout.LayoutParams(
                        (int) ((double) displayMetrics.widthPixels / 3.5),
                        (int) ((double) displayMetrics.heightPixels / 4.5)
                );
            }

        }
    }
}
