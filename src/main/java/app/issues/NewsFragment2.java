/*
 * Shows a grid of newspaper entries for one category, fetched from a remote list API and paged in
 * as the user scrolls to the end. onCreateView opens the local database, then initViews binds the
 * views, reads the stored user details and calls refreshNews, which loads page zero through
 * loadCategory. A scroll listener then calls loadPage for each further page, which appends to the
 * adapter loadCategory installed. Both loaders build the same request from the user's store ID,
 * age rating, language preference and gold flag. Page counters, the loading flag and the items
 * list are shared between the background tasks and the UI thread.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClientFactory;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;
import storage.DatabaseHelper;
import app.adapters.NewspaperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewsFragment2 extends Fragment {

    private RecyclerView newsRecycler;
    private NewspaperAdapter adapter;
    private DatabaseHelper localDatabase;
    private FrameLayout animateLayout;
    private MProgress progressBar;
    private GoldLoadCallback homeListener;
    private GridLayoutManager layoutManager;
    private UserDetails userDetails;
    private String storeId, ageRating, language, filterMode;
    private TextView noResultsText;
    private ImageView menuButton, searchButton;
    private Button scrollTopButton;
    /**
     * Both are set from the server response on a background thread; the pagination listener reads
     * them to decide whether another page exists.
     */
    private int totalPages, currentPage;

    // for pagination
    private int visibleThreshold = 5;
    /**
     * Set true just before loadPage starts and cleared in its onPostExecute, so further scroll
     * events during a fetch do not start a second request.
     */
    private boolean loading = false;
    private final int pageSize=50;
    private int pageIndex = 0;
    private int startIndex = 0;
    /**
     * Holds the hits of the latest loadPage result; loadPage only fills it while it is empty,
     * which is why the scroll listener clears it before each request.
     */
    private List items=new ArrayList();
    // for newspaper 154
    private String categoryId = "154";



    /**
     * Fades showItem to full opacity and hideItem to transparent over the platform's long
     * animation time, then sets hideItem to GONE; showItem's visibility is not changed, only its
     * alpha. The isAdded guard is needed because getResources requires an attached fragment.
     */
    private void crossFadeViews(final View showItem, final View hideItem) {
        if (isAdded()) {
            // Clearing the listener stops an end listener left by an earlier fade, where this view
            // was the one hidden, from setting it GONE after it has been shown again.
            showItem.animate()
                    .alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);

            hideItem.animate()
                    .alpha(0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideItem.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Fetches page zero of the given category and replaces the adapter with the result, so a
     * refresh always restarts the list from the beginning.
     */
    private void loadCategory(final String categoryId) {
        new AsyncTask<Void, Void, List>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Cancelling the running fade keeps its end listener from hiding the bar again,
                // and the alpha is reset because the previous fade left it at zero.
                if (progressBar!=null){
                    progressBar.animate().cancel();
                    progressBar.setAlpha(1f);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected List doInBackground(Void... voids) {

                // With no connection no request is made and null is returned, which onPostExecute
                // turns into the check-your-internet message.
                if (CommonUtils.isMobileOrWifiConnected(getContext())){
                    try {
                        storeId = userDetails.getStoreID();
                        ageRating = userDetails.getAgeRating();
                        HashMap<String, String> parameter=new HashMap<>();
                        parameter.put("storeID", storeId);
                        parameter.put("categoryID", categoryId);
                        parameter.put("page", String.valueOf(0));
                        parameter.put("age_rating", ageRating);
                        // A language of "All", in either the bare form or the mag_lang='All'
                        // default that refreshNews supplies, means no filter, so "lang" is left
                        // out of the request.
                        if (language!=null)
                            if (!(language.equalsIgnoreCase("mag_lang=\'All\'") || language.equalsIgnoreCase("All")))
                                parameter.put("lang", language);
                        // "gold" is 1 only when the showMagazines preference is exactly "2"; any
                        // other value, including an empty one, sends 0.
                        if (PrefsManager.getInstance(getContext()).getStringOrEmpty("showMagazines").equals("2"))
                            parameter.put("gold", "1");
                        else
                            parameter.put("gold", "0");

                        Call<MagDataResponse> mmCall=ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(parameter);

                        List finalList =new ArrayList();
                        // execute() blocks until the response arrives, which is acceptable here
                        // because doInBackground runs on the thread pool.
                        Response<MagDataResponse> res= mmCall.execute();

                        if (finalList.size()==0) {
                            // A failed response has a null body, so the access below throws; the
                            // exception is caught and null is returned, giving the connectivity
                            // message.
                            MagDataResponse data= res.body();
                            finalList=data.getHits();
                            currentPage=data.getPage();
                            // Synchronising pageIndex with the server's page makes the scroll
                            // listener compute the next page from what was actually returned.
                            pageIndex=currentPage;
                            totalPages=data.getNbPages();
                            return finalList;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(List newsList) {
                super.onPostExecute(newsList);

                 // Three outcomes: a non-empty list installs a new adapter, null shows the
                 // internet message, and an empty list shows the no-news message.
                 if (newsList!=null && newsList.size()>0) {
                     noResultsText.setVisibility(View.GONE);
                     newsRecycler.setVisibility(View.VISIBLE);
                     adapter=new NewspaperAdapter(newsList,getContext());
                     newsRecycler.setAdapter(adapter);
                     adapter.notifyDataSetChanged();
                 }else if (newsList==null){
                     updateEmptyState(null);
                 }else {
                     updateEmptyState((ArrayList) newsList);
                 }
                // The progress bar is hidden at once; the cross-fade then brings the recycler's
                // alpha back to 1.
                progressBar.setVisibility(View.GONE);
                crossFadeViews(newsRecycler,progressBar);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches one later page and appends its hits to the existing adapter. It does not check
     * connectivity itself; the scroll listener does that before calling.
     */
    private void loadPage(final int pageNumber) {
        new AsyncTask<Void, Void, List>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressBar!=null){
                    progressBar.animate().cancel();
                    progressBar.setAlpha(1f);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected List doInBackground(Void... voids) {
                storeId = userDetails.getStoreID();
                ageRating = userDetails.getAgeRating();

                HashMap<String, String> parameter=new HashMap<>();
                parameter.put("storeID", storeId);
                parameter.put("categoryID", categoryId);
                parameter.put("page", String.valueOf(pageNumber));
                parameter.put("age_rating", ageRating);




                if (language!=null)
                    if (!(language.equalsIgnoreCase("mag_lang=\'All\'") || language.equalsIgnoreCase("All")))
                        parameter.put("lang", language);
                if (PrefsManager.getInstance(getContext()).getStringOrEmpty("showMagazines").equals("2"))
                    parameter.put("gold", "1");
                else
                    parameter.put("gold", "0");


                retrofit2.Call<MagDataResponse> mmCall=ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(parameter);

                try {

                    Response<MagDataResponse> res= mmCall.execute();

                    // Returns the items list itself, so the scroll listener's clear() on the next
                    // request also empties the list just handed to the adapter call.
                    if (items.size()==0) {
                        MagDataResponse data= res.body();
                        items=data.getHits();
                        currentPage=data.getPage();
                        totalPages=data.getNbPages();

                        return items;

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return null ;
            }

            @Override
            protected void onPostExecute(List newsList) {
                super.onPostExecute(newsList);

                if (newsList!=null && newsList.size()>0) {
                    // Relies on the adapter created by loadCategory; the hits are appended after
                    // those already shown.
                    adapter.addMagazines(newsList);
                }
                // Reset whether or not the fetch succeeded, so a failed page can be requested
                // again on the next scroll to the end.
                loading = false;
                progressBar.setVisibility(View.GONE);
                crossFadeViews(newsRecycler,progressBar);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * null selects the connectivity message and an empty list the no-news message; a non-empty
     * list leaves the views unchanged.
     */
    private void updateEmptyState(ArrayList newsList) {
        if (isAdded()) {
            if (newsList == null) {
                noResultsText.setText(getResources().getString(R.string.check_your_internet));
                noResultsText.setVisibility(View.VISIBLE);
                newsRecycler.setVisibility(View.GONE);

            } else if (newsList.size() == 0) {
                noResultsText.setText(getResources().getString(R.string.no_news_found));
                noResultsText.setVisibility(View.VISIBLE);
                newsRecycler.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Rereads the stored language on every call, so a changed store language takes effect on the
     * next load; the default is the "All" form that loadCategory treats as no filter.
     */
    public void refreshNews() {
        language = "" + PrefsManager.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang=\'All\'");
        if (CommonUtils.isMobileOrWifiConnected(getContext())) {
            loadCategory(categoryId);

        } else {
            updateEmptyState(null);
            // When offline, the overlay layout is faded out and the recycler faded in so the
            // empty-state text is not covered.
            crossFadeViews(newsRecycler, animateLayout);
        }
    }

    /**
     * Requires localDatabase to be set already, since it reads the user details that the loaders
     * depend on; onCreateView ensures this.
     */
    public void initViews(View view) {

        newsRecycler = (RecyclerView) view.findViewById(R.id.news_recycler);
        animateLayout = (FrameLayout) view.findViewById(R.id.news_list_animate_layout);
        noResultsText = (TextView) view.findViewById(R.id.news_noMagazineFound);
        progressBar = (MProgress) view
                .findViewById(R.id.progress);
        scrollTopButton = (Button) view.findViewById(R.id.btn_to_scroll_top);
        menuButton = (ImageView) view.findViewById(R.id.img_open_menu);
        searchButton = (ImageView) view.findViewById(R.id.img_open_search);


        // The column count comes from a resource integer, so it can differ by screen
        // configuration.
        layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.grid_count));
        newsRecycler.setLayoutManager(layoutManager);
        newsRecycler.setHasFixedSize(true);


        menuButton.setOnClickListener(navigationButtonClickListener());
        searchButton.setOnClickListener(searchButtonClickListener());
        // homeListener is only set when the host is HomeActivity, which the cast assumes
        // implements GoldLoadCallback; otherwise it stays null and every listener below checks for
        // that.
        if(getActivity() instanceof HomeActivity){
            homeListener = (GoldLoadCallback) getActivity();
        }

        userDetails = localDatabase.getUserDetails();


        // "1" maps to an empty filter mode and "2" to "1"; any other value leaves filterMode as it
        // was.
        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("filteredMagazines").equalsIgnoreCase("1")) {
            filterMode = "";
        } else if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("filteredMagazines").equalsIgnoreCase("2")) {
            filterMode = "1";
        }

        // Called only after userDetails is loaded, because both loaders read the store ID and age
        // rating from it.
        refreshNews();

        // Notify the home screen when the list scrolls
        newsRecycler.setOnScrollListener(new HideOnScrollListener(){
            @Override
            public void onHide() {
                if(homeListener!=null){
                    homeListener.onLoadFailed();
                }
            }

            @Override
            public void onShow() {
                if(homeListener!=null){
                    homeListener.onLoadFinished();
                }

            }
        });


        //implement pagination
        newsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Child count is the number of item views currently laid out; item count is the
                // adapter's full size.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Scroll to Top Button visibility
                if(firstVisibleItem>=10){
                    scrollTopButton.setVisibility(View.VISIBLE);
                }else{
                    scrollTopButton.setVisibility(View.GONE);
                }


                // implement pagination
                if (!loading && visibleItemCount + firstVisibleItem == totalItemCount) {


                        // Pages are counted from zero, as loadCategory requests page 0: with
                        // currentPage 0 and totalPages 3, page 1 is loaded; at currentPage 2 the
                        // next index is 3, which is not below 3, so loading stops.
                        pageIndex=currentPage;
                        pageIndex++;
                        if(totalPages > pageIndex){
                            items.clear();
                            // When offline, loading stays false and nothing is requested; a later
                            // scroll to the end tries again.
                            if(CommonUtils.isMobileOrWifiConnected(getActivity())){
                                loading = true;
                                loadPage(pageIndex);
                            }
                        }
                }
            }
        });


        new androidx.recyclerview.widget.LinearSmoothScroller(getActivity()) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return androidx.recyclerview.widget.LinearSmoothScroller.SNAP_TO_START;
            }

        };


        // Scroll to Top Button listener
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // move to top
                newsRecycler.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_news, container, false);
        // The helper is created only when the database or the user details are missing; an already
        // open database is not reopened.
        if (localDatabase == null || userDetails == null) {
            localDatabase = new DatabaseHelper(getContext());
            if (!localDatabase.getDatabase().isOpen()) {
                localDatabase.open();
            }
        }
        initViews(layout);
        return layout;
    }



    // click listeners
    // navigation icon
    private View.OnClickListener navigationButtonClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("OS", "Android");
                eventData.put("Action", "NP - Hamburger");
                eventData.put("Page", "Newspaper Page");
                eventData.put("Type", "Hamburger Page");

                try {
                    CommonUtils.trackAppClick(getActivity(), eventData);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                if(homeListener!=null){
                    homeListener.onLoadStarted();
                }
            }
        };
    }

    // search icon
    private View.OnClickListener searchButtonClickListener(){
        // Both the tracking event and onResult2(null) happen only when homeListener is set, and
        // here a tracking exception is not caught.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(homeListener!=null){
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("OS", "Android");
                    eventData.put("Type", "Search Page");
                    eventData.put("Action", "NP - Search Top Bar");
                    eventData.put("Page", "Newspaper Page");
                    CommonUtils.trackAppClick(getActivity(), eventData);
                    homeListener.onResult2(null);
                }
            }
        };
    }




}
