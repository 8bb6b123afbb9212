/*
 * Runs a search screen that looks up magazines, articles, discover pages and hashtags, and, while
 * the search box is empty, shows a browse panel of popular topics, recent magazines, languages,
 * popular magazines, collections and categories. onCreate wires the views and starts a chain of
 * background loads in which a step starts the next: popular keywords, recent searches, languages
 * or popular magazines, collections, then categories. Each text change reaches onQueryTextChange,
 * which cancels the pending calls, clears all results and requests page 0 of the tab held in
 * searchType. Replies fill a per-type hit list that applyResultsToAdapters appends to the lists
 * the grid shows, and a scroll listener requests later pages. currentPage, totalPages, pageLoading
 * and the loading overlay are shared by every result type. Language and gold filters from
 * FilterDialog are sent only with magazine searches, and magazines opened from results or discover
 * pages are kept as a JSON history in PrefsManager.
 */
package com.evrorex.mynewstand.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.clevertap.android.sdk.CleverTapAPI;
import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.mynewstand.IssueActivity;
import com.evrorex.mynewstand.MagazineCategoryDetailActivity;
import com.evrorex.mynewstand.MainActivity1;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.GetLanguages;
import com.evrorex.mynewstand.models.HashTagModel;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.SearchedHistory;
import com.evrorex.mynewstand.models.Stores;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.PDFActivity;
import com.evrorex.mynewstand.search.model.MagHit;
import com.evrorex.mynewstand.search.model.MagLog;
import com.evrorex.mynewstand.search.model.MagResponse;
import com.evrorex.mynewstand.search.model.PopularKeywords;
import com.evrorex.mynewstand.search.model.PostMagLog;
import com.evrorex.mynewstand.search.model.SearchModel;
import com.evrorex.mynewstand.search.model.discoverpages.DiscoverResponse;
import com.evrorex.yctbooks.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.adapters.CategoryAdapter;
import app.adapters.HashTagAdapter;
import app.tasks.CollectionsLoader;
import app.tasks.PopularCategoriesTask;
import app.api.ApiClientFactory;
import storage.DatabaseHelper;
import tracking.EventTracker;
import results.ArticleResultsAdapter;
import results.DiscoverResultsAdapter;
import results.MagazineResultsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callback interfaces that the result adapters, FilterDialog, CollectionsLoader and
 * PopularCategoriesTask call back into. The AbsListView scroll methods are implemented empty.
 */
public class SearchNewActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AbsListView.OnScrollListener, DiscoverResultsAdapter.DiscoverListener, ArticleResultsAdapter.ArticleClickListener, MagazineResultsAdapter.MagazineClickListener, FilterDialog.FilterListener, CollectionsLoader.CollectionsSaveCallback, PopularCategoriesTask.SearchListener {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView magHitsRecycler;
    private TextView noMagsText;
    private RecyclerView recentSearchesRecycler;
    private LinearLayout recentSearchesLayout;
    private RecyclerView popularMagazinesRecycler;
    private RecyclerView popularCategoriesRecycler;
    private RecyclerView popularTopicsRecycler;
    private RecyclerView collectionsRecycler;
    private RecyclerView popularLanguagesRecycler;
    private Button optionsButton;
    private LinearLayout closeLayout;
    private Button searchButton;
    private Button filterButton;
    private SearchView searchView;
    private Button showMagazinesButton;
    private Button showArticlesButton;
    private Button showDiscoverButton;
    private Button showTagsButton;
    private LinearLayout keywordsLayout;
    private LinearLayout magazinesLayout;
    private TagContainerLayout popularKeywordsTags;
    private TagContainerLayout searchFiltersTags;
    private TagContainerLayout collectionsTags;
    private TagContainerLayout popularLanguagesTags;
    private LinearLayout searchLayout;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout popularLanguagesLayout;
    private LinearLayout collectionsLayout;
    private LinearLayout popularCategoriesLayout;
    private LinearLayout popularTopicsLayout;
    private LinearLayout popularMagazinesLayout;
    /**
     * Request body for article search. It is created in onCreate after initViews and reused across
     * requests, so loadArticles overwrites its page and query each time, while searchByType resets
     * its cat and lang to null.
     */
    private SearchModel searchModel;
    /**
     * Loaded once from DatabaseHelper in initUserData. Store id, user id and age rating are read
     * from it on each request and click log.
     */
    private UserDetails userDetails;
    /**
     * Compared case-insensitively with each store's country code in loadStoreCountry to pick
     * storeName. It defaults to "US" when the user record has none.
     */
    private String countryCode = "";
    /**
     * The user's store id, or "4" when the record has none. It is sent as "sid" for popular
     * keywords and as "Con" for discover pages, and trackSearch reports it.
     */
    private String storeId = "";
    /**
     * Empty until loadStoreCountry finds a matching store, so requests and click logs sent before
     * then carry an empty country value.
     */
    private String storeName = "";
    /**
     * The user id, or "0" when the record holds null, an empty string or "0". It is reported only
     * through trackSearch.
     */
    private String userId = "";
    /**
     * The tab that typed queries, filter refreshes and paging request: "magazines", "articles",
     * "discover" or "tags". Note the plural "magazines", unlike the singular "magazine" key used
     * by currentSearchType and searchByType.
     */
    private String searchType = "";
    /**
     * Adapter key last set by configureResultsGrid ("magazine", "articles", "discover" or "tags").
     * loadStoreCountry and onConfigurationChanged read it to decide whether the grid's adapter or
     * layout must be replaced.
     */
    private String currentSearchType = "";
    private DatabaseHelper databaseHelper;
    private FrameLayout animateLayout;
    private LinearLayout mainLayout;
    private TextView clearAllFiltersView;
    private LinearLayout langFilterLayout;
    private LinearLayout magFilterLayout;
    private LinearLayout filterMainLayout;
    private TextView langFilterText;
    private TextView magFilterText;
    private TextView clearRecentSearchesView;
    private ScrollView searchScrollView;
    private Button scrollTopButton;
    private MagazineResultsAdapter magazineAdapter;
    private ArticleResultsAdapter articleAdapter;
    private DiscoverResultsAdapter discoverAdapter;
    private HashTagAdapter historyAdapter;
    /**
     * Source value passed to trackSearch. onQueryTextChange sets it to "0" when the text matches a
     * popular topic in topic mode, and to the typed text otherwise.
     */
    private String searchSource = "0";
    /**
     * Page index the scroll listener last computed as currentPage + 1. cancelPendingRequests
     * resets it to 0.
     */
    private int nextPage = 0;
    /**
     * Zero-based page index and page count from the last response of any type, or from
     * loadPopularMagazines before a query. The scroll listener asks for another page only while
     * totalPages is greater than currentPage + 1.
     */
    private int currentPage;
    private int totalPages;
    private final int pageSize = 50;
    /**
     * Set on the first onQueryTextChange and never cleared in this class. Until then, paging
     * requests use an empty query and loadPopularMagazines may still overwrite the paging fields.
     */
    private boolean searchSubmitted = false;
    /**
     * True from the paging listener's request until its answer (or failure) hides the overlay, so
     * that further scroll events don't request the same page again.
     */
    private boolean pageLoading = false;
    /**
     * Trending topics from the last keyword entry that had a non-empty list. onQueryTextChange
     * compares typed text against them to choose searchSource.
     */
    List<String> popularTopics = new ArrayList<>();
    /**
     * Holds the recent-magazine list as one JSON string. loadRecentSearches, saveRecentSearch and
     * clearSearchHistory each read and rewrite it whole.
     */
    private PrefsManager searchHistoryStore;
    /**
     * Set to "topic" just before a topic is put into the search box. onQueryTextChange then
     * switches to the articles tab and sets it back to "".
     */
    private String searchMode = "";
    /**
     * Stays empty unless loadClevertapId gets an id from the CleverTap SDK. It is sent with
     * article and discover requests and with click logs.
     */
    private String clevertapId = "";
    private EventTracker eventTracker;
    /**
     * Read from the "activity" extra. "profile" changes the search hint, and any non-empty value
     * lets applyStartupTopic prefill selectedTopic.
     */
    private String entryActivity = "";
    /**
     * Read from the "key" extra. It is applied only after popular keywords have rendered.
     */
    private String selectedTopic = "";
    /**
     * Taken from a string resource, where "1" means phone. Phones are locked to portrait and get
     * 3/5 grid columns instead of 4/6.
     */
    private String screenType;
    private List<SearchedHistory> recentSearches = new ArrayList<>();
    /**
     * This class only ever sets it to false, so loadRecentSearches reverses each freshly read list
     * to show the newest entry first.
     */
    private boolean reverseRecent = false;
    /**
     * A one-shot switch. A popular-magazine tap sets it to false so onMagazineClick skips saving
     * history, and onMagazineClick sets it back to true afterwards.
     */
    private boolean saveHistoryOnClick = true;
    /**
     * Language code sent as "lang" with magazine searches. "" means no language filter, and
     * onFilterApplied maps "All" to "".
     */
    private String languageCode = "";
    /**
     * "1" when the gold-only filter is on and "0" otherwise. It is sent as "gold" with every
     * magazine search.
     */
    private String goldFilter = "0";
    final List<String> selectedFilters = new ArrayList<>();
    private List<GetLanguages> languageFilters = new ArrayList<>();
    private List<Object> categoryFilters = new ArrayList<>();

    /**
     * Each per-type hit list holds only the page from the latest response. applyResultsToAdapters
     * appends it to the matching item list.
     */
    private List<MagHit> magazineHits = new ArrayList<>();
    private List<GetDetailedArticles.Articles> articleHits = new ArrayList<>();
    private List discoverHits = new ArrayList<>();
    private List<HashTagModel> tagHits = new ArrayList<>();

    /**
     * The item lists are handed to the result adapters at construction. They accumulate pages and
     * are afterwards only cleared or appended to, never reassigned.
     */
    private List<MagHit> magazineItems = new ArrayList<>();
    private List<GetDetailedArticles.Articles> articleItems = new ArrayList<>();
    private List discoverItems = new ArrayList<>();
    private List<HashTagModel> tagItems = new ArrayList<>();

    private final int phonePortraitColumns = 3;
    private final int phoneLandscapeColumns = 5;
    private final int tabletPortraitColumns = 4;
    private final int tabletLandscapeColumns = 6;

    /**
     * The last enqueued call of each type is kept so cancelPendingRequests can cancel it before a
     * new query or tab starts.
     */
    private Call magazineCall;
    private Call articleCall;
    private Call discoverCall;
    private Call hashtagCall;

    /**
     * Entry point for the "selectedTopic" extra. searchMode must be "topic" before setQuery,
     * because setQuery runs onQueryTextChange at once and that handler does the switch to article
     * results. By the time trackSearch runs below, onQueryTextChange has already recomputed
     * searchSource.
     */
    private void selectPopularTopic(String topic) {
        HashMap<String, String> click = new HashMap<>();
        click.put("OS", "Android");
        click.put("Type", "Button");
        click.put("Section", "Popular Topics");
        click.put("Page", "Search");
        CommonUtils.trackAppClick(this, click);

        searchMode = "topic";
        searchView.setQuery(topic, false);

        optionsButton.setVisibility(View.GONE);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLayout.setVisibility(View.VISIBLE);
        // Tab label "1" marks a search started from a topic. Typed text uses "3" and
        // popular-magazine taps use "2".
        trackSearch(topic, "1", searchSource);
    }

    /**
     * Must run after entryActivity has been read in onCreate, since the hint depends on it. It
     * registers this activity as the query listener, so every text change, including those made by
     * setQuery, reaches onQueryTextChange.
     */
    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.magazine_searchView);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setFocusable(true);

        // Looks up the SearchView's inner EditText by its AppCompat library id, so that its font,
        // colors, size and padding can be restyled.
        EditText editText = (EditText) searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        Typeface tf = Typeface.createFromAsset(getAssets(), "Hind-Light.ttf");
        editText.setTypeface(tf);

        ImageView searchClose = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        searchClose.setColorFilter(getResources().getColor(R.color.search_close_color), PorterDuff.Mode.SRC_ATOP);

        // Sets the cursor drawable through a private TextView field using reflection. If the field
        // is absent or cannot be accessed, the exception is printed and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.grey_cursor);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (entryActivity.equalsIgnoreCase("profile")) {
            editText.setHint("What'd you like to post today?");
        } else {
            editText.setHint(getString(R.string.search_hint_new_1));
        }
        editText.setHintTextColor(getResources().getColor(R.color.colorHalfTransparent));
        editText.setTextColor(getResources().getColor(R.color.black));
        editText.setTextSize(14.0f);
        editText.setCursorVisible(true);
        editText.setPadding(0, 0, 0, 0);
    }

    /**
     * Runs on the main thread after a non-empty keyword response. Besides drawing the topics, it
     * continues the startup chain: loadRecentSearches, which goes on to languages or popular
     * magazines, and then applyStartupTopic. A topic passed in by the caller is therefore applied
     * only after keywords have loaded.
     */
    private void renderPopularKeywords(final List<PopularKeywords> list) {
        // The keyword panel is shown only while the search box is empty, so a late response does
        // not cover results the user has already asked for.
        if (searchView.getQuery().toString().equalsIgnoreCase("")) {
            keywordsLayout.setVisibility(View.VISIBLE);
        }
        // If several entries carry trending lists, the last non-empty one wins. If none do,
        // popularTopics keeps its previous value and the carousel stays hidden.
        for (PopularKeywords pp : list) {
            if (pp.getTrendingArticles() != null && pp.getTrendingArticles().size() > 0) {
                popularTopics = pp.getTrendingArticles();
            }
        }

        if (popularTopics != null && popularTopics.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popularTopicsRecycler.setLayoutManager(linearLayoutManager);
            popularTopicsRecycler.setHasFixedSize(true);
            PopularTopicsAdapter adapter = new PopularTopicsAdapter(popularTopics, SearchNewActivity.this);
            popularTopicsRecycler.setAdapter(adapter);
            popularTopicsLayout.setVisibility(View.VISIBLE);
        }

        popularKeywordsTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onTagClick(int position, String text) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Type", "Search Page");
                hashMap.put("Action", "Search Page - Popular Topics Click");
                hashMap.put("Page", "Search Page");
                CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                // Mode and tab are set before setQuery, which calls onQueryTextChange at once;
                // that handler sees "topic" and loads article results.
                searchMode = "topic";
                searchType = "articles";
                searchView.setQuery(text, false);

                optionsButton.setVisibility(View.GONE);
                keywordsLayout.setVisibility(View.GONE);
                magazinesLayout.setVisibility(View.VISIBLE);
                trackSearch(text, "1", searchSource);
                filterMainLayout.setVisibility(View.GONE);
            }
        });

        reverseRecent = false;
        loadRecentSearches();
        applyStartupTopic();
    }

    /**
     * Keeps only the languages whose store id is "1", shows them in a horizontal list, and wires
     * tag clicks to the language detail screen. loadPopularMagazines is called after the if block,
     * so popular magazines follow whether or not the list passed in is empty.
     */
    private void renderLanguages(List<GetLanguages> languages) {
        if (languages != null && languages.size() > 0) {
            final List<GetLanguages> storeLanguages = new ArrayList<>();
            for (GetLanguages language : languages) {
                if (language.getStore_id().equalsIgnoreCase("1")) {
                    storeLanguages.add(language);
                }
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popularLanguagesRecycler.setLayoutManager(linearLayoutManager);
            popularLanguagesRecycler.setHasFixedSize(true);
            LanguagesAdapter adapter = new LanguagesAdapter(storeLanguages, SearchNewActivity.this);
            popularLanguagesRecycler.setAdapter(adapter);
            popularLanguagesLayout.setVisibility(View.VISIBLE);

            // Display names of two or more characters get their first letter capitalized, for
            // example "hindi" becomes "Hindi". The list is then cut to its first 9 entries.
            final List<String> languageNames = new ArrayList<>();
            final List<String> languageFullNames = new ArrayList<>();
            for (GetLanguages language : storeLanguages) {
                String name = language.getLang();
                languageFullNames.add(name);
                if (name.length() >= 2) {
                    languageNames.add(name.substring(0, 1).toUpperCase() + name.substring(1));
                } else {
                    languageNames.add(name);
                }
            }
            if (languageNames.size() > 9) {
                languageNames.subList(9, languageNames.size()).clear();
            }

            // A tag's position is looked up in storeLanguages to get the code and display name
            // passed as extras. Flag 4 and request code 104 are the same ones the collection and
            // language lists use.
            popularLanguagesTags.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagLongClick(int position, String text) {
                }

                @Override
                public void onTagCrossClick(int position) {
                }

                @Override
                public void onTagClick(int position, String text) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Category Page");
                    hashMap.put("Action", "Search Page - Languages - Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("language", storeLanguages.get(position).getLang_code());
                    intent.putExtra("language_display_name", storeLanguages.get(position).getLang());
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
            popularLanguagesLayout.setVisibility(View.VISIBLE);
        }
        loadPopularMagazines();
    }

    /**
     * Used by the tab buttons. It clears results and pending calls, drops the category and
     * language selections from searchModel, then fetches page 0 of the given type with the current
     * text. Unlike onQueryTextChange, it also runs when the box is empty and then sends an empty
     * query. Its keys are "magazine", "articles" and "discover"; any other value loads hashtags.
     */
    private void searchByType(String type) {
        cancelPendingRequests();
        categoryFilters.clear();
        languageFilters.clear();
        searchModel.setCat(null);
        searchModel.setLang(null);
        if (type.equalsIgnoreCase("magazine")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                loadMagazines(0, "");
            } else {
                loadMagazines(0, searchView.getQuery().toString());
            }
        } else if (type.equalsIgnoreCase("articles")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                loadArticles(0, "");
            } else {
                loadArticles(0, searchView.getQuery().toString());
            }
        } else if (type.equalsIgnoreCase("discover")) {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                loadDiscover(0, "");
            } else {
                loadDiscover(0, searchView.getQuery().toString());
            }
        } else {
            if (searchView.getQuery().toString().equalsIgnoreCase("")) {
                loadTags("");
            } else {
                loadTags(searchView.getQuery().toString());
            }
        }
    }

    /**
     * Rebuilds the filter chips after FilterDialog returns. The language chip shows when the first
     * chosen language's name is not "All", and the gold chip shows when magazineFilter is "1". The
     * filter icon is filled while either chip is visible, and the filter row is shown only when
     * languageCode or goldFilter still holds an active value.
     */
    private void updateFilterViews(List<GetLanguages> languages, String magazineFilter) {
        if ((languages != null && languages.size() > 0 && !languages.get(0).getLang().equalsIgnoreCase("All")) || magazineFilter.equalsIgnoreCase("1")) {
            clearAllFiltersView.setVisibility(View.VISIBLE);
        }

        if (languages != null && languages.size() > 0 && !languages.get(0).getLang().equalsIgnoreCase("All")) {
            langFilterLayout.setVisibility(View.VISIBLE);
            langFilterText.setText("" + languages.get(0).getLang());
        } else {
            langFilterLayout.setVisibility(View.GONE);
        }

        if (magazineFilter.equalsIgnoreCase("1")) {
            magFilterLayout.setVisibility(View.VISIBLE);
            magFilterText.setText("Magazines (Gold)");
        } else {
            magFilterLayout.setVisibility(View.GONE);
        }

        // Removing the language chip clears languageCode before refreshCurrentSearch, so the rerun
        // request has no "lang" parameter. The chip is hidden before the visibility check, so that
        // check sees only the gold chip.
        langFilterLayout.setOnClickListener(view -> {
            languageCode = "";
            refreshCurrentSearch();
            langFilterLayout.setVisibility(View.GONE);
            if (magFilterLayout.getVisibility() != View.VISIBLE && langFilterLayout.getVisibility() != View.VISIBLE) {
                filterButton.setBackgroundResource(R.drawable.filter_search);
                clearAllFiltersView.setVisibility(View.GONE);
                filterMainLayout.setVisibility(View.GONE);
            } else {
                filterButton.setBackgroundResource(R.drawable.filter_search_filled);
                if (!languageCode.equalsIgnoreCase("All") && !languageCode.equalsIgnoreCase("") || goldFilter.equalsIgnoreCase("1")) {
                    filterMainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Works like the language chip. goldFilter goes back to "0" before the rerun, and the icon
        // returns to its outline form once neither chip is visible.
        magFilterLayout.setOnClickListener(view -> {
            goldFilter = "0";
            refreshCurrentSearch();
            magFilterLayout.setVisibility(View.GONE);
            if (magFilterLayout.getVisibility() != View.VISIBLE && langFilterLayout.getVisibility() != View.VISIBLE) {
                filterButton.setBackgroundResource(R.drawable.filter_search);
                clearAllFiltersView.setVisibility(View.GONE);
                filterMainLayout.setVisibility(View.GONE);
            } else {
                filterButton.setBackgroundResource(R.drawable.filter_search_filled);
                if (!languageCode.equalsIgnoreCase("All") && !languageCode.equalsIgnoreCase("") || goldFilter.equalsIgnoreCase("1")) {
                    filterMainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Sets the initial icon and row state from the chip visibility chosen above.
        if (magFilterLayout.getVisibility() != View.VISIBLE && langFilterLayout.getVisibility() != View.VISIBLE) {
            filterButton.setBackgroundResource(R.drawable.filter_search);
            clearAllFiltersView.setVisibility(View.GONE);
            filterMainLayout.setVisibility(View.GONE);
        } else {
            filterButton.setBackgroundResource(R.drawable.filter_search_filled);
            if (!languageCode.equalsIgnoreCase("All") && !languageCode.equalsIgnoreCase("") || goldFilter.equalsIgnoreCase("1")) {
                filterMainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets all result types together. It cancels the four stored calls, sets nextPage to 0,
     * clears pageLoading so the next scroll can page again, and empties both the hit and item
     * lists before notifying each adapter. currentPage and totalPages are left as they are until
     * the next response overwrites them.
     */
    private void cancelPendingRequests() {
        if (magazineCall != null) {
            magazineCall.cancel();
        }
        if (articleCall != null) {
            articleCall.cancel();
        }
        if (discoverCall != null) {
            discoverCall.cancel();
        }
        if (hashtagCall != null) {
            hashtagCall.cancel();
        }
        nextPage = 0;
        pageLoading = false;
        magazineItems.clear();
        articleItems.clear();
        discoverItems.clear();
        tagItems.clear();

        magazineHits.clear();
        articleHits.clear();
        discoverHits.clear();
        tagHits.clear();

        magazineAdapter.notifyDataSetChanged();
        articleAdapter.notifyDataSetChanged();
        discoverAdapter.notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing pageLoading here is what allows paging again, since each response path (success,
     * empty or failure) ends by calling this. The animation is skipped while the activity is
     * finishing, and the overlay becomes GONE only when its long fade ends.
     */
    private void hideResultsOverlay() {
        pageLoading = false;
        if (!isFinishing()) {
            mainLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            animateLayout.animate()
                    .alpha(0.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);
                        }
                    });
        }

    }

    /**
     * Builds a new GridLayoutManager on each call and stores it in gridLayoutManager, which the
     * scroll listener and onConfigurationChanged read. Columns follow the current orientation: the
     * phone magazine grid gets 3 in portrait and 5 in landscape, tablets get 4 and 6, and the
     * other types get 1 either way. The searchType parameter uses the singular "magazine" key and
     * shadows the field of the same name.
     */
    private void configureResultsGrid(int portraitColumns, int landscapeColumns, final String searchType) {
        int orientation = getResources().getConfiguration().orientation;
        int columnCount;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            columnCount = portraitColumns;
            gridLayoutManager = new GridLayoutManager(this, columnCount);
        } else {
            columnCount = landscapeColumns;
            gridLayoutManager = new GridLayoutManager(this, columnCount);
        }
        magHitsRecycler.setLayoutManager(gridLayoutManager);
        magHitsRecycler.setHasFixedSize(true);
        currentSearchType = searchType;
        if (searchType.equalsIgnoreCase("magazine")) {
            magHitsRecycler.setAdapter(magazineAdapter);
        } else if (searchType.equalsIgnoreCase("articles")) {
            magHitsRecycler.setAdapter(articleAdapter);
        } else if (searchType.equalsIgnoreCase("discover")) {
            magHitsRecycler.setAdapter(discoverAdapter);
        } else {
            magHitsRecycler.setAdapter(historyAdapter);
        }
        // Touching the results hides the keyboard. Returning false lets the RecyclerView still
        // handle the touch for scrolling.
        magHitsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
        // Paging is driven by the listener attached here. It reads gridLayoutManager at scroll
        // time, so it follows the manager set above.
        attachScrollListener();
        new LinearSmoothScroller(this) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 1f / (displayMetrics.densityDpi);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        // Jumps straight to the first result without animating.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magHitsRecycler.scrollToPosition(0);
            }
        });
    }

    /**
     * Dims the content to 30% and fades the overlay in. The overlay is set VISIBLE in the end
     * callback, not before the fade.
     */
    private void showResultsOverlay() {
        if (!isFinishing()) {
            mainLayout.animate()
                    .alpha(0.3f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(null);

            animateLayout.animate()
                    .alpha(1.0f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Fills searchModel and posts it to the article search API. The response body arrives as a
     * generic Object, so Gson turns it back into JSON text and org.json reads it field by field.
     * Parsing happens only while articleHits is empty; cancelPendingRequests, loadMagazines and
     * the scroll listener clear it. Otherwise the overlay is hidden and the response is dropped.
     */
    private void loadArticles(Integer page, String query) {
        showResultsOverlay();
        // Requests 50 hits per page, the same count loadDiscover sends as "l".
        searchModel.setHitsPerPage(50);
        searchModel.setCountry(storeName);
        searchModel.setPt("android");

        searchModel.setAge_rating(userDetails.getAgeRating());
        searchModel.setPage(page);
        searchModel.setQuery(query);

        // A null, empty or "0" user id is sent as "0".
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
            searchModel.setAd(userDetails.getUserID());
        } else {
            searchModel.setAd("0");
        }
        searchModel.setCtp(clevertapId);
        Gson gson = new Gson();
        String json = gson.toJson(searchModel);
        articleCall = ApiClientFactory.createSearchApi().getAllArticles(searchModel);
        articleCall.enqueue(new Callback<Object>() {
            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                hideResultsOverlay();
            }

            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                // Gson serializes a null body as "null", which JSONObject rejects. That case lands
                // in the outer catch, which hides the overlay.
                String alertResponse = new Gson().toJson(response.body());
                JSONObject responseObj;
                try {
                    responseObj = new JSONObject(alertResponse);
                    if (articleHits.size() == 0) {
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject(responseObj.toString());
                            JSONArray jArray = null;
                            try {
                                jArray = jObject.getJSONArray("hits");
                                // With no hits, the empty message shows and the overlay is hidden,
                                // but totalPages and currentPage are still read below.
                                if (jArray.length() == 0) {
                                    noMagsText.setVisibility(View.VISIBLE);
                                    hideResultsOverlay();
                                } else {
                                    noMagsText.setVisibility(View.GONE);
                                }
                                totalPages = Integer.valueOf(jObject.getString("nbPages"));
                                currentPage = Integer.valueOf(jObject.getString("page"));
                                articleHits.clear();

                                JSONObject articleObj = null;
                                GetDetailedArticles.Articles articlesdata = null;
                                // Each hit is parsed on its own. A hit missing any required field
                                // throws inside the inner try and is skipped, while the others are
                                // kept. If getJSONObject fails, articleObj is null and the next
                                // getString throws, which the same catch handles.
                                for (int i = 0; i < jArray.length(); i++) {
                                    try {
                                        articleObj = jArray.getJSONObject(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        articleObj = null;
                                    }
                                    articlesdata = new GetDetailedArticles().new Articles();
                                    try {
                                        articlesdata.setMagid(articleObj.getString("magid"));
                                        articlesdata.setIssueid(articleObj.getString("issueid"));
                                        articlesdata.setIssuename(articleObj.getString("issuename"));
                                        articlesdata.setArtid(articleObj.getString("objectID"));
                                        articlesdata.setTitle(articleObj.getString("title"));
                                        articlesdata.setPgno(articleObj.getString("pageno"));
                                        articlesdata.setShort_desc(articleObj.getString("shortdesc"));
                                        articlesdata.setThumb(articleObj.getString("image"));
                                        articlesdata.setFormat(articleObj.getString("cat"));
                                        articlesdata.setDate(articleObj.getString("date"));
                                        articlesdata.setMagname(articleObj.getString("magname"));
                                        articlesdata.setLanguage(articleObj.getString("lang"));
                                        articlesdata.setTime_read(articleObj.getString("time_read"));
                                        // agerate and magcat fall back together. If either is
                                        // missing, the age rating becomes "2" and the category
                                        // becomes the hit's "cat", even when agerate itself was
                                        // present.
                                        try {
                                            articlesdata.setAgerate(articleObj.getString("agerate"));
                                            articlesdata.setMagcat(articleObj.getString("magcat"));
                                        } catch (Exception r) {
                                            articlesdata.setAgerate("2");
                                            articlesdata.setMagcat(articleObj.getString("cat"));
                                            r.printStackTrace();
                                        }
                                        articlesdata.setTime_read(articleObj.getString("time_read"));
                                        articlesdata.setTotalPages(articleObj.getString("total_pages"));
                                        // Builds the article JSON path from the ids, using
                                        // objectID twice. For example, magid "12", issueid "34"
                                        // and objectID "56" give "/articles/12/34/56/56.json".
                                        articlesdata.setUrl("/articles/" + articleObj.getString("magid") + "/" + articleObj.getString("issueid") + "/" + articleObj.getString("objectID") + "/" + articleObj.getString("objectID") + ".json");
                                        articleHits.add(articlesdata);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // If every hit failed to parse, nothing is appended and only the
                                // overlay is hidden.
                                if (articleHits != null && articleHits.size() > 0) {
                                    applyResultsToAdapters();
                                } else {
                                    hideResultsOverlay();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideResultsOverlay();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // articleHits was not empty when this answer arrived, so the answer is not
                        // applied.
                        hideResultsOverlay();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideResultsOverlay();
                }
            }
        });
    }

    /**
     * Opens FilterDialog with the current filters. The result comes back through onFilterApplied
     * or onFiltersCleared.
     */
    private void showFilterSheet() {
        FilterDialog.newInstance(languageCode, goldFilter).show(getSupportFragmentManager(), "filter");
    }

    /**
     * Performs the same reset as the clear-all link. Both filters go back to their off values
     * before refreshCurrentSearch, so the rerun carries neither. Then the chips, the row and the
     * clear link are hidden and the icon goes back to its outline form.
     */
    @Override
    public void onFiltersCleared() {
        languageCode = "";
        goldFilter = "0";
        selectedFilters.clear();
        refreshCurrentSearch();
        filterButton.setBackgroundResource(R.drawable.filter_search);
        clearAllFiltersView.setVisibility(View.GONE);
        langFilterLayout.setVisibility(View.GONE);
        magFilterLayout.setVisibility(View.GONE);
        filterMainLayout.setVisibility(View.GONE);
    }

    /**
     * Only the first selected language is used, and "All" is stored as "" so that no lang
     * parameter is sent. The gold branch overwrites the icon chosen by the language branch, and
     * updateFilterViews then sets the icon again from chip visibility. goldFilter is assigned
     * before updateFilterViews, so that method's filter-row check sees the new gold value.
     * refreshCurrentSearch must follow that assignment so the new request carries the new
     * value.
     */
    @Override
    public void onFilterApplied(List<GetLanguages> gotLanguages, String goldMag) {
        if (gotLanguages != null && gotLanguages.size() > 0) {
            selectedFilters.clear();
            searchFiltersTags.removeAllTags();
            languageCode = gotLanguages.get(0).getLang_code();
            if (!languageCode.equalsIgnoreCase("") && languageCode.equalsIgnoreCase("All")) {
                languageCode = "";
            }
            filterButton.setBackgroundResource(R.drawable.filter_search_filled);
        } else {
            // A null or empty language list clears the language filter.
            languageCode = "";
            filterButton.setBackgroundResource(R.drawable.filter_search);
        }


        if (goldMag.equalsIgnoreCase("1")) {
            filterButton.setBackgroundResource(R.drawable.filter_search_filled);
        } else {
            filterButton.setBackgroundResource(R.drawable.filter_search);
        }

        goldFilter = goldMag;
        updateFilterViews(gotLanguages, goldMag);
        refreshCurrentSearch();
    }

    /**
     * Any exception from the SDK is printed and leaves clevertapId empty, so requests still go out
     * with an empty id.
     */
    private void loadClevertapId() {
        try {
            clevertapId = CleverTapAPI.getDefaultInstance(this).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts CollectionsLoader for the user's store on the thread pool. Its result arrives in
     * onCollectionsSaved, which in turn starts the popular-categories task.
     */
    private void fetchStores() {
        CollectionsLoader loader = new CollectionsLoader(userDetails.getStoreID(), this, this);
        loader.executeOn(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Fetches the store list off the main thread, then on the main thread takes the first store
     * whose country code equals countryCode, ignoring case. A failed call leaves an empty list or
     * null, so storeName stays empty.
     */
    private void loadStoreCountry() {
        new AsyncTask<Void, Void, List<Stores>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Stores> doInBackground(Void... voids) {
                List<Stores> stores = new ArrayList<>();
                try {
                    Call<List<Stores>> call1 = ApiClientFactory.createMagServicesApi2().getStores();
                    stores = call1.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return stores;
            }

            @Override
            protected void onPostExecute(List<Stores> stores) {
                if (stores != null && stores.size() > 0) {
                    for (Stores store : stores) {
                        if (store.getCountry_code().equalsIgnoreCase(countryCode)) {
                            storeName = store.getStore_name();
                            // DiscoverResultsAdapter receives storeName at construction, so it is
                            // rebuilt once the name is known, over the same discoverItems list and
                            // with the current query. The grid is switched to it only if discover
                            // results are on screen.
                            discoverAdapter = new DiscoverResultsAdapter(storeName, discoverItems, SearchNewActivity.this);
                            discoverAdapter.setSearchQuery(searchView.getQuery().toString());
                            if (currentSearchType.equalsIgnoreCase("discover")) {
                                magHitsRecycler.setAdapter(discoverAdapter);
                            }
                            break;
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the database and derives storeId (default "4"), userId (default "0", also used for an
     * empty or "0" id) and countryCode (default "US"). countryCode is set before loadStoreCountry
     * starts, whose callback compares against it.
     */
    private void initUserData() {
        databaseHelper = new DatabaseHelper(this);
        databaseHelper.open();
        userDetails = databaseHelper.getUserDetails();
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
            storeId = userDetails.getStoreID();
        } else {
            storeId = "4";
        }
        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId = userDetails.getUserID();
        } else {
            userId = "0";
        }
        if (userDetails.getCountry_Code() != null && !userDetails.getCountry_Code().isEmpty()) {
            countryCode = userDetails.getCountry_Code();
        } else {
            countryCode = "US";
        }
        loadStoreCountry();
        searchHistoryStore = new PrefsManager(this);
    }

    /**
     * Sends a query map with the page as "p", 50 results as "l", the store's country name, the
     * CleverTap id and the store id. A null body or a failure hides the overlay, and a total of 0
     * shows the empty message.
     */
    private void loadDiscover(int page, String query) {
        showResultsOverlay();
        HashMap<String, String> map = new HashMap<>();
        map.put("q", query);
        map.put("p", String.valueOf(page));
        map.put("l", String.valueOf(50));
        map.put("age_rating", userDetails.getAgeRating());
        map.put("country", storeName);
        map.put("ctp", clevertapId);
        map.put("Con", storeId);
        discoverCall = ApiClientFactory.createSearchApi().getDiscoverPages(map);
        discoverCall.enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(@NonNull Call<DiscoverResponse> call, @NonNull Response<DiscoverResponse> response) {
                if (response.body() != null) {
                    DiscoverResponse discoverResponse = response.body();
                    if (discoverResponse.getTotal() == 0) {
                        noMagsText.setVisibility(View.VISIBLE);
                        hideResultsOverlay();
                    } else {
                        noMagsText.setVisibility(View.GONE);
                        // Hits and paging are taken only while discoverHits is empty. The
                        // response's hit list is assigned to discoverHits directly rather than
                        // being copied element by element.
                        if (discoverHits.size() == 0) {
                            discoverHits = (discoverResponse).getHits();
                            totalPages = (discoverResponse).getNbPages();
                            currentPage = (discoverResponse).getPage();
                        }
                        applyResultsToAdapters();
                    }
                } else {
                    hideResultsOverlay();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DiscoverResponse> call, @NonNull Throwable t) {
                hideResultsOverlay();
            }
        });
    }

    /**
     * Hashtag search has no paging. It sends one request with the query and age rating, and
     * assigns the returned list to tagHits only if tagHits is empty.
     */
    private void loadTags(String query) {
        showResultsOverlay();
        HashMap<String, String> map = new HashMap<>();
        map.put("query", query);
        map.put("age_rating", userDetails.getAgeRating());
        hashtagCall = ApiClientFactory.createSearchApi().getHashtagsforSearchTxt(map);
        hashtagCall.enqueue(new Callback<List<HashTagModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<HashTagModel>> call, @NonNull Response<List<HashTagModel>> response) {
                if (response.body() != null) {
                    if (response.body().size() == 0) {
                        noMagsText.setVisibility(View.VISIBLE);
                        hideResultsOverlay();
                    } else {
                        noMagsText.setVisibility(View.GONE);
                        if (tagHits.size() == 0) {
                            tagHits = response.body();
                        }
                        applyResultsToAdapters();
                    }
                } else {
                    hideResultsOverlay();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<HashTagModel>> call, @NonNull Throwable t) {
                hideResultsOverlay();
            }
        });

    }

    /**
     * Builds the magazine search map: store id (falling back to "4"), query, page, age rating,
     * "lang" only when languageCode is set, and "gold" always. Unlike the other loaders, it clears
     * magazineHits itself on each answer, so it does not rely on the caller clearing it first.
     */
    private void loadMagazines(Integer page, String query) {
        showResultsOverlay();
        ApiServices apiService = ApiClientFactory.createMagSearchApi();
        HashMap<String, String> map = new HashMap<>();
        if (userDetails.getStoreID() != null && !userDetails.getStoreID().equalsIgnoreCase("")) {
            map.put("storeID", userDetails.getStoreID());
        } else {
            map.put("storeID", "4");
        }

        map.put("query", query);
        map.put("page", String.valueOf(page));
        map.put("age_rating", userDetails.getAgeRating());
        if (languageCode != null && !languageCode.equalsIgnoreCase("")) {
            map.put("lang", languageCode);
        }
        map.put("gold", goldFilter);
        magazineCall = apiService.getMagazinesForSearch(map);
        magazineCall.enqueue(new Callback<MagResponse>() {
            @Override
            public void onResponse(@NonNull Call<MagResponse> call, @NonNull Response<MagResponse> response) {
                if (response.body() == null) {
                    hideResultsOverlay();
                    return;
                }
                List<MagHit> magData = response.body().getHits();
                if (magData == null || magData.size() == 0) {
                    noMagsText.setVisibility(View.VISIBLE);
                    hideResultsOverlay();
                } else {
                    noMagsText.setVisibility(View.GONE);
                }
                // The paging fields are updated even when no hits came back.
                totalPages = response.body().getNbPages();
                currentPage = response.body().getPage();
                magazineHits.clear();
                // articleHits is cleared as well, so stale article hits are not appended next to
                // the magazines when applyResultsToAdapters runs.
                articleHits.clear();
                if (magazineHits.size() == 0) {
                    if (magData != null && magData.size() > 0) {
                        magazineHits.addAll(magData);
                    }
                    // With no hits, the overlay was already hidden above and nothing is appended.
                    if (magazineHits != null && magazineHits.size() > 0) {
                        applyResultsToAdapters();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<MagResponse> call, @NonNull Throwable t) {
                hideResultsOverlay();
            }
        });

    }

    /**
     * Runs PopularCategoriesTask on BackgroundTask.EXECUTOR with the shared DatabaseHelper,
     * creating one if none exists yet. The result comes back in onSearchCategoriesReady.
     */
    private void startPopularCategoriesTask() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        new PopularCategoriesTask(this, databaseHelper).executeOnExecutor(BackgroundTask.EXECUTOR, new String[0]);
    }

    /**
     * First step of the startup chain. The overlay shows before the request and is hidden
     * afterwards in every case, but only a non-empty list goes on to renderPopularKeywords. An
     * empty list, a null body or an IOException returns null, and recent searches and the later
     * panels then wait until the search text is cleared, which calls loadRecentSearches directly.
     */
    private void loadPopularKeywords() {
        new AsyncTask<Void, Void, List<PopularKeywords>>() {
            @Override
            protected void onPreExecute() {
                showResultsOverlay();
                super.onPreExecute();
            }

            @Override
            protected List<PopularKeywords> doInBackground(Void... voids) {
                HashMap<String, String> map = new HashMap<>();
                // Device language and news language are fixed to "en"; only the store id varies.
                map.put("sid", storeId);
                map.put("dev_lang", "en");
                map.put("news_lang", "en");
                Call<List<PopularKeywords>> call = ApiClientFactory.createDevClApi().getPopularKeywords(map);
                try {
                    List<PopularKeywords> keywords = call.execute().body();
                    if (keywords != null && keywords.size() > 0) {
                        return keywords;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<PopularKeywords> popularKeywords) {
                if (popularKeywords != null) {
                    hideResultsOverlay();
                    renderPopularKeywords(popularKeywords);
                } else {
                    hideResultsOverlay();
                }
                super.onPostExecute(popularKeywords);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the full language list in the background, giving null on any exception. Only a
     * non-empty list reaches renderLanguages, which then goes on to popular magazines.
     */
    private void loadPopularLanguages() {
        new AsyncTask<Void, Void, List<GetLanguages>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<GetLanguages> doInBackground(Void... voids) {
                try {
                    Call<List<GetLanguages>> call = ApiClientFactory.createMagServicesApi2().getLanguage();
                    List<GetLanguages> response = call.execute().body();
                    if (response != null) {
                        response.size();
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<GetLanguages> languages) {
                super.onPostExecute(languages);
                if (languages != null && languages.size() > 0) {
                    renderLanguages(languages);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also sets currentPage and totalPages on the main thread, only before any query has run;
     * these are the same fields the result-grid paging reads. Collections are fetched only after a non-empty magazine
     * list has been shown.
     */
    private void loadPopularMagazines() {
        new AsyncTask<Void, Void, List<MagData>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // These fields carry the page values from doInBackground to onPostExecute. AsyncTask
            // runs onPostExecute on the main thread after doInBackground returns, and they are
            // read there.
            private int loadedPage;
            private int loadedPages;

            @Override
            protected List<MagData> doInBackground(Void... voids) {
                HashMap<String, String> map = new HashMap<>();
                List<MagData> magData = new ArrayList<MagData>();
                map.put("storeID", userDetails.getStoreID());
                map.put("categoryID", "BS");
                map.put("age_rating", userDetails.getAgeRating());
                Call<MagDataResponse> call = ApiClientFactory.createMagListsApi2().getMagazinesBasedOnCategory(map);
                try {
                    // A null body makes getHits throw. The catch turns that into a null result,
                    // which skips both the paging update and the strip.
                    MagDataResponse response = call.execute().body();
                    if (magData.size() == 0) {
                        magData = response.getHits();
                        loadedPage = response.getPage();

                        loadedPages = response.getNbPages();
                        return magData;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<MagData> magazines) {
                super.onPostExecute(magazines);
                if (magazines != null && !searchSubmitted) {
                    currentPage = loadedPage;
                    totalPages = loadedPages;
                }
                if (magazines != null && magazines.size() > 0) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchNewActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    popularMagazinesRecycler.setLayoutManager(linearLayoutManager);
                    popularMagazinesRecycler.setHasFixedSize(true);
                    PopularMagazinesAdapter adapter = new PopularMagazinesAdapter(magazines, SearchNewActivity.this);
                    popularMagazinesRecycler.setAdapter(adapter);
                    popularMagazinesLayout.setVisibility(View.VISIBLE);
                    fetchStores();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Re-reads the stored history and shows it newest first, then continues the browse panel.
     * Store "1" loads popular languages, which then load popular magazines; every other store
     * hides languages and loads popular magazines directly. It also runs each time the query is
     * cleared, so these panels are fetched again then.
     */
    private void loadRecentSearches() {
        Gson gson = new Gson();
        String json = searchHistoryStore.getSearchedHistory();
        if (json != null && !json.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            recentSearches.clear();
            // The parsed list replaces recentSearches. When nothing is stored, the previous list
            // is kept.
            recentSearches = gson.fromJson(json, type);
        }
        if (recentSearches != null && recentSearches.size() > 0) {
            if (!reverseRecent) {
                // History is saved oldest first because saveRecentSearch appends, so reversing it
                // puts the latest magazine at the start of the strip.
                Collections.reverse(recentSearches);
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchNewActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recentSearchesRecycler.setLayoutManager(linearLayoutManager);
            recentSearchesRecycler.setHasFixedSize(true);
            RecentSearchesAdapter adapter = new RecentSearchesAdapter(recentSearches, SearchNewActivity.this);
            recentSearchesRecycler.setAdapter(adapter);
            recentSearchesLayout.setVisibility(View.VISIBLE);
        } else {
            recentSearchesLayout.setVisibility(View.GONE);
        }

        if (userDetails != null && userDetails.getStoreID() != null && userDetails.getStoreID().equalsIgnoreCase("1")) {
            loadPopularLanguages();
        } else {
            popularLanguagesLayout.setVisibility(View.GONE);
            loadPopularMagazines();
        }
    }

    /**
     * Looks up the views, builds the four result adapters over the item lists, sets up the
     * magazine grid and wires every button. It runs before initUserData, so userDetails and
     * searchModel are not touched here; the listeners use them only on later taps.
     */
    private void initViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.search_coordinator_layout);
        magHitsRecycler = (RecyclerView) findViewById(R.id.magHitGridRecyclerView);
        noMagsText = (TextView) findViewById(R.id.txt_noMags);
        recentSearchesRecycler = (RecyclerView) findViewById(R.id.recent_searches_recyclerview);
        recentSearchesLayout = (LinearLayout) findViewById(R.id.recent_searches_layout);
        popularMagazinesRecycler = (RecyclerView) findViewById(R.id.popular_magazines_recyclerview);
        popularCategoriesRecycler = (RecyclerView) findViewById(R.id.popular_categories_recyclerview);
        popularTopicsRecycler = (RecyclerView) findViewById(R.id.popular_topics_recyclerview);
        collectionsRecycler = (RecyclerView) findViewById(R.id.collections_recyclerview);
        popularLanguagesRecycler = (RecyclerView) findViewById(R.id.popular_languages_recyclerview);
        optionsButton = (Button) findViewById(R.id.btn_options);
        optionsButton.setVisibility(View.GONE);
        closeLayout = (LinearLayout) findViewById(R.id.btn_close);
        searchButton = (Button) findViewById(R.id.btn_search);
        filterButton = (Button) findViewById(R.id.search_filter);
        filterButton.setVisibility(View.GONE);
        noMagsText.setVisibility(View.GONE);
        showMagazinesButton = (Button) findViewById(R.id.btn_show_magazines);
        showArticlesButton = (Button) findViewById(R.id.btn_show_articles);
        showDiscoverButton = (Button) findViewById(R.id.btn_show_discover);
        showTagsButton = (Button) findViewById(R.id.btn_show_tags);
        keywordsLayout = (LinearLayout) findViewById(R.id.keywords_linear_layout);
        magazinesLayout = (LinearLayout) findViewById(R.id.magazines_linear_layout);
        popularKeywordsTags = (TagContainerLayout) findViewById(R.id.popular_keywords_tag_layout);
        searchFiltersTags = (TagContainerLayout) findViewById(R.id.search_filters_tag_layout);
        collectionsTags = (TagContainerLayout) findViewById(R.id.collections_tag_layout);
        popularLanguagesTags = (TagContainerLayout) findViewById(R.id.popular_languages_tag_layout);
        animateLayout = (FrameLayout) findViewById(R.id.search_new_animate_layout);
        mainLayout = (LinearLayout) findViewById(R.id.search_layout_main);
        clearAllFiltersView = (TextView) findViewById(R.id.clear_all_filters);
        langFilterLayout = (LinearLayout) findViewById(R.id.layout_lang_filter);
        magFilterLayout = (LinearLayout) findViewById(R.id.layout_mag_filter);
        filterMainLayout = (LinearLayout) findViewById(R.id.layout_fliter_main);
        langFilterText = (TextView) findViewById(R.id.txt_lang_filter);
        magFilterText = (TextView) findViewById(R.id.txt_mag_filter);
        popularLanguagesLayout = (LinearLayout) findViewById(R.id.layout_popular_languages);
        popularLanguagesLayout.setVisibility(View.GONE);
        popularCategoriesLayout = (LinearLayout) findViewById(R.id.popular_categories_layout);
        popularTopicsLayout = (LinearLayout) findViewById(R.id.popular_topics_layout);
        popularMagazinesLayout = (LinearLayout) findViewById(R.id.popular_magazines_layout);
        collectionsLayout = (LinearLayout) findViewById(R.id.collections_layout);
        collectionsLayout.setVisibility(View.GONE);
        popularMagazinesLayout.setVisibility(View.GONE);
        popularTopicsLayout.setVisibility(View.GONE);
        keywordsLayout.setVisibility(View.GONE);
        magazinesLayout.setVisibility(View.GONE);
        clearRecentSearchesView = (TextView) findViewById(R.id.clear_recent_searches);
        searchScrollView = (ScrollView) findViewById(R.id.search_Scroll_view);
        scrollTopButton = (Button) findViewById(R.id.btn_to_scroll_top);
        searchLayout = (LinearLayout) findViewById(R.id.searchlayout);
        scrollTopButton.setVisibility(View.GONE);

        magazineAdapter = new MagazineResultsAdapter(magazineItems, this);
        articleAdapter = new ArticleResultsAdapter(articleItems, this);
        discoverAdapter = new DiscoverResultsAdapter(storeName, discoverItems, this);
        historyAdapter = new HashTagAdapter(tagItems, this);
        // Without a connection, the empty-results text shows a connection message instead. Loads
        // still start.
        if (!CommonUtils.isMobileOrWifiConnected(this)) {
            noMagsText.setVisibility(View.VISIBLE);
            noMagsText.setText("No internet connection!");
        }

        // Phone screens use 3 columns in portrait and 5 in landscape; other screen types use 4 and
        // 6.
        if (screenType.equalsIgnoreCase("1")) {//Phone
            configureResultsGrid(3, 5, "magazine");
        } else {
            configureResultsGrid(4, 6, "magazine");
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Type", "Search Page");
                hashMap.put("Action", "Search Page - Search Click");
                hashMap.put("Page", "Search Page");
                CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                searchView.setFocusable(true);
                searchView.requestFocus();
                // toggleSoftInput with SHOW_FORCED opens the keyboard even when giving focus alone
                // would not.
                InputMethodManager imgr = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // The close control goes through onBackPressed, so it gets the same finish animation.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens only on the magazines tab. The language and gold filters are read only by
        // loadMagazines.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchType.equalsIgnoreCase("magazines")) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Search Page");
                    hashMap.put("Action", "Search Page - Filter Icon Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    showFilterSheet();
                }
            }
        });

        // The screen starts on the magazines tab. The click is tracked and searchType is set as if
        // the tab had been pressed, but no search runs.
        HashMap<String, String> clickMag = new HashMap<>();
        clickMag.put("OS", "Android");
        clickMag.put("Type", "Search Page");
        clickMag.put("Action", "Search Page - Magazines");
        clickMag.put("Page", "Search Page");
        CommonUtils.trackAppClick(this, clickMag);
        searchType = "magazines";
        showMagazinesButton.setTextColor(getResources().getColor(R.color.white));
        showMagazinesButton.setBackground(getResources().getDrawable(R.drawable.magazine_button_left_corner));

        try {
            Typeface tf = Typeface.createFromAsset(getAssets(), "Hind-Medium.ttf");
            showMagazinesButton.setTypeface(tf);
            showArticlesButton.setTypeface(tf);
            showDiscoverButton.setTypeface(tf);
            showTagsButton.setTypeface(tf);
        } catch (Exception r) {
            r.printStackTrace();
        }

        showMagazinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Type", "Search Page");
                hashMap.put("Action", "Search Page - Magazines");
                hashMap.put("Page", "Search Page");
                CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                optionsButton.setVisibility(View.GONE);
                noMagsText.setVisibility(View.GONE);
                searchType = "magazines";
                showMagazinesButton.setTextColor(getResources().getColor(R.color.white));
                showMagazinesButton.setBackground(getResources().getDrawable(R.drawable.magazine_button_left_corner));
                showArticlesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showArticlesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showDiscoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showDiscoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showTagsButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showTagsButton.setBackground(getResources().getDrawable(R.color.fullTransparent));
                if (screenType.equalsIgnoreCase("1")) {//Phone
                    configureResultsGrid(3, 5, "magazine");
                } else {
                    configureResultsGrid(4, 6, "magazine");
                }
                searchByType("magazine");
                // The filter row reappears when returning to magazines if a language other than
                // "All" or the gold filter is still set. The other tabs hide it.
                if (!languageCode.equalsIgnoreCase("All") && !languageCode.equalsIgnoreCase("") || goldFilter.equalsIgnoreCase("1")) {
                    filterMainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        showArticlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Type", "Search Page");
                hashMap.put("Action", "Search Page - Articles");
                hashMap.put("Page", "Search Page");
                optionsButton.setVisibility(View.GONE);
                noMagsText.setVisibility(View.GONE);
                searchType = "articles";
                showMagazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showMagazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showArticlesButton.setTextColor(getResources().getColor(R.color.white));
                showArticlesButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                showDiscoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showDiscoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showTagsButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showTagsButton.setBackground(getResources().getDrawable(R.color.fullTransparent));
                // Articles, discover and hashtags all use a single-column grid in both
                // orientations.
                configureResultsGrid(1, 1, "articles");
                searchByType("articles");
                filterMainLayout.setVisibility(View.GONE);
            }
        });

        showDiscoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Type", "Search Page");
                hashMap.put("Action", "Search Page - Discover");
                hashMap.put("Page", "Search Page");
                optionsButton.setVisibility(View.GONE);
                noMagsText.setVisibility(View.GONE);
                searchType = "discover";
                showMagazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showMagazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showArticlesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showArticlesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showDiscoverButton.setTextColor(getResources().getColor(R.color.white));
                showDiscoverButton.setBackground(getResources().getDrawable(R.drawable.discover_button_right_corner));
                showTagsButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showTagsButton.setBackground(getResources().getDrawable(R.color.fullTransparent));
                configureResultsGrid(1, 1, "discover");
                searchByType("discover");
                filterMainLayout.setVisibility(View.GONE);
            }
        });

        showTagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Action", "Search Page - Hashtag");
                hashMap.put("Page", "Search Page");
                CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                searchType = "tags";
                showMagazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showMagazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showArticlesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showArticlesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showDiscoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showDiscoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showTagsButton.setTextColor(getResources().getColor(R.color.white));
                showTagsButton.setBackground(getResources().getDrawable(R.drawable.discover_button_right_corner));
                configureResultsGrid(1, 1, "tags");
                searchByType("tags");
                filterMainLayout.setVisibility(View.GONE);
            }
        });

        initSearchView();

        // Tapping the background hides the keyboard.
        coordinatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Wipes the stored history and hides the recent strip. Tracking is sent first.
        clearRecentSearchesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OS", "Android");
                hashMap.put("Type", "Search Page");
                hashMap.put("Action", "Search Page - Recent Searches - Clear All");
                hashMap.put("Page", "Search Page");
                CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                clearSearchHistory();
            }
        });

        // Touching the browse panel hides the keyboard if a view has focus. Returning false keeps
        // scrolling working.
        searchScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        clearAllFiltersView.setVisibility(View.GONE);
        // Resets both filters before refreshCurrentSearch, so the rerun request carries neither.
        // Then it hides the chips, the row and this link.
        clearAllFiltersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageCode = "";
                goldFilter = "0";
                selectedFilters.clear();
                refreshCurrentSearch();
                filterButton.setBackgroundResource(R.drawable.filter_search);

                clearAllFiltersView.setVisibility(View.GONE);
                langFilterLayout.setVisibility(View.GONE);
                magFilterLayout.setVisibility(View.GONE);
                filterMainLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Applies the topic from the "key" extra, but only when an "activity" extra also came.
     * searchMode is set to "topic" before setQuery, because that call runs onQueryTextChange,
     * which switches to article results.
     */
    private void applyStartupTopic() {
        if (entryActivity != null && !entryActivity.equalsIgnoreCase("") && (selectedTopic != null && !selectedTopic.equalsIgnoreCase(""))) {
            searchMode = "topic";
            keywordsLayout.setVisibility(View.GONE);
            searchView.setQuery(selectedTopic, false);
            magazinesLayout.setVisibility(View.VISIBLE);
            optionsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the click log to PostMagLog's constructor; nothing else happens here.
     */
    private void postMagLog(MagLog magLog) {
        new PostMagLog(magLog);
    }

    /**
     * Sends one search event through EventTracker with store, user and country, the day, month and
     * year as strings, and a Unix time in seconds. Calendar months start at 0, so 1 is added to
     * report them as 1 to 12. In the callers shown, tabLabel is "1" for topic picks, "2" for
     * popular-magazine taps and "3" for typed text.
     */
    private void trackSearch(String query, String tabLabel, String srcTxt) {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        String day = String.valueOf(calendar.get(Calendar.DATE));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Integer division of milliseconds by 1000; for example, 12,345 ms gives "12".
        long unixTime = System.currentTimeMillis() / 1000L;
        String ts = String.valueOf(unixTime);
        eventTracker.logSearch(query, tabLabel, srcTxt, storeId, userId, countryCode, "Android", ts, day,
                month, year, "0");

    }

    /**
     * Pages the results grid. When the last item becomes visible and no page is loading, it asks
     * for page currentPage + 1 of the current tab, as long as that page is below totalPages.
     * Hashtags are not paged.
     */
    private void attachScrollListener() {

        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // visible + first visible == total means the last adapter item is on screen; for
                // example, 12 visible items from position 38 with 50 items triggers a load.
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager
                        .findFirstVisibleItemPosition();
                // The scroll-to-top button appears once the first visible item is at position 10
                // or later.
                if (firstVisibleItemPosition >= 10) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }

                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && !pageLoading) {
                    if (searchType.equalsIgnoreCase("magazines")) {
                        // Pages are zero-based. With currentPage 0 and totalPages 3, page 1 is
                        // requested. With currentPage 2, nextPage becomes 3, which is not below 3,
                        // so nothing more loads.
                        nextPage = currentPage;
                        nextPage = nextPage + 1;
                        if (totalPages > nextPage) {
                            pageLoading = true;
                            // Before any typed query, pages continue an unfiltered search with an
                            // empty query.
                            if (searchSubmitted) {
                                loadMagazines((nextPage), searchView.getQuery().toString());
                                // Clearing the hits right after enqueueing empties the previous
                                // page, which was already appended to the items, so the reply
                                // appends only the new page. loadArticles and loadDiscover accept
                                // a reply only while their hit list is empty.
                                magazineHits.clear();
                            } else {
                                loadMagazines((nextPage), "");
                                magazineHits.clear();
                            }
                        }
                    } else if (searchType.equalsIgnoreCase("articles")) {
                        nextPage = currentPage;
                        nextPage = nextPage + 1;
                        if (totalPages > nextPage) {
                            pageLoading = true;
                            if (searchSubmitted) {
                                loadArticles((nextPage), searchView.getQuery().toString());
                                articleHits.clear();
                            } else {
                                loadArticles((nextPage), "");
                                articleHits.clear();
                            }
                        }
                    } else if (searchType.equalsIgnoreCase("discover")) {
                        nextPage = currentPage;
                        nextPage = nextPage + 1;
                        if (totalPages > nextPage) {
                            pageLoading = true;
                            if (searchSubmitted) {
                                loadDiscover((nextPage), searchView.getQuery().toString());
                                discoverHits.clear();
                            } else {
                                loadDiscover((nextPage), "");
                                discoverHits.clear();
                            }
                        }
                    }
                }
            }
        };
        magHitsRecycler.addOnScrollListener(scrollListener);
    }

    /**
     * Reruns the current tab from page 0 after a filter change, but only when the search box has
     * text. Hashtags are not refreshed, and only the magazine request reads the filters.
     */
    private void refreshCurrentSearch() {
        if (searchView.getQuery().toString() != null && !searchView.getQuery().toString().equals("")) {
            cancelPendingRequests();
            if (searchType.equalsIgnoreCase("magazines")) {
                loadMagazines(0, searchView.getQuery().toString());
            } else if (searchType.equalsIgnoreCase("articles")) {
                loadArticles(0, searchView.getQuery().toString());
            } else if (searchType.equalsIgnoreCase("discover")) {
                loadDiscover(0, searchView.getQuery().toString());
            }
        }
    }

    /**
     * Appends every hit list to its item list, notifies all four adapters, then hides the overlay.
     * After cancelPendingRequests the other types' hit lists are empty, so usually only the
     * current type grows.
     */
    private void applyResultsToAdapters() {
        magazineItems.addAll(magazineHits);
        magazineAdapter.notifyDataSetChanged();

        articleItems.addAll(articleHits);
        articleAdapter.notifyDataSetChanged();

        discoverItems.addAll(discoverHits);
        discoverAdapter.notifyDataSetChanged();

        tagItems.addAll(tagHits);
        historyAdapter.notifyDataSetChanged();
        hideResultsOverlay();
    }

    /**
     * Whatever is stored, an empty JSON array is written back and the recent strip is hidden. The
     * in-memory recentSearches list is left as it is until loadRecentSearches runs again.
     */
    private void clearSearchHistory() {
        Gson gson = new Gson();
        List<SearchedHistory> searchedHistory = new ArrayList<>();
        String json = searchHistoryStore.getSearchedHistory();
        if (json != null && !json.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchedHistory = gson.fromJson(json, type);
        }

        if (searchedHistory != null && searchedHistory.size() > 0) {
            searchedHistory.clear();
        }
        json = gson.toJson(searchedHistory);
        searchHistoryStore.setSearchedHistory(json);
        recentSearchesLayout.setVisibility(View.GONE);
    }

    /**
     * Appends the tapped magazine, drops the oldest entry when more than 8 remain, then removes
     * repeated names. With 8 stored, a ninth entry pushes out index 0. Because the newcomer is
     * last, tapping a magazine already in history keeps the earlier entry in place: [A, B] plus A
     * becomes [A, B, A], then [A, B].
     */
    private void saveRecentSearch(String magId, String magName) {
        Gson gson = new Gson();
        List<SearchedHistory> searchedHistory = new ArrayList<>();
        List<SearchedHistory> searchedHistory1 = new ArrayList<>();
        SearchedHistory history = new SearchedHistory();
        history.setMagId(magId);
        history.setMagName(magName);
        String json = searchHistoryStore.getSearchedHistory();
        if (json != null && !json.equalsIgnoreCase("")) {
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            searchedHistory = gson.fromJson(json, type);
        }
        searchedHistory.add(history);
        if (searchedHistory.size() > 8) {
            searchedHistory.remove(0);
        }
        // Keep only the first entry for each magazine name
        boolean flag = false;
        for (SearchedHistory his : searchedHistory) {
            flag = false;
            for (SearchedHistory his1 : searchedHistory1) {
                if (his1.getMagName().equals(his.getMagName()) || his1.equals(his)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                searchedHistory1.add(his);
            }
        }
        json = gson.toJson(searchedHistory1);
        searchHistoryStore.setSearchedHistory(json);
    }

    /**
     * Last step of the startup chain, called by PopularCategoriesTask. A null or empty list hides
     * the categories section.
     */
    @Override
    public void onSearchCategoriesReady(ArrayList categories) {

        if (categories != null && categories.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchNewActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popularCategoriesRecycler.setLayoutManager(linearLayoutManager);
            popularCategoriesRecycler.setHasFixedSize(true);
            CategoryAdapter adapter = new CategoryAdapter(categories, SearchNewActivity.this, "Search");
            popularCategoriesRecycler.setAdapter(adapter);
            popularCategoriesLayout.setVisibility(View.VISIBLE);
        } else {
            popularCategoriesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Records the magazine in recent history and logs the click, then on a worker thread saves the
     * last-read issue and builds the PDFActivity intent. The varargs order magazineId, editionId,
     * page, magazineName matches strings[0] to strings[3]. The activity starts only if this screen
     * is not finishing.
     */
    @Override
    public void onDiscoverItemClick(String magazineId, String magazineName, String editionId, String page) {
        saveRecentSearch(magazineId, magazineName);
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(magazineId);
        magLog.setType("discover");
        magLog.setMn("");
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
            magLog.setAd(userDetails.getUserID());
        } else {
            magLog.setAd("0");
        }
        magLog.setCt(storeName);
        magLog.setPt("android");
        magLog.setQ(searchView.getQuery().toString());
        magLog.setCtp(clevertapId);
        postMagLog(magLog);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("OS", "Android");
        hashMap.put("Type", "Magazine Reader Page");
        hashMap.put("Action", "Search Page - Discover - Magazine Click");
        hashMap.put("Page", "Search Page");
        CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
        new AsyncTask<String, Void, Intent>() {

            @Override
            protected Intent doInBackground(String... strings) {
                databaseHelper.saveLastReadIssue(strings[0], "", strings[1]);
                Intent intent = new Intent(SearchNewActivity.this, PDFActivity.class);
                intent.putExtra("magazineName", strings[3]);
                intent.putExtra("magazineId", strings[0]);
                intent.putExtra("editionId", strings[1]);
                intent.putExtra("page", strings[2]);
                intent.putExtra("user_selected", "bookmark");
                intent.setAction("android.intent.action.VIEW");
                // With FLAG_ACTIVITY_CLEAR_TOP, if a PDFActivity is already in the task, the
                // activities above it are closed instead of a second copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                if (!isFinishing() && intent != null) {
                    startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId, editionId, page, magazineName);
    }

    /**
     * Finishes with the exit animation pair. The close control also calls this.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
    }

    /**
     * Runs on every text change, including those made by setQuery. Each call cancels pending work,
     * clears the results and records a search event. For non-empty text it requests page 0 of the
     * current tab, first switching to articles in topic mode. An empty box restores the browse
     * panel and reloads recent searches.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        cancelPendingRequests();
        if (searchMode.equalsIgnoreCase("topic")) {
            // searchSource ends as "0" if the text matches any topic and as the text otherwise.
            // For example, with topics ["Health", "Travel"] and text "travel", the first topic
            // sets "travel" and the second matches and sets "0". With no topics, the previous
            // value stays.
            for (String topic : popularTopics) {
                if (topic.equalsIgnoreCase(s)) {
                    searchSource = "0";
                    break;
                }
                searchSource = s;
            }
        } else {
            searchSource = s;
        }
        trackSearch(s, "3", searchSource);

        if (searchMode != null && !searchMode.equalsIgnoreCase("")) {
            if (searchMode.equalsIgnoreCase("topic")) {
                showMagazinesButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showMagazinesButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showArticlesButton.setTextColor(getResources().getColor(R.color.white));
                showArticlesButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                showDiscoverButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showDiscoverButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                showTagsButton.setTextColor(getResources().getColor(R.color.magazineColor));
                showTagsButton.setBackgroundColor(getResources().getColor(R.color.fullTransparent));
                // Topic mode always shows articles. The tab styling and single-column grid are
                // switched before the request, searchType becomes "articles", and searchMode is
                // cleared so later typing follows the selected tab.
                configureResultsGrid(1, 1, "articles");
                loadArticles(0, searchView.getQuery().toString());

                searchMode = "";
                searchType = "articles";
            }
        }

        // An empty box brings back the keyword panel and hides results; the filter row returns if
        // a filter is still active.
        if (s.equalsIgnoreCase("")) {
            hideResultsOverlay();
            reverseRecent = false;
            loadRecentSearches();
            magazinesLayout.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            noMagsText.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.VISIBLE);
            scrollTopButton.setVisibility(View.GONE);
            if (!languageCode.equalsIgnoreCase("All") && !languageCode.equalsIgnoreCase("") || goldFilter.equalsIgnoreCase("1")) {
                filterMainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            optionsButton.setVisibility(View.GONE);
            keywordsLayout.setVisibility(View.GONE);
            magazinesLayout.setVisibility(View.VISIBLE);
            scrollTopButton.setVisibility(View.VISIBLE);
        }

        // Set even for empty text. From then on, paging uses the search box text.
        searchSubmitted = true;
        if (!s.equalsIgnoreCase("")) {
            if (searchType.equalsIgnoreCase("magazines")) {
                loadMagazines(0, searchView.getQuery().toString());
            } else if (searchType.equalsIgnoreCase("articles")) {
                loadArticles(0, searchView.getQuery().toString());
            } else if (searchType.equalsIgnoreCase("discover")) {
                loadDiscover(0, searchView.getQuery().toString());
            } else {
                loadTags(searchView.getQuery().toString());
            }
        }

        // The discover adapter is given the text on each change, including empty text.
        discoverAdapter.setSearchQuery(s);
        return true;
    }

    /**
     * Searches already run on each change, so submitting only hides the keyboard. Returning false
     * lets SearchView carry out its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * The AbsListView callbacks are empty; the results grid is paged by the RecyclerView listener
     * from attachScrollListener.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The order of steps matters. Extras are read before initViews because initSearchView reads
     * entryActivity. initUserData follows and starts the store lookup, and loadPopularKeywords
     * starts the startup chain. selectPopularTopic comes last, after searchModel exists, because
     * its setQuery can reach loadArticles at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenType = getResources().getString(R.string.screen_type);
        if (screenType.equalsIgnoreCase("1")) {
            // Phones are held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Window window = getWindow();
        // requestWindowFeature has to come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_search_new);

        eventTracker = new EventTracker(this);
        if (getIntent().hasExtra("key")) {
            selectedTopic = getIntent().getStringExtra("key");
        }
        if (getIntent().hasExtra("activity")) {
            entryActivity = getIntent().getStringExtra("activity");
        }

        initViews();
        initUserData();
        loadClevertapId();
        loadPopularKeywords();

        searchModel = new SearchModel();

        if (getIntent().hasExtra("selectedTopic")) {
            selectPopularTopic(getIntent().getStringExtra("selectedTopic"));
        }
    }

    /**
     * For magazine results, rebuilds the grid for the new orientation, with 4 columns in portrait
     * and 6 in landscape, and scrolls back to the item that was first visible. Other result types
     * keep their layout manager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int columnCount;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 4;
        } else {
            columnCount = 6;
        }

        if (currentSearchType.equalsIgnoreCase("magazine")) {
            gridLayoutManager = new GridLayoutManager(this, columnCount);
            magHitsRecycler.setLayoutManager(gridLayoutManager);
            magHitsRecycler.setHasFixedSize(true);
            magHitsRecycler.setAdapter(magazineAdapter);
            gridLayoutManager.scrollToPosition(firstVisibleItemPosition);
        }
    }

    /**
     * Logs the article click with its article id, then opens MainActivity1 with the whole list and
     * the tapped position, using request code 600.
     */
    @Override
    public void onArticleClick(ArrayList<GetDetailedArticles.Articles> listItems, int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("OS", "Android");
        hashMap.put("Type", "Articles Reader Page");
        hashMap.put("Action", "Search Page - Articles - Articles Click");
        hashMap.put("Page", "Search Page");
        CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(listItems.get(position).getArtid());
        magLog.setType("article");
        magLog.setMn("");
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
            magLog.setAd(userDetails.getUserID());
        } else {
            magLog.setAd("0");
        }
        magLog.setCt(storeName);
        magLog.setPt("android");
        magLog.setQ(searchView.getQuery().toString());
        magLog.setCtp(clevertapId);
        postMagLog(magLog);
        Intent intent = new Intent(this, MainActivity1.class);
        intent.putExtra("articlemodel", listItems);
        intent.putExtra("position", position);
        startActivityForResult(intent, 600);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Shows collections as capitalized names, at most 9; for example, "travel" becomes "Travel",
     * and one-character names stay as they are. Tag clicks pass the original name from
     * collectionsFullList, while the list adapter passes its displayed text.
     * startPopularCategoriesTask runs whatever the result, continuing the startup chain.
     */
    @Override
    public void onCollectionsSaved(ArrayList collections) {
        if (collections != null && collections.size() > 0) {
            final List<String> collectionList = new ArrayList<>();
            final List<String> collectionsFullList = new ArrayList<>();
            for (Object obj : collections) {
                String title = obj.toString();
                collectionsFullList.add(title);
                if (title.length() >= 2) {
                    title = title.substring(0, 1).toUpperCase() + title.substring(1);
                    collectionList.add(title);
                } else {
                    collectionList.add(title);
                }
            }
            if (collectionList.size() > 9) {
                collectionList.subList(9, collectionList.size()).clear();
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SearchNewActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            collectionsRecycler.setLayoutManager(linearLayoutManager);
            collectionsRecycler.setHasFixedSize(true);
            CollectionsAdapter adapter = new CollectionsAdapter(collectionList, SearchNewActivity.this);
            collectionsRecycler.setAdapter(adapter);
            collectionsLayout.setVisibility(View.VISIBLE);

            collectionsTags.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagLongClick(int position, String text) {
                }

                @Override
                public void onTagCrossClick(int position) {
                }

                @Override
                public void onTagClick(int position, String text) {

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Category Page");
                    hashMap.put("Action", "Search Page - Collections - Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("collection", collectionsFullList.get(position));
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }
        startPopularCategoriesTask();
    }

    /**
     * Logs the click with the edition id and title, and saves it to history unless a
     * popular-magazine tap turned saveHistoryOnClick off. It then opens IssueActivity with the id
     * as "magazine_id". Recent-search taps also pass through here, and the name check in
     * saveRecentSearch keeps their earlier entry.
     */
    @Override
    public void onMagazineClick(String editionId, String title, boolean clickedFromHistory) {
        MagLog magLog = new MagLog();
        magLog.setEvent("click");
        magLog.setValue(editionId);
        magLog.setType("magazine");
        magLog.setMn(title);
        if (userDetails.getUserID() != null && !userDetails.getUserID().equals("") && !userDetails.getUserID().equals("0")) {
            magLog.setAd(userDetails.getUserID());
        } else {
            magLog.setAd("0");
        }
        magLog.setCt(storeName);
        magLog.setPt("android");
        magLog.setQ(searchView.getQuery().toString());
        magLog.setCtp(clevertapId);
        postMagLog(magLog);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("OS", "Android");
        hashMap.put("Type", "Magazine Page");
        hashMap.put("Action", "Search Page - Magazines - Magazine Click");
        hashMap.put("Page", "Search Page");
        CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
        if (saveHistoryOnClick) {
            saveRecentSearch(editionId, title);
        }
        saveHistoryOnClick = true;
        Intent intent = new Intent(this, IssueActivity.class);
        intent.putExtra("magazine_id", editionId);
        startActivity(intent);
    }

    /**
     * Horizontal list of collection names. Each tap opens the category detail screen with flag 4
     * and the shown name as "collection", using request code 104.
     */
    private class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.CollectionViewHolder> {

        private Context context;
        private List items;

        public CollectionsAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public CollectionsAdapter.CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_tags_list, parent, false);
            return new CollectionsAdapter.CollectionViewHolder(view);
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private LinearLayout itemLayout;

            public CollectionViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.txt_name);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout_main);
            }
        }

        @Override
        public void onBindViewHolder(CollectionsAdapter.CollectionViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(CollectionsAdapter.CollectionViewHolder viewHolder, final int position) {

            viewHolder.titleView.setText("" + items.get(position));
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Action", "Search Page - Collections Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("collection", (String) items.get(position));
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }

        @Override

        public int getItemCount() {
            return  (items.size());
        }
    }

    /**
     * Each item is a GetLanguages. A tap opens the category detail screen with the language code
     * and display name, the same way the language tags do.
     */
    private class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.LanguageViewHolder> {

        private Context context;
        private List items;

        public LanguagesAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public LanguagesAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_lang_list, parent, false);
            return new LanguagesAdapter.LanguageViewHolder(view);
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private LinearLayout itemLayout;

            public LanguageViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.txt_name);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout_main);
            }
        }

        @Override
        public void onBindViewHolder(LanguagesAdapter.LanguageViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(LanguagesAdapter.LanguageViewHolder viewHolder, final int position) {
            final GetLanguages language = (GetLanguages) items.get(position);
            viewHolder.titleView.setText("" + language.getLang());
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Category Page");
                    hashMap.put("Action", "Search Page - Languages - Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    Intent intent = new Intent(SearchNewActivity.this, MagazineCategoryDetailActivity.class);
                    intent.putExtra("categoryname", "");
                    intent.putExtra("categoryid", "");
                    intent.putExtra("position", 0);
                    intent.putExtra("flag", 4);
                    intent.putExtra("language", language.getLang_code());
                    intent.putExtra("language_display_name", language.getLang());
                    startActivityForResult(intent, 104);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        }

        @Override

        public int getItemCount() {
            return  (items.size());
        }
    }

    /**
     * Each tap repeats the popular-keyword tag click. Topic mode and the articles tab are set
     * before setQuery, whose onQueryTextChange loads article results, and then the search is
     * tracked with tab "1".
     */
    private class PopularTopicsAdapter extends RecyclerView.Adapter<PopularTopicsAdapter.TopicViewHolder> {

        private Context context;
        private List items;

        public PopularTopicsAdapter(List items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public PopularTopicsAdapter.TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_tags_list, parent, false);
            return new PopularTopicsAdapter.TopicViewHolder(view);
        }

        public class TopicViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private LinearLayout itemLayout;

            public TopicViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.txt_name);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout_main);
            }
        }

        @Override
        public void onBindViewHolder(PopularTopicsAdapter.TopicViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(PopularTopicsAdapter.TopicViewHolder viewHolder, final int position) {

            viewHolder.titleView.setText("" + items.get(position));
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Search Page");
                    hashMap.put("Action", "Search Page - Popular Topics Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    searchMode = "topic";
                    searchType = "articles";
                    searchView.setQuery((String) items.get(position), false);

                    optionsButton.setVisibility(View.GONE);
                    keywordsLayout.setVisibility(View.GONE);
                    magazinesLayout.setVisibility(View.VISIBLE);
                    trackSearch((String) items.get(position), "1", searchSource);
                    filterMainLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override

        public int getItemCount() {
            return  (items.size());
        }
    }

    /**
     * Shows one cover per stored history entry, sized once in configureImageSize from the screen
     * metrics and applied to each new holder. A tap goes through onMagazineClick.
     */
    private class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchViewHolder> {
        private Context context;
        private List recentMagazines;
        private FrameLayout.LayoutParams imageLayoutParams;
        private DisplayMetrics dm;

        public RecentSearchesAdapter(List magazines, Context context) {
            this.recentMagazines = magazines;
            this.context = context;
            dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            configureImageSize(context);
        }

        @Override
        public RecentSearchesAdapter.RecentSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_searches, parent, false);
            return new RecentSearchesAdapter.RecentSearchViewHolder(view);
        }

        public class RecentSearchViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout itemLayout;

            public RecentSearchViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.img_recent_seraches);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout);
                if (imageLayoutParams != null) {
                    imageView.setLayoutParams(imageLayoutParams);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecentSearchesAdapter.RecentSearchViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(RecentSearchesAdapter.RecentSearchViewHolder viewHolder, final int position) {
            final SearchedHistory magazine = (SearchedHistory) recentMagazines.get(position);
            String imageUrl = "https://covers.example/static/mag/" + magazine.getMagId();
            // Covers skip the disk cache and show a grey placeholder. Integer.MIN_VALUE equals
            // Glide's Target.SIZE_ORIGINAL, so the image is requested at its own size rather than
            // the view's.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.color.place_holder_grey).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide.with(context).load(imageUrl).apply(options).into(viewHolder.imageView);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Magazine Page");
                    hashMap.put("Action", "Search Page - Recent Searches - Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    onMagazineClick(magazine.getMagId(), magazine.getMagName(), true);
                }
            });
        }

        /**
         * Picks the cover size from screen type and orientation. Tablets ("2" or "3") in portrait
         * get width/3.8 by height/4.2, so 1200×1920 gives 315×457; in landscape they get width/5.8
         * by height/2. Phones get width/2.8 by height/3.5, or height/4.1 in portrait when
         * screenratio exceeds 1.7. If context is null, the size stays null and holders keep the
         * layout's size.
         */
        public void configureImageSize(Context context) {
            dm = new DisplayMetrics();
            float screenratio = CommonUtils.getScreenAspectRatio(context, dm.heightPixels, dm.widthPixels);
            if (context != null) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                String type = context.getResources().getString(R.string.screen_type);
                if (CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    //Portrait
                    if (type.equals("2") || type.equals("3")) {//Tablet
                        imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 3.8), (int) (dm.heightPixels / 4.2));
                    } else {//Phone
                        if (screenratio > 1.7) {
                            imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 2.8), (int) (dm.heightPixels / 4.1));
                        } else {
                            imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 2.8), (int) (dm.heightPixels / 3.5));
                        }
                    }

                } else {
                    if (type.equals("2") || type.equals("3")) {
                        imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 5.8), (int) (dm.heightPixels / 2));
                    } else {
                        imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 2.8), (int) (dm.heightPixels / 3.5));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return (recentMagazines.size());
        }
    }

    /**
     * Covers for the popular-magazines strip, cached on disk with DiskCacheStrategy.ALL. A tap
     * clears saveHistoryOnClick before onMagazineClick so the magazine is not added to recent
     * history, then tracks a search with the magazine name and tab "2".
     */
    private class PopularMagazinesAdapter extends RecyclerView.Adapter<PopularMagazinesAdapter.MagazineViewHolder> {
        private Context context;
        private List magazines;
        private FrameLayout.LayoutParams imageLayoutParams;
        private DisplayMetrics dm;

        public PopularMagazinesAdapter(List magazines, Context context) {
            this.magazines = magazines;
            this.context = context;
            dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            configureImageSize(context);
        }

        @Override
        public PopularMagazinesAdapter.MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_searches, parent, false);
            return new PopularMagazinesAdapter.MagazineViewHolder(view);
        }

        public class MagazineViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private LinearLayout itemLayout;

            public MagazineViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.img_recent_seraches);
                itemLayout = (LinearLayout) view.findViewById(R.id.layout);
                if (imageLayoutParams != null) {
                    imageView.setLayoutParams(imageLayoutParams);
                }
            }
        }

        @Override
        public void onBindViewHolder(PopularMagazinesAdapter.MagazineViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        public void bindItem(PopularMagazinesAdapter.MagazineViewHolder viewHolder, final int position) {
            final MagData magazine = (MagData) magazines.get(position);
            String imageUrl = "https://cdn.example/" + magazine.getImgPath().replaceAll("\\/", "/");
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.place_holder_grey).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
            Glide.with(context).load(imageUrl).apply(options).into(viewHolder.imageView);
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Type", "Magazine Page");
                    hashMap.put("Action", "Search Page - Popular Magazines Click");
                    hashMap.put("Page", "Search Page");
                    CommonUtils.trackAppClick(SearchNewActivity.this, hashMap);
                    saveHistoryOnClick = false;
                    onMagazineClick(magazine.getObjectID(), magazine.getMagName(), false);
                    trackSearch(magazine.getMagName(), "2", searchSource);
                }
            });
        }

        /**
         * Uses the same sizing rules as the recent-search covers, so both strips show covers of
         * matching size.
         */
        public void configureImageSize(Context context) {
            dm = new DisplayMetrics();
            float screenratio = CommonUtils.getScreenAspectRatio(context, dm.heightPixels, dm.widthPixels);
            if (context != null) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                String type = context.getResources().getString(R.string.screen_type);
                if (CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    //Portrait
                    if (type.equals("2") || type.equals("3")) {//Tablet
                        imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 3.8), (int) (dm.heightPixels / 4.2));
                    } else {//Phone
                        if (screenratio > 1.7) {
                            imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 2.8), (int) (dm.heightPixels / 4.1));
                        } else {
                            imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 2.8), (int) (dm.heightPixels / 3.5));
                        }
                    }

                } else {
                    if (type.equals("2") || type.equals("3")) {
                        imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 5.8), (int) (dm.heightPixels / 2));
                    } else {
                        imageLayoutParams = new FrameLayout.LayoutParams((int) (dm.widthPixels / 2.8), (int) (dm.heightPixels / 3.5));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return (magazines.size());
        }
    }
}
