/*
 * Shows a grid of magazines for one category, collection or language and lets the user narrow it
 * with filter chips. onCreate works out the starting filter from intent extras, the local database
 * and preferences. initViews then builds the views and calls fetchMagazines, which loads page 0,
 * fills the available-filter row from the response facets and replaces the grid adapter. Tapping
 * an available filter (onCollectionClicked) or removing a selected one (onCollectionSelected)
 * rebuilds the comma-joined category, collection and language strings from selectedItems and
 * fetches page 0 again. Scrolling to the end calls loadMagazinePage for the next page, using the
 * shared fields categoryId, collectionCodes, languageCodes and languageFilter that those handlers
 * left behind.
 */
package com.evrorex.mynewstand;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.PrefsManager;
import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.models.Cat;
import com.evrorex.mynewstand.models.Category;
import com.evrorex.mynewstand.models.CollectionsData;
import com.evrorex.mynewstand.models.Lang;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.yctbooks.R;

import app.adapters.CollectionsAdapter;
import app.adapters.CollectionsAdapter2;
import app.adapters.MagazineListAdapter;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to both filter adapters: CollectionsAdapter reports taps on available filters and
 * CollectionsAdapter2 reports taps on selected chips.
 */
public class MagazineCategoryDetailActivity extends AppCompatActivity implements CollectionsAdapter.CollectionClickListener, CollectionsAdapter2.CollectionSelectionListener {

    private LinearLayout mainLayout;
    private RecyclerView selectedRecycler;
    private RecyclerView availableRecycler;
    private RecyclerView magazinesRecycler;
    private GridLayoutManager gridLayoutManager;
    /**
     * Sent as categoryID. It is empty on collection and language screens, and holds several codes
     * joined by commas once category chips are picked.
     */
    private  String categoryId;
    private  String storeId;
    private  String ageRating;
    /**
     * Both values come from the last response; the scroll listener compares them to decide whether
     * another page exists.
     */
    private int totalPages;
    private int currentPage;
    /**
     * Next page index, computed by the scroll listener as currentPage plus one.
     */
    private int loadedPage;
    private MagazineListAdapter magazineAdapter;
    /**
     * Holds only the hits of the most recent loadMagazinePage response, not the full grid
     * contents; the scroll listener clears it before each page request.
     */
    private List magazines=new ArrayList();
    private TextView statusText;
    private String categoryName="";
    private CoordinatorLayout coordinatorLayout;
    private Button scrollTopButton;
    private ImageView backButton;
    private String collectionName="";
    private UserDetails userDetails;
    private String languageName="";
    private String languageDisplayName="";
    /**
     * Filter chips currently applied, in the order they were added. Index 0 is the chip for the
     * screen's starting filter, built in initViews; each entry's belongsTo decides which query
     * string it feeds.
     */
    private List selectedItems=new ArrayList<>();
    private CollectionsAdapter2 selectedFilterAdapter;
    /**
     * Comma-joined language codes and collection names derived from selectedItems;
     * loadMagazinePage sends these for every later page.
     */
    String languageCodes="";
    String collectionCodes="";
    private RelativeLayout parentLayout;
    private MProgress progressView;
    private ArrayList<Category> categories=new ArrayList<>();
    private String categoryCode="";
    /**
     * Store-wide language preference read in onCreate; it is copied to languageFilter only when it
     * names an actual language.
     */
    private  String storeLanguageFilter="";
    /**
     * Language value used whenever no language chip with a non-empty code is selected.
     */
    private String languageFilter="";
    /**
     * True only when at least one selected chip is a language with a non-empty code; it switches
     * loadMagazinePage between languageCodes and languageFilter.
     */
    private boolean languageSelected=false;
    private String screenType;
    private DatabaseHelper appDataStore;
    /**
     * Set while a page request is in flight so the scroll listener does not start a second one for
     * the same end-of-list event.
     */
    private boolean pageLoading=false;

    private void hideProgress() {
        // AsyncTask callbacks can arrive after the user has left the screen, so nothing is
        // animated once the activity is finishing.
        if (isFinishing()) return;
        parentLayout.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Dims the content to 30% opacity over the platform short animation time and shows the
     * spinner; hideProgress restores full opacity.
     */
    private void showProgress() {
        if (isFinishing()) return;
        parentLayout.animate()
                .alpha(0.3f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Always requests page 0 with the given filters. On success it rebuilds both the
     * available-filter row and the grid adapter, so any pages added by scrolling are dropped. The
     * lang argument is sent as passed; callers choose between selected language codes and
     * languageFilter.
     */
    private void fetchMagazines(final String categoryId, final String collectionCodes,final String languageCodes){
        new AsyncTask<Void, Void, MagDataResponse>() {
            // Tells a thrown request error apart from a null body, so onPostExecute can show the
            // failure text instead of the empty-result text.
            private boolean failed;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }
            @Override
            protected MagDataResponse doInBackground(Void... voids) {
                HashMap<String,String> queryParams=new HashMap<>();
                queryParams.put("storeID",storeId);
                queryParams.put("categoryID",categoryId);
                queryParams.put("page", "0");
                queryParams.put("age_rating", ageRating);
                queryParams.put("collections", collectionCodes);
                queryParams.put("lang", languageCodes);
                // gold is "1" only when the stored showMagazines preference is exactly "2"; a
                // missing preference reads as empty and gives "0".
                queryParams.put("gold", PrefsManager.getInstance(MagazineCategoryDetailActivity.this).getStringOrEmpty("showMagazines").equals("2") ? "1" : "0");

                Call<MagDataResponse> call = ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(queryParams);
                try {
                    // Runs synchronously on the worker thread. Under Retrofit a non-2xx response
                    // gives a null body rather than an exception, so it ends in the no-magazines
                    // branch.
                    Response response = call.execute();
                    MagDataResponse responseData = (MagDataResponse)response.body();
                    return responseData;
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    // Views can only be touched on the main thread, so the error state is posted
                    // there at once; onPostExecute then applies the same state again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            availableRecycler.setVisibility(View.GONE);
                            magazinesRecycler.setVisibility(View.GONE);
                            statusText.setText(R.string.cat_detail_failed);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(MagDataResponse Data) {
                super.onPostExecute(Data);
                if(Data != null){
                    List collections = new ArrayList();
                    List<CollectionsData> collectionsData = new ArrayList<CollectionsData>();
                    List<MagData> magdata = new ArrayList<MagData>();
                    List<Cat> catData = new ArrayList<Cat>();
                    List<Lang> langData = new ArrayList<Lang>();

                    // The list was just created empty, so this block runs for every non-null
                    // response. It takes the hits and paging values from the body, and the facets
                    // from getFact when they are present.
                    if(magdata.size()==0) {
                        magdata = Data.getHits();
                        currentPage=Data.getPage();
                        totalPages=Data.getNbPages();

                        if(Data.getFact()!=null){
                            if(Data.getFact().getCollections()!=null){
                                collectionsData=Data.getFact().getCollections();
                            }
                            if(Data.getFact().getCat()!=null){
                                catData=Data.getFact().getCat();
                            }
                            if(Data.getFact().getLang()!=null){
                                langData=Data.getFact().getLang();
                            }
                        }
                    }

                    // Chips are built in a fixed order: category facets tagged cat, then the
                    // collection facets as given, then language facets tagged lang. E.g. 2
                    // categories, 3 collections and 1 language give 6 chips, with the language
                    // last.
                    if(catData!=null && catData.size()>0){
                        for(int i=0;i<catData.size();i++){
                            CollectionsData collectionData=new CollectionsData();
                            collectionData.setBelongsTo("cat");
                            collectionData.setCode(catData.get(i).getCode());
                            collectionData.setName(catData.get(i).getName());
                            collections.add(collectionData);
                        }
                    }

                    // Collection facets keep whatever belongsTo the response gave them;
                    // onCollectionClicked treats a null or empty value as a collection.
                    collections.addAll(collectionsData);

                    if(langData!=null && langData.size()>0){
                        for(int i=0;i<langData.size();i++){
                            CollectionsData collectionData=new CollectionsData();
                            collectionData.setBelongsTo("lang");
                            collectionData.setCode(langData.get(i).getCode());
                            collectionData.setName(langData.get(i).getName());
                            collections.add(collectionData);
                        }
                    }
                    if(collections.size()>0){
                        CollectionsAdapter collectionsAdapter = new CollectionsAdapter(collections, MagazineCategoryDetailActivity.this, MagazineCategoryDetailActivity.this);
                        availableRecycler.setAdapter(collectionsAdapter);
                        availableRecycler.setVisibility(View.VISIBLE);
                        availableRecycler.setAnimation(AnimationUtils.loadAnimation(MagazineCategoryDetailActivity.this, R.anim.slide_in_from_right));
                    }else{
                        availableRecycler.setVisibility(View.GONE);
                    }
                    if(magdata!=null && magdata.size()>0){
                        // A new adapter replaces the old one, so a filter change starts the grid
                        // again from the first page.
                        magazineAdapter = new MagazineListAdapter(MagazineCategoryDetailActivity.this, magdata, 0,categoryName);
                        magazinesRecycler.setAdapter(magazineAdapter);
                        magazinesRecycler.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    }else{
                        // When no magazines come back, the filter row is hidden too, even if
                        // facets were returned.
                        magazinesRecycler.setVisibility(View.GONE);
                        availableRecycler.setVisibility(View.GONE);
                        statusText.setText(R.string.no_magazines_found);
                        statusText.setVisibility(View.VISIBLE);
                    }
                }else{
                    availableRecycler.setVisibility(View.GONE);
                    magazinesRecycler.setVisibility(View.GONE);
                    // A null body without an exception means the server answered with nothing
                    // usable, which is shown as no magazines.
                    statusText.setText(failed ? R.string.cat_detail_failed : R.string.no_magazines_found);
                    statusText.setVisibility(View.VISIBLE);
                }
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches one further page using the shared filter fields rather than arguments, so it
     * reflects the last chip change. Unlike fetchMagazines, it shows no error text on failure and
     * only hides the progress.
     */
    private void loadMagazinePage(final int page) {
        new AsyncTask<Void, Void, MagDataResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Set before the request starts and cleared in onPostExecute on success or
                // failure, so scrolling can request again afterwards.
                pageLoading=true;
                showProgress();
            }
            @Override
            protected MagDataResponse doInBackground(Void... voids) {
                HashMap<String,String> queryParams=new HashMap<>();
                queryParams.put("storeID",storeId);
                queryParams.put("categoryID", categoryId);
                queryParams.put("page",String.valueOf(page));
                queryParams.put("age_rating", ageRating);
                queryParams.put("collections", collectionCodes);
                // Mirrors the choice made by the chip handlers: selected language codes win,
                // otherwise the store or starting language in languageFilter is sent.
                if(languageSelected){
                    queryParams.put("lang", languageCodes);
                }else {
                    queryParams.put("lang", languageFilter);
                }
                queryParams.put("gold", PrefsManager.getInstance(MagazineCategoryDetailActivity.this).getStringOrEmpty("showMagazines").equals("2") ? "1" : "0");

                Call<MagDataResponse> call = ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(queryParams);
                try {
                    Response response = call.execute();
                    MagDataResponse responseData = (MagDataResponse)response.body();
                    return responseData;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MagDataResponse responseData) {
                super.onPostExecute(responseData);
                pageLoading=false;
                // The result is kept only when magazines is empty, so callers clear it first
                // (the scroll listener does). Otherwise the page is fetched but nothing is
                // appended.
                if(responseData!=null && magazines.size()==0) {
                    magazines = responseData.getHits();
                    // Paging state advances from the response, so the next end-of-list event asks
                    // for the page after this one.
                    currentPage=responseData.getPage();
                    totalPages=responseData.getNbPages();
                    if(magazines!=null && magazines.size()>0){
                        magazineAdapter.addMagazines(magazines);
                    }
                }
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must run after onCreate has set categoryName, categoryId, collectionName, languageName and
     * storeLanguageFilter, because it builds the first chip and the first request from them.
     */
    private void initViews() {
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinator_layout_category_detail);
        parentLayout = (RelativeLayout) findViewById(R.id.magazine_detail_parent_layout);
        progressView = (MProgress) findViewById(R.id.category_detail_progress);
        progressView.setVisibility(View.GONE);
        mainLayout=(LinearLayout)findViewById(R.id.layout_main);
        selectedRecycler=(RecyclerView)findViewById(R.id.recyclerview_selected_items);
        availableRecycler=(RecyclerView)findViewById(R.id.recyclerview_available_items);
        magazinesRecycler=(RecyclerView)findViewById(R.id.recyclerview_category_magazines);
        magazinesRecycler.setVisibility(View.GONE);
        availableRecycler.setVisibility(View.GONE);
        scrollTopButton=(Button)findViewById(R.id.btn_to_scroll_top);
        backButton=(ImageView)findViewById(R.id.img_back_navigation);
        statusText=(TextView)findViewById(R.id.txt_status);
        statusText.setVisibility(View.GONE);
        // 1 is Configuration.ORIENTATION_PORTRAIT, so portrait uses grid_count columns and any
        // other orientation uses grid_count_land.
        if (1 == getResources().getConfiguration().orientation) {
            gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_count));
        } else {
            gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_count_land));
        }
        magazinesRecycler.setHasFixedSize(true);
        magazinesRecycler.setLayoutManager(gridLayoutManager);
        availableRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

       magazinesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                // The scroll-to-top button appears once the first visible item is at position 10
                // or beyond.
                if (firstVisibleItemPosition >=10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                }else{
                    scrollTopButton.setVisibility(View.GONE);
                }

                // Reached the end of the list: request the next page if there is one
                if (visibleItemCount + firstVisibleItemPosition == totalItemCount) {
                    // Pages are counted from 0, as fetchMagazines asks for page 0. E.g. with
                    // currentPage 0 and totalPages 3, loadedPage is 1 and is fetched; after page 2
                    // loads, loadedPage 3 is not below 3, so no request is made.
                    loadedPage=currentPage;
                    loadedPage++;
                    if(totalPages>loadedPage && !pageLoading) {
                        // Must run before loadMagazinePage, whose onPostExecute keeps the
                        // response only when this list is empty.
                        magazines.clear();
                        // Without a connection nothing is requested, and the cleared buffer stays
                        // empty until the next end-of-list event.
                        if(CommonUtils.isMobileOrWifiConnected(MagazineCategoryDetailActivity.this))
                        loadMagazinePage(loadedPage);
                    }
                }
            }
        });

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(this) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / (float) (displayMetrics).densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps straight to the top without an animated scroll.
                magazinesRecycler.scrollToPosition(0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Applied right after finish so the closing transition uses the app's own
                // animations; onBackPressed does the same.
                overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
            }
        });

        // The default preference value and any All value mean there is no store language, so
        // languageFilter stays empty in those cases.
        if(storeLanguageFilter!=null && !storeLanguageFilter.equalsIgnoreCase("") && !storeLanguageFilter.equalsIgnoreCase("mag_lang='All'") && !storeLanguageFilter.equalsIgnoreCase("All")){
            languageFilter=storeLanguageFilter;
        }

        // The first chip describes the starting filter. belongsTo "" marks a collection, whose
        // name is used as the query value; lang marks a language and cat a category. Its code is
        // categoryId, which onCreate set to "" for collection and language screens.
        CollectionsData selectedItem= new CollectionsData();
        selectedItem.setName(""+categoryName);
        if(collectionName!=null && !collectionName.equalsIgnoreCase("")){
            selectedItem.setBelongsTo("");
        }else if(languageName!=null && !languageName.equalsIgnoreCase("")){
            selectedItem.setBelongsTo("lang");
        }else{
            selectedItem.setBelongsTo("cat");
        }
        selectedItem.setisFirst(true);
        selectedItem.setCode(""+categoryId);
        selectedItems.add(selectedItem);
        selectedFilterAdapter=new CollectionsAdapter2(selectedItems,this,this);
        selectedRecycler.setAdapter(selectedFilterAdapter);

        if (CommonUtils.isMobileOrWifiConnected(this))
        {
           // Turns a null extra into an empty string, so the collections query value is never null
           // on the first request.
           if(collectionName==null || collectionName.equalsIgnoreCase("")){
               collectionName="";
           }

           // A language from the intent overrides the store language for the first request.
           // Through languageFilter it also applies to later pages and chip changes.
           if(languageName!=null && !languageName.equalsIgnoreCase("")){
               languageFilter=languageName;
           }
            fetchMagazines(categoryId,collectionName,languageFilter);
        }
        else {
            // Offline at start, no request is made and only the failure text is shown.
            statusText.setText(R.string.cat_detail_failed);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap on an available filter: logs analytics by the chip's type, adds the chip to
     * selectedItems and refetches page 0 with all selected filters combined.
     */
    @Override
    public void onCollectionClicked(CollectionsData collectionsData,int pos) {
        // Language chips go to both trackAppClick and trackFilter, category chips only to
        // trackAppClick, and collection chips (null or empty belongsTo) to both.
        if(collectionsData.getBelongsTo()!=null && collectionsData.getBelongsTo().equalsIgnoreCase("lang")){
            HashMap<String, String> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Action", "CP - "+categoryName+" - "+collectionsData.getName());
            params.put("Page", "Category Page");
            params.put("Type", "Language");
            CommonUtils.trackAppClick(this, params);
            HashMap<String, String> paramsFilter = new HashMap<>();
            paramsFilter.put("Page", ""+categoryName);
            paramsFilter.put("Type", "Language");
            paramsFilter.put("Name", ""+collectionsData.getName());
            paramsFilter.put("OS", "android");
            CommonUtils.trackFilter(this, paramsFilter);

        }else if(collectionsData.getBelongsTo()!=null && collectionsData.getBelongsTo().equalsIgnoreCase("cat")){
            HashMap<String, String> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Action", "CP - "+categoryName+" - "+collectionsData.getName());
            params.put("Page", "Category Page");
            params.put("Type", "Category");
            CommonUtils.trackAppClick(this, params);
        }else if(collectionsData.getBelongsTo()==null || collectionsData.getBelongsTo().equalsIgnoreCase("")){
            HashMap<String, String> paramsFilter = new HashMap<>();
            paramsFilter.put("Page", ""+categoryName);
            paramsFilter.put("Type", "Collection");
            paramsFilter.put("Name", ""+collectionsData.getName());
            paramsFilter.put("OS", "android");
            CommonUtils.trackFilter(this, paramsFilter);
            HashMap<String, String> params = new HashMap<>();
            params.put("OS", "Android");
            params.put("Action", "CP - "+categoryName+" - "+collectionsData.getName());
            params.put("Page", "Category Page");
            params.put("Type", "Collection");
            CommonUtils.trackAppClick(this, params);
        }
        // No duplicate check is made here: tapping the same chip twice adds it twice, and its
        // value then appears twice in the joined string.
        selectedItems.add(collectionsData);
        selectedFilterAdapter.notifyDataSetChanged();

        //******To set Selected Items*******//
        StringBuffer tempCodes=new StringBuffer();
        StringBuffer tempCollections=new StringBuffer();
        StringBuffer tempLang=new StringBuffer();
        if(selectedItems!=null && selectedItems.size()>0){
            // Each chip feeds one string by its belongsTo: lang adds its code to tempLang, cat
            // adds its code to tempCodes, and null or empty adds its name to tempCollections; any
            // other value is skipped. E.g. chips [collection Kids, lang en, cat BS] give Kids, en
            // and BS, each with a trailing comma until trimmed.
            for (CollectionsData cData: (List<CollectionsData>) selectedItems){

                if(cData.getBelongsTo()!=null && !cData.getBelongsTo().equalsIgnoreCase("")) {
                    if (cData.getBelongsTo()!=null && cData.getBelongsTo().equalsIgnoreCase("lang")) {
                        tempLang.append(cData.getCode() + ",");
                    }else if(cData.getBelongsTo()!=null && cData.getBelongsTo().equalsIgnoreCase("cat")){
                        tempCodes.append(cData.getCode()+",");
                    }
                }else{
                    tempCollections.append(cData.getName()+",");
                }
            }
            if (tempCollections.length() > 0) {
                tempCollections = tempCollections.deleteCharAt(tempCollections.length() - 1);
                if(!tempCollections.toString().equalsIgnoreCase("")){
                    collectionCodes=tempCollections.toString();
                }else{
                    collectionCodes="";
                }
            } else {
                collectionCodes = "";
            }

            // A language screen's first chip has code "", so tempLang can be just ",". Once
            // trimmed it is empty, languageSelected stays false, and languageFilter decides the
            // language.
            if (tempLang.length() > 0) {
                tempLang = tempLang.deleteCharAt(tempLang.length() - 1);
                if(!tempLang.toString().equalsIgnoreCase("")){
                    languageCodes=tempLang.toString();
                    languageSelected=true;
                }else{
                    languageCodes="";
                    languageSelected=false;
                }
            }else{
                languageCodes="";
                languageSelected=false;
            }

            // Category codes replace categoryId only when some cat chip is selected; otherwise the
            // previous value stays, unlike in onCollectionSelected, which clears it.
            if(tempCodes.length()>0) {
                tempCodes = tempCodes.deleteCharAt(tempCodes.length() - 1);
                categoryId = tempCodes.toString();
            }

            // Without a language chip the request falls back to languageFilter, which is also what
            // loadMagazinePage sends for later pages in this state.
            if(!languageSelected){
                languageCodes=languageFilter;
                fetchMagazines(categoryId,tempCollections.toString(),languageCodes);
            }else {
                fetchMagazines(categoryId, tempCollections.toString(), tempLang.toString());
            }
        }else{
            fetchMagazines(categoryId,"","");
        }
        //******To set Selected Items*******//
    }

    @Override
    public void onBackPressed(){
        // Uses the same exit transition as the back icon.
        super.onBackPressed();
        overridePendingTransition(R.anim.exit_finish,R.anim.enter_finish);
    }


    /**
     * Works out the starting filter before any view exists, then hands over to initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why the fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenType=this.getResources().getString(R.string.screen_type);
        // A screen_type resource of "1" locks this screen to portrait; other values leave
        // orientation to the system.
        if(screenType.equalsIgnoreCase("1")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_magazine_category_detail);

        appDataStore = new DatabaseHelper(this);
        // Opened before reading the user's store and age rating, which every request sends.
        appDataStore.open();
        userDetails =  appDataStore.getUserDetails();

         if(getIntent().hasExtra("categoryname")){
             categoryName=getIntent().getStringExtra("categoryname");
         }
        if(getIntent().hasExtra("collection")){
            collectionName=getIntent().getStringExtra("collection");
        }
        if(getIntent().hasExtra("language")){
            languageName=getIntent().getStringExtra("language");
        }
        if(getIntent().hasExtra("language_display_name")){
            languageDisplayName=getIntent().getStringExtra("language_display_name");
        }
        // Finds the starting category's id by case-insensitive name match among the categories
        // stored for "1"; the first match wins.
        categories = appDataStore.getCategories("1");

        for (Category category : categories) {
            if (category.getName().equalsIgnoreCase(categoryName)) {
                categoryCode = category.getCategory_id();
                break;
            }
        }
        // Two display names map to fixed codes, NA for new arrivals and BS for the popular list.
        // These override any database match and normalise the title's capitalisation.
        if(categoryName!=null && categoryName.equalsIgnoreCase("NEW ARRIVALS")){
            categoryCode="NA";
            categoryName="New Arrivals";
        }else if(categoryName!=null && categoryName.equalsIgnoreCase("POPULAR ON EVROREX")){
            categoryCode="BS";
            categoryName="Popular On Evrorex";
        }
        // An unknown or missing category falls back to the popular list, BS.
        if(categoryCode==null ||categoryCode.equalsIgnoreCase("")){
         categoryCode="BS";
          categoryName="Popular On Evrorex";
        }
        categoryId=categoryCode;
        storeId=userDetails.getStoreID();
        ageRating=userDetails.getAgeRating();



        // Collection and language screens send no category, and the title shows the collection
        // name or the language's display name. If both extras are present, the language wins for
        // the title.
        if(collectionName!=null && !collectionName.equalsIgnoreCase("")){
            categoryId="";
           categoryName=collectionName;
        }
        if(languageName!=null && !languageName.equalsIgnoreCase("")){
            categoryId="";
            categoryName=languageDisplayName;
        }
        // Seeds the collections value that loadMagazinePage sends before any chip change.
        collectionCodes=collectionName;

        // Defaults to mag_lang='All', which initViews treats as no store language; it is read here
        // because initViews copies it into languageFilter.
        storeLanguageFilter=""+PrefsManager.getInstance(this).getStringWithDefault("store_language","mag_lang='All'");

        initViews();
    }

    /**
     * Handles a tap on a selected chip: removes it by adapter position and refetches page 0 with
     * the chips that remain.
     */
    @Override
    public void onCollectionSelected(CollectionsData collectionsData, int pos) {
        if(selectedItems!=null && selectedItems.size()>0){
            // pos must be a valid index into selectedItems; removing index 0 drops the starting
            // chip as well.
            selectedItems.remove(pos);
            selectedFilterAdapter.notifyDataSetChanged();


            StringBuffer tempCodes=new StringBuffer();
        StringBuffer tempCollections=new StringBuffer();
        StringBuffer tempLang=new StringBuffer();

        for (CollectionsData cData: (List<CollectionsData>) selectedItems){

            if(cData.getBelongsTo()!=null && !cData.getBelongsTo().equalsIgnoreCase("")) {
                if (cData.getBelongsTo()!=null && cData.getBelongsTo().equalsIgnoreCase("lang")) {
                    tempLang.append(cData.getCode() + ",");
                }else if(cData.getBelongsTo()!=null && cData.getBelongsTo().equalsIgnoreCase("cat")){
                    tempCodes.append(cData.getCode()+",");
                }
            }else{
                tempCollections.append(cData.getName()+",");
            }
        }
        if (tempCollections.length() > 0) {
            tempCollections = tempCollections.deleteCharAt(tempCollections.length() - 1);
            collectionCodes=tempCollections.toString();
        } else {
            collectionCodes = "";
        }

        if (tempLang.length() > 0) {
            tempLang = tempLang.deleteCharAt(tempLang.length() - 1);
            if(!tempLang.toString().equalsIgnoreCase("")){
                languageCodes=tempLang.toString();
                languageSelected=true;
                }else{
                languageCodes="";
                languageSelected=false;
            }
        }else{
            languageCodes="";
            languageSelected=false;
        }

        if(tempCodes.length()>0) {
            tempCodes = tempCodes.deleteCharAt(tempCodes.length() - 1);
            categoryId = tempCodes.toString();
        }else{
            // Unlike onCollectionClicked, categoryId is cleared when no category chip remains.
            categoryId ="";
        }

        // When the screen started from a collection and one chip is left, the request goes without
        // a category and with the raw language string, even if empty, instead of languageFilter.
        if(selectedItems.size()==1 && !collectionName.equals( "")){
            fetchMagazines("",tempCollections.toString(),tempLang.toString());
        }else{
            if(!languageSelected){
                languageCodes=languageFilter;
                fetchMagazines(categoryId,tempCollections.toString(),languageCodes);
            }else {
                fetchMagazines(categoryId, tempCollections.toString(), tempLang.toString());
            }

        }
        }
        else{
            // Reached only when the list was already empty before this call: all filters are
            // cleared and the unfiltered first page is fetched.
            collectionCodes="";
            categoryId="";
            languageCodes="";
            fetchMagazines("","","");
        }
    }
}
