/*
 * Builds the home screen as a vertical list of titled sections held by a HomeSectionAdapter, and
 * fills it through a chain of background tasks. onCreateView seeds the adapter with one section
 * and starts TrendingClipsTask. Each listener callback then adds its results and starts the next
 * load, moving through popular titles, banners, collections, new arrivals, related reads,
 * keywords, one section per selected category and bookmarks; loadInterests starts no further task.
 * Rows built on the device (continue reading, favorites, recently visited, bookmarks) come from
 * DatabaseHelper and PrefsManager and are filtered by age rating, language filter and the
 * showMagazines setting. dbHelper and userDetails are shared by nearly every method, so they must
 * be loaded before any callback runs.
 */
package com.evrorex.mynewstand.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talvarex.evrorex.utils.BackgroundTask;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrorex.mynewstand.HomeActivity;
import com.evrorex.mynewstand.models.Bookmarks;
import com.evrorex.mynewstand.models.GetMagazineData;
import com.evrorex.mynewstand.models.HomeSection;
import com.evrorex.mynewstand.models.MagData;
import com.evrorex.mynewstand.models.MagDataResponse;
import com.evrorex.mynewstand.models.OnMyDevice;
import com.evrorex.mynewstand.models.Purchases;
import com.evrorex.mynewstand.models.SearchedHistory;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.mynewstand.views.EvrorexTextViewDaysOne;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.tasks.ArticlesForYouLoader;
import app.tasks.CollectionsLoader;
import app.tasks.HomeSectionLoader;
import app.tasks.HomeSectionTask;
import app.tasks.MagazineRelatedLoader;
import app.tasks.PopularCategoriesTask;
import app.tasks.PopularKeywordsTask;
import app.tasks.RecommendedReadsTask;
import app.tasks.TrendingClipsTask;

import storage.DatabaseHelper;
import app.adapters.HomeSectionAdapter;

/**
 * Implements the listener interface of each of the nine tasks it starts, so every task reports
 * back here and the fragment decides which load comes next.
 */
public class HomeFragmentNew extends Fragment implements HomeSectionTask.HomeSectionListener, PopularCategoriesTask.HomeSectionListener, PopularKeywordsTask.KeywordsCallback, ArticlesForYouLoader.SectionsListener, MagazineRelatedLoader.RelatedCallback, RecommendedReadsTask.SectionsCallback, HomeSectionLoader.HomeSectionListener, CollectionsLoader.CollectionsCallback, TrendingClipsTask.TrendingClipsCallback {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView menuIcon;
    private ImageView userIcon;
    private EvrorexTextViewDaysOne evrorexTitle;
    private TextView searchView, goldText;
    private LinearLayout searchParent, goldLayout;
    private ImageView searchIcon, filterIcon;

    private CollapsingToolbarLayout collapsingToolbar;
    private HomeSectionAdapter sectionAdapter;

    /**
     * Created lazily by ensureUserDetails, updateUserIcon or onSectionsReady2, whichever runs
     * first; most methods dereference it without a null check.
     */
    private DatabaseHelper dbHelper;
    /**
     * Set only when the host activity is a HomeActivity; every use is null-checked, so under any
     * other host the menu, search and scroll hooks do nothing.
     */
    private GoldLoadCallback mainListener;
    private FrameLayout goldFrame;

    private ArrayList favorites = new ArrayList();

    private ArrayList recentlyVisited = new ArrayList();
    /**
     * Reloaded from the database by ensureUserDetails, updateUserIcon and onSectionsReady2;
     * supplies the store id, age rating and uuid passed to every task and query.
     */
    private UserDetails userDetails;
    /**
     * Holds the stored store_language value with an empty-string prefix, so it is never null; the
     * literal mag_lang='All', "All" or empty means no language filter, and otherwise a magazine
     * passes when its language code appears anywhere inside this string.
     */
    private String languageFilter;
    /**
     * 1-based index into tempSelectedIds that picks the next category section;
     * onOtherSectionLoaded advances it and loadSection reads it.
     */
    private int sectionPage = 1;
    /**
     * Read once in onCreateView from mag_orderid and passed to ArticlesForYouLoader.
     */
    private String orderId = "";
    /**
     * Re-read from the mag_temp_selected preference before each use, so a change to that
     * preference takes effect on the next loadSection call.
     */
    private String[] tempSelectedIds;

    /**
     * Builds the My Favorites items: for each favourite purchase matching the user's age rating
     * and languageFilter it creates a MagData from the purchase and the first stored magazine row.
     * isRefresh does not change the result, and every call runs fresh database queries.
     */
    private ArrayList getFavorites(boolean isRefresh) {
        ArrayList objMagListItem = new ArrayList();
        String ageRating = userDetails.getAgeRating();
        // The database does the age and language filtering here, unlike getContinueReading2 and
        // getRecentlyVisited, which filter in Java.
        ArrayList objLPs = dbHelper.getFavouritePurchases(ageRating, languageFilter);

        ArrayList tempList = new ArrayList();
        for (int j = 0; j < objLPs.size(); j++) {

            MagData mdData = new MagData();
            ArrayList objMagInfo = dbHelper.getMagazineData((((Purchases) objLPs.get(j)).getMagId()));

            mdData.setImgPath(((Purchases) objLPs.get(j)).getImagePath());

            mdData.setObjectID(((Purchases) objLPs.get(j)).getMagId());
            // A purchase with no stored magazine row is treated as non-gold ("0") so that
            // isEligible can still decide on it.
            if (objMagInfo.size() > 0)
                mdData.setIsGold(((GetMagazineData) objMagInfo.get(0)).getMag_gold());
            else
                mdData.setIsGold("0");

            // A null name is stored as empty so the adapter never receives null for a title.
            if (((Purchases) objLPs.get(j)).getMagName() == null) {
                mdData.setMagName("");
            } else {
                mdData.setMagName(((Purchases) objLPs.get(j)).getMagName());
            }
            // Defaults to "1" when unset; together with each item's gold flag it decides through
            // CommonUtils.isEligible whether an item is shown.
            String showMagazines = PrefsManager.getInstance(getContext()).getStringWithDefault("showMagazines", "1");

            // An item is kept only with a non-empty magazine id and when it is eligible under the
            // showMagazines setting.
            if (!mdData.getObjectID().isEmpty()) {
                if (CommonUtils.isEligible(showMagazines, mdData.getIsGold())) {
                    tempList.add(mdData);
                }
            }
        }
        return tempList;
    }

    /**
     * Keeps the context for later task construction; the context field stays null until attach,
     * which is why the callbacks that start loaders check it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The navigation listener is set only when the host implements HomeNavigationListener;
        // otherwise the account, filter and gold clicks do nothing.
        if (context instanceof HomeNavigationListener) {
            navigationListener = (HomeNavigationListener) context;
        }
    }

    /**
     * Declares an options menu so the toolbar installed by setupToolbar can take menu items from
     * the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }


    /**
     * Inflates the layout, wires the toolbar buttons and the app-bar behaviour, loads user details
     * and preferences, then starts the first load. The order matters: userDetails must exist
     * before TrendingClipsTask, updateFilterIcon and the offset listener use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.homefragmet_new, container, false);
        recyclerView = rootView.findViewById(R.id.homepage_recyclerview);
        Log.v("HomeFragmentNew","Calling-----");
        // one span per row
        CustomLinearLayoutManager llm = new CustomLinearLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(llm);
        evrorexTitle = (EvrorexTextViewDaysOne) rootView.findViewById(R.id.magz_title);
        searchView = (TextView) rootView.findViewById(R.id.magazine_searchView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        menuIcon = (ImageView) rootView.findViewById(R.id.img_open_menu);
        searchParent = rootView.findViewById(R.id.searchParent);
        userIcon = rootView.findViewById(R.id.img_open_login);
        searchIcon = rootView.findViewById(R.id.img_open_search);
        filterIcon = rootView.findViewById(R.id.img_open_filter);
        goldText = rootView.findViewById(R.id.txt_open_gold);
        // When the referral flag is set, the gold button text is replaced with the try_mag_gold
        // string.
        if (CommonUtils.isReferralFlagSet(context)) {
            goldText.setText(getResources().getString(R.string.try_mag_gold));
        }
        // Records one page-visit event each time the view is created, not each time the fragment
        // resumes.
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("Page", "Home Page");
        eventValue.put("OS", "Android");
        CommonUtils.trackPageVisit(context, eventValue);
        setupToolbar(rootView);

        // The cast to GoldLoadCallback runs only when the host is a HomeActivity, which is
        // expected to implement that interface.
        if (getActivity() instanceof HomeActivity) {
            mainListener = (GoldLoadCallback) getActivity();
        }

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> eventValue = new HashMap<>();
                eventValue.put("OS", "Android");
                eventValue.put("Action", "HP - Hamburger");
                eventValue.put("Page", "Home Page");
                eventValue.put("Type", "Hamburger Page");
                CommonUtils.trackAppClick(context, eventValue);

                if (mainListener != null) {
                    mainListener.onLoadStarted();
                }
            }
        });

        searchParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled on tap so repeated taps cannot start several transitions; onResume
                // enables it again when the user comes back.
                searchParent.setEnabled(false);
                if (mainListener != null) {

                    // The searchView text is shared under the transition name search_hint_txt, so
                    // the target screen needs a view with the same name for the animation to
                    // match.
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(getActivity(), searchView, "search_hint_txt");

                    mainListener.onResult2(options);
                }
            }
        });
        // The compact search icon opens search with null options, which means no shared-element
        // transition.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainListener != null) {
                    mainListener.onResult2(null);
                }
            }
        });

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationListener != null) {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Type", "My Account Page");
                    eventValue.put("Action", "HP - User Icon");
                    eventValue.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getActivity(), eventValue);
                    navigationListener.openAccount();
                }
            }
        });

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationListener != null) {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Type", "Filter Page");
                    eventValue.put("Action", "HP - Filter");
                    eventValue.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getActivity(), eventValue);
                    navigationListener.openFilter();
                }
            }
        });

        // Hidden on creation; this fragment never shows it again.
        goldFrame = rootView.findViewById(R.id.goldFrame);
        goldFrame.setVisibility(View.GONE);
        goldLayout = rootView.findViewById(R.id.layout_open_gold);
        goldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationListener != null) {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("OS", "Android");
                    eventValue.put("Type", "Gold Subscription Page");
                    eventValue.put("Action", "HP - Try GOLD for Free");
                    eventValue.put("Page", "Home Page");
                    CommonUtils.trackAppClick(getActivity(), eventValue);
                    navigationListener.openGoldSubscription();
                }
            }
        });

        AppBarLayout appBar = rootView.findViewById(R.id.app_bar);
        // AppBarLayout reports offset 0 when fully expanded and a negative value while collapsing.
        // The listener keeps no state between calls; lastOffset and wasCollapsed are not read.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int lastOffset = -1;
            boolean wasCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Expanded: the full search bar shows and the compact icon hides.
                if (offset == 0) {
                    searchParent.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                } else {
                    searchParent.setVisibility(View.GONE);
                    // Collapsed: the compact icon appears only for subscription type "1" or "2"
                    // holders; for other users it is not changed here, so it keeps whatever
                    // visibility it last had.
                    if (dbHelper.hasSubscription(userDetails.getUuID(), "1") || dbHelper.hasSubscription(userDetails.getUuID(), "2"))
                        searchIcon.setVisibility(View.VISIBLE);
                }
            }
        });


        // Must run before anything below that reads userDetails or dbHelper.
        ensureUserDetails();
        // Falls back to mag_lang='All' when no language was stored, which the filters treat as no
        // language restriction.
        languageFilter = "" + PrefsManager.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'");
        orderId = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid");

        // The adapter starts with a single type-14 section; every later batch goes through
        // addSectionsBeforeFooter or a replace method on this adapter.
        HomeSection section = new HomeSection("", "", 14, null, false);
        ArrayList sections = new ArrayList();
        sections.add(section);
        sectionAdapter = new HomeSectionAdapter(context, sections);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(sectionAdapter);
        // First link of the load chain; its result arrives in onClipsLoaded, which starts the next
        // task.
        TrendingClipsTask trendingClipsJob = new TrendingClipsTask();
        trendingClipsJob.setup(this, getActivity(), userDetails);
        trendingClipsJob.executeTask(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Both icon updates need the user details loaded above; updateUserIcon reloads them again
        // from the database.
        updateFilterIcon();
        updateUserIcon(context);
        // Scroll direction is forwarded to the activity: hiding maps to onLoadFailed and showing
        // to onLoadFinished.
        recyclerView.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (mainListener != null) {
                    mainListener.onLoadFailed();
                }
            }

            @Override
            public void onShow() {
                if (mainListener != null) {
                    mainListener.onLoadFinished();
                }
            }
        });
        return rootView;
    }

    /**
     * Re-enables the search bar that was disabled when it was tapped.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchParent.setEnabled(true);
    }

    /**
     * Clears the title before installing the toolbar so the action bar shows no default title over
     * the custom header; requires an AppCompatActivity host or the cast throws.
     */
    public void setupToolbar(View rootView) {

        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * Asks the adapter to refresh the section at the given position; does nothing before
     * onCreateView has built the adapter.
     */
    public void notifySectionChanged(int sectionIndex) {
        if (sectionAdapter != null) {
            sectionAdapter.refreshItemAt(sectionIndex);
        }
    }

    /**
     * Shows the filled filter icon whenever any filter is active. Example: filteredMagazines "2"
     * gives filled at once; otherwise a language of "All" (in either stored form) with an age
     * rating of null or "8" gives the plain icon, and any other language or rating gives filled.
     */
    public void updateFilterIcon() {
        if (PrefsManager.getInstance(getActivity()).getStringOrEmpty("filteredMagazines").equals("2")) {
            filterIcon.setImageResource(R.drawable.filter_new_filled);
        } else {
            if (PrefsManager.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'").equals("mag_lang='All'") || PrefsManager.getInstance(getActivity()).getStringWithDefault("store_language", "mag_lang='All'").equals("All")) {
                if ((userDetails.getAgeRating() == null) || userDetails.getAgeRating().equals("8"))
                    filterIcon.setImageResource(R.drawable.filter_new);
                else
                    filterIcon.setImageResource(R.drawable.filter_new_filled);
            } else {
                filterIcon.setImageResource(R.drawable.filter_new_filled);
            }
        }
    }


    /**
     * Callback for TrendingClipsTask. It appends the three device-local rows to the returned list,
     * pushes them all to the adapter, then starts the HomeSectionTask for the "BS" list titled
     * POPULAR ON EVROREX. A null list stops the chain here.
     */
    @Override
    public void onClipsLoaded(ArrayList sectionList) {
        if (sectionList != null) {
            ArrayList contiuneReadingList = getContinueReading2();
            if (contiuneReadingList.size() > 0)
                sectionList.add(new HomeSection("Continue Reading", "Magazines you haven't finished", 12, contiuneReadingList, true));
            else
                sectionList.add(new HomeSection("Continue Reading", "", 8, contiuneReadingList, true));

            // getFavorites is called again to build the section, so the size check and the shown
            // list come from separate database queries; the same holds for getRecentlyVisited
            // below.
            if (getFavorites(false).size() > 0)
                sectionList.add(new HomeSection("My Favorites", "", 1, getFavorites(false), true));
            else
                sectionList.add(new HomeSection("My Favorites", "", 8, getFavorites(false), true));

            if (getRecentlyVisited().size() > 0)
                sectionList.add(new HomeSection("Recently Visited", "", 12, getRecentlyVisited(), false));
            else
                sectionList.add(new HomeSection("Recently Visited", "", 8, getRecentlyVisited(), false));

            // refreshAll follows the insert so that rows already on screen rebind along with the
            // new ones.
            sectionAdapter.addSectionsBeforeFooter(sectionList);
            sectionAdapter.refreshAll();
            String showMagazines = PrefsManager.getInstance(getContext()).getStringWithDefault("showMagazines", "1");

            // The title given here is what onOtherSectionLoaded compares against to decide whether
            // to advance sectionPage.
            HomeSectionTask popularTask = new HomeSectionTask(userDetails.getStoreID(), userDetails.getAgeRating(), languageFilter, "BS", this, "POPULAR ON EVROREX", showMagazines, context);
            popularTask.executeTask(BackgroundTask.executor, new String[0]);
        }
    }

    /**
     * Adds the banner sections, then hands off to ArticlesForYouLoader with this fragment as its
     * listener.
     */
    @Override
    public void onHomeSectionsLoaded(ArrayList bannerList) {
        if (sectionAdapter != null) {
            sectionAdapter.addSectionsBeforeFooter(bannerList);
        }
        if (context != null) {
            new ArticlesForYouLoader(this, userDetails.getStoreID(), userDetails.getAgeRating(), orderId, context);
        }
    }


    /**
     * Adds the given sections, works out a store id and starts CollectionsLoader, whose result
     * arrives in onCollections.
     */
    @Override
    public void onSectionsReady2(ArrayList collectionList) {
        if (sectionAdapter != null) {
            sectionAdapter.addSectionsBeforeFooter(collectionList);
        }

        // Store id "4" is used whenever no usable store id is found on the user.
        String StoreID = "4";

        // Opens the database and reloads user details here when no helper exists yet, so this
        // callback can run even if ensureUserDetails has not.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            dbHelper.open();
            userDetails = dbHelper.getUserDetails();
            if (userDetails != null && userDetails.getStoreID() != null) {
                StoreID = userDetails.getStoreID();
            } else {
                StoreID = "4";
            }
        } else {
            if (userDetails != null && userDetails.getStoreID() != null && !userDetails.getStoreID().isEmpty()) {
                StoreID = userDetails.getStoreID();
            } else {
                StoreID = "4";
            }
        }

        // Its result comes back through onCollections, which continues with the new-arrivals task.
        CollectionsLoader collectionsLoader = new CollectionsLoader(this, StoreID, context);
        collectionsLoader.executeTask(BackgroundTask.executor, new Void[0]);

    }


    /**
     * Adds the sections and then starts PopularKeywordsTask, whose result arrives in
     * onKeywordsLoaded.
     */
    @Override
    public void onSectionsLoaded(ArrayList sectionList) {

        if (sectionAdapter != null) {
            sectionAdapter.addSectionsBeforeFooter(sectionList);
        }
        PopularKeywordsTask keywordsJob = new PopularKeywordsTask(this, userDetails.getStoreID(), context);
        keywordsJob.executeOnExecutor(BackgroundTask.executor, new String[0]);
    }

    /**
     * Rebuilds only the Recently Visited row from preferences and replaces it in place, so the
     * rest of the page is not reloaded.
     */
    public void loadRecentlyVisited() {
        ArrayList sections = new ArrayList();
        if (getRecentlyVisited().size() > 0)
            sections.add(new HomeSection("Recently Visited", "", 12, getRecentlyVisited(), false));
        else
            sections.add(new HomeSection("Recently Visited", "", 8, getRecentlyVisited(), false));
        if (sectionAdapter != null) sectionAdapter.replaceRecentlyVisited(sections);
    }

    /**
     * Adds the interests row and removes the adapter footer, and starts no further task, so it is
     * the last step of the load chain.
     */
    public void loadInterests() {
        ArrayList sections = new ArrayList();

        ArrayList objNewListItem = new ArrayList();

        ArrayList tempList = dbHelper.getCategories("1");
        // String.split on an empty preference returns one empty element, so a missing mag_orderid
        // counts as one selected id here.
        String[] selectedIds = PrefsManager.getInstance(context).getStringOrEmpty("mag_orderid").split(",");

        for (int k = 0; k < tempList.size(); k++) {
        }
        // Example: with 5 categories and "2,4,6,8,9" stored, the counts match and the label is
        // "Edit my interests"; with "2,4" it is "Add more interests".
        String type = (selectedIds.length == tempList.size()) ? "Edit my interests" : "Add more interests";
        sections.add(new HomeSection(type, "", 5, sections, true));
        sectionAdapter.addSectionsBeforeFooter(sections);
        sectionAdapter.removeFooter();
    }

    /**
     * Adds a COLLECTIONS section when the loader returns a list, then always starts the NA (NEW
     * ARRIVALS) HomeSectionTask, even when the list is null.
     */
    @Override
    public void onCollections(ArrayList collectionList) {
        if (collectionList != null) {
            ArrayList sections = new ArrayList();

            // An empty collection list still adds a type-8 section; every builder here falls back
            // to type 8 when its list is empty.
            if (collectionList.size() > 0)
                sections.add(new HomeSection("COLLECTIONS", "", 7, collectionList, false));
            else
                sections.add(new HomeSection("COLLECTIONS", "", 8, collectionList, false));
            if (sectionAdapter != null) sectionAdapter.addSectionsBeforeFooter(sections);
        }

        String showMagazines = PrefsManager.getInstance(getContext()).getStringWithDefault("showMagazines", "1");
        HomeSectionTask newArrivalsTask = new HomeSectionTask(userDetails.getStoreID(), userDetails.getAgeRating(), languageFilter, "NA", this, "NEW ARRIVALS", showMagazines, context);
        newArrivalsTask.executeTask(BackgroundTask.executor, new String[0]);
    }

    /**
     * Adds the new arrivals, then builds up to two BECAUSE YOU READ rows from magazines on the
     * device and starts one MagazineRelatedLoader for each. Finally it chooses
     * RecommendedReadsTask for a signed-in subscriber or PopularKeywordsTask otherwise.
     */
    @Override
    public void onNewArrivalsLoaded(ArrayList sectionList) {

        if (sectionAdapter != null) {
            sectionAdapter.addSectionsBeforeFooter(sectionList);
        }
        // The related-titles request uses type "1" for holders of subscription "1" and "2" for
        // everyone else.
        String type = "2";
        if (dbHelper.hasSubscription(userDetails.getUuID(), "1")) {
            type = "1";
        }
        System.out.println("@@@ age homeGragmentNew" + userDetails.getAgeRating());
        ArrayList objOnMyDevice = new ArrayList();
        String homeSectionName = "BECAUSE YOU READ ";

        objOnMyDevice = dbHelper.getOnMyDeviceList("1", userDetails.getAgeRating());

        int listSize = objOnMyDevice.size();
        // Caps the rows at two. Example: five magazines on the device give two rows, one gives one
        // row.
        int listSizeloop = listSize > 2 ? 2 : listSize;
        if (objOnMyDevice.size() > 0) {
            for (int k = 0; k < listSizeloop; k++) {
                ArrayList occerList = new ArrayList();
                ArrayList myActivities = new ArrayList();
                occerList.add(new HomeSection(homeSectionName + ((OnMyDevice) objOnMyDevice.get(k)).getMn(), "", 8, myActivities, false));
                // Placeholders are added with addSections, not addSectionsBeforeFooter, and each
                // carries the title "BECAUSE YOU READ " plus the magazine name, the same string
                // onRelatedLoaded builds when hits come back.
                sectionAdapter.addSections(occerList);

                // The magazine name is passed as the lead title and comes back unchanged in
                // onRelatedLoaded.
                new MagazineRelatedLoader(context, this, ((OnMyDevice)
                        objOnMyDevice.get(k)).getMid(), type, userDetails.getStoreID(), userDetails.getAgeRating(), ((OnMyDevice)  objOnMyDevice.get(k)).getMn());
            }

            // Refreshes the cached category ids; loadSection reads the preference again anyway.
            tempSelectedIds = PrefsManager.getInstance(getActivity()).getStringOrEmpty("mag_temp_selected").split(",");
            ArrayList subscriptions = new ArrayList();
            subscriptions = dbHelper.getSubscriptionPurchases();

            // Recommended reads need a user id other than "0" and at least one subscription
            // purchase; every other case goes to popular keywords.
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("0") && subscriptions != null && subscriptions.size() > 0) {
                new RecommendedReadsTask(this, userDetails.getStoreID(), userDetails.getUuID(), context);
            } else {
                PopularKeywordsTask keywordsJob = new PopularKeywordsTask(this, userDetails.getStoreID(), context);
                keywordsJob.executeOnExecutor(BackgroundTask.executor, new String[0]);
            }

        } else {
            // With nothing on the device, two untitled type-8 placeholders keep the section layout
            // the same as the populated case.
            for (int k = 0; k < 2; k++) {
                ArrayList occerList = new ArrayList();
                ArrayList myActivities = new ArrayList();
                occerList.add(new HomeSection(homeSectionName, "", 8, myActivities, false));
                sectionAdapter.addSectionsBeforeFooter(occerList);
            }
            tempSelectedIds = PrefsManager.getInstance(getActivity()).getStringOrEmpty("mag_temp_selected").split(",");
            ArrayList subscriptions = new ArrayList();
            subscriptions = dbHelper.getSubscriptionPurchases();

            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equalsIgnoreCase("0") && subscriptions != null && subscriptions.size() > 0) {
                new RecommendedReadsTask(this, userDetails.getStoreID(), userDetails.getUuID(), context);
            } else {
                PopularKeywordsTask keywordsJob = new PopularKeywordsTask(this, userDetails.getStoreID(), context);
                keywordsJob.executeOnExecutor(BackgroundTask.executor, new String[0]);
            }
        }
    }

    /**
     * Adds a Popular Topics section only when keywords came back, and in every case moves on to
     * the category sections at the current sectionPage.
     */
    @Override
    public void onKeywordsLoaded(List keywordsList) {
        ArrayList keywordSet = new ArrayList();
        if (keywordsList != null && keywordsList.size() > 0) {
            keywordSet.add(new HomeSection("Popular Topics", "", 6, (ArrayList) keywordsList, true));
            sectionAdapter.addSectionsBeforeFooter(keywordSet);
        }
        loadSection(sectionPage);
    }

    /**
     * Handles a finished HomeSectionTask. A non-empty batch is added and the next category is
     * requested; an empty or null batch jumps straight to loadInterests and skips any remaining
     * categories.
     */
    @Override
    public void onOtherSectionLoaded(ArrayList sectionList) {
        if (sectionList != null && sectionList.size() > 0) {
            if (sectionAdapter != null) {
                sectionAdapter.addSectionsBeforeFooter(sectionList);
            }
            // The popular batch does not count as a category page. Example: after POPULAR ON
            // EVROREX sectionPage stays 1, so the first selected category loads next; after that
            // category it becomes 2.
            if (!((HomeSection) sectionList.get(0)).getTitle().equals("POPULAR ON EVROREX"))
                sectionPage++;
            loadSection(sectionPage);
        } else {
            loadInterests();
        }

    }


    /**
     * Loads the category at the 1-based position section from mag_temp_selected, or shows the
     * interests row once every category has been requested.
     */
    public void loadSection(int section) {
        String selectedPref = PrefsManager.getInstance(getActivity()).getStringOrEmpty("mag_temp_selected");
        // The empty case is handled explicitly, because splitting an empty string would yield one
        // empty id.
        tempSelectedIds = selectedPref.isEmpty() ? new String[0] : selectedPref.split(",");
        // Example with "3,7": section 1 loads id "3", 2 loads "7", 3 calls loadInterests and 4 or
        // more does nothing.
        if (section <= tempSelectedIds.length) {
            String showMagazines = PrefsManager.getInstance(getContext()).getStringWithDefault("showMagazines", "1");
            HomeSectionTask popularTask = new HomeSectionTask(userDetails.getStoreID(), userDetails.getAgeRating(), languageFilter, tempSelectedIds[section - 1], this, dbHelper.getCategoryName(tempSelectedIds[section - 1]), showMagazines, context);
            popularTask.executeTask(BackgroundTask.executor, new String[0]);

        } else if (section == tempSelectedIds.length + 1) {
            // Exactly one past the last category ends the chain with the interests row; larger
            // values fall through without loading anything.
            loadInterests();
        }
    }

    /**
     * Adds the returned sections and refreshes the list, then always builds the bookmarks row and
     * starts PopularCategoriesTask through loadBookmarks(true).
     */
    @Override
    public void onSectionsReady(ArrayList sectionList) {
        if (sectionList != null) {
            sectionAdapter.addSectionsBeforeFooter(sectionList);
            sectionAdapter.refreshAll();
        }
        loadBookmarks(true);
    }

    /**
     * Adds the popular sections and then starts HomeSectionLoader, whose banners arrive in
     * onHomeSectionsLoaded; a null list ends the chain here.
     */
    @Override
    public void onPopularLoaded(ArrayList sectionList) {
        if (sectionList != null) {
            if (sectionAdapter != null) {
                sectionAdapter.addSectionsBeforeFooter(sectionList);
            }
            if (context != null) {
                new HomeSectionLoader(this, context);
            }
        }
    }

    /**
     * Rebuilds only the Continue Reading row and swaps it in through replaceContinueReading, so
     * reading progress can update without reloading the page.
     */
    public void refreshContinueReading() {
        ArrayList sections = new ArrayList();
        ArrayList contiuneReadingList = getContinueReading2();
        if (contiuneReadingList.size() > 0)
            sections.add(new HomeSection("Continue Reading", "Magazines you haven't finished", 12, contiuneReadingList, true));
        else
            sections.add(new HomeSection("Continue Reading", "", 8, contiuneReadingList, true));
        if (sectionAdapter != null) sectionAdapter.replaceContinueReading(sections);
    }

    /**
     * Rebuilds the My Favorites row from the database and replaces it in place; like
     * onClipsLoaded, it queries twice.
     */
    public void refreshFavorites() {
        ArrayList sections = new ArrayList();
        if (getFavorites(true).size() > 0)
            sections.add(new HomeSection("My Favorites", "", 1, getFavorites(true), true));
        else
            sections.add(new HomeSection("My Favorites", "", 8, getFavorites(true), true));
        if (sectionAdapter != null) sectionAdapter.replaceMyFavorites(sections);
    }

    /**
     * Opens the database if needed, reloads userDetails, and styles the user icon and gold button
     * by subscription: type "1" or "2" hides the gold button and tints the icon, and no
     * subscription shows the button.
     */
    public void updateUserIcon(Context mContext) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(mContext);
            dbHelper.open();
        }
        userDetails = dbHelper.getUserDetails();

        // Type "1" is checked first, so a user holding both subscriptions gets the type-"1"
        // styling.
        if (dbHelper.hasSubscription(userDetails.getUuID(), "1")) {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(-4096, PorterDuff.Mode.MULTIPLY);
            goldLayout.setVisibility(View.GONE);
        } else if (dbHelper.hasSubscription(userDetails.getUuID(), "2")) {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            userIcon.setColorFilter(getResources().getColor(R.color.magazineColor), PorterDuff.Mode.MULTIPLY);
            goldLayout.setVisibility(View.GONE);
        } else {
            goldLayout.setVisibility(View.VISIBLE);
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
            // -1 is opaque white as a colour int, so a MULTIPLY filter with it leaves the icon's
            // own colours unchanged.
            userIcon.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Reads the first entry of the list to choose between the titled type-9 row and the bare
     * type-8 row, then hands the list to replaceSectionByTitle.
     */
    public void addBecauseYouRead(ArrayList becauseYouRead, String leadTitle) {
        if (((HomeSection) becauseYouRead.get(0)).getSectionDataArrayList() != null && ((HomeSection) becauseYouRead.get(0)).getSectionDataArrayList().size() > 0)
            becauseYouRead.add(new HomeSection("BECAUSE YOU READ " + leadTitle, "", 9, becauseYouRead, false));
        else
            becauseYouRead.add(new HomeSection("BECAUSE YOU READ ", "", 8, becauseYouRead, false));
        if (sectionAdapter != null) sectionAdapter.replaceSectionByTitle(becauseYouRead);
    }

    /**
     * Replaces a section already on the page through replaceTitledSection instead of inserting a
     * new one; loadBookmarks uses it to refresh an existing bookmarks row.
     */
    public void showSections(ArrayList sections) {
        if (sectionAdapter != null) {
            sectionAdapter.replaceTitledSection(sections);
        }
    }

    /**
     * Callback for each MagazineRelatedLoader started in onNewArrivalsLoaded. A null response
     * leaves the placeholder row as it is.
     */
    @Override
    public void onRelatedLoaded(MagDataResponse response, String leadTitle) {

        if (response != null) {
            ArrayList becauseYouReadList = new ArrayList();
            // With hits the title becomes "BECAUSE YOU READ " plus the lead title; with no hits
            // only the bare prefix is used and the type is 8.
            if (response.getHits() != null && response.getHits().size() > 0)
                becauseYouReadList.add(new HomeSection("BECAUSE YOU READ " + leadTitle, "", 9, (ArrayList) response.getHits(), false));
            else
                becauseYouReadList.add(new HomeSection("BECAUSE YOU READ ", "", 8, (ArrayList) response.getHits(), false));
            addBecauseYouRead(becauseYouReadList, leadTitle);
        }
    }

    /**
     * Replaces a section through replaceSectionBySubTitle; sectionId is not read.
     */
    public void addSectionItems(ArrayList itemsList, String sectionId) {
        if (sectionAdapter != null) {
            sectionAdapter.replaceSectionBySubTitle(itemsList);
        }
    }

    /**
     * Lists the user's bookmarks whose two spread pages are both on disk, then either inserts them
     * as a new section (isAddToSection true) or replaces the existing one. Only the inserting call
     * goes on to start PopularCategoriesTask.
     */
    public void loadBookmarks(boolean isAddToSection) {
        ArrayList mBookmarks = new ArrayList();
        ArrayList objBookmarks = dbHelper.getBookmarks(userDetails.getUuID(), "1", "", userDetails.getAgeRating());

        ArrayList doneList = new ArrayList();

        // a bookmark is listed only when both pages of its spread are on disk
        for (Bookmarks bms : (ArrayList<Bookmarks>) objBookmarks) {
            // The page field is read up to the first "-", trimmed and parsed; a non-numeric
            // leading part makes Integer.parseInt throw NumberFormatException out of this method.
            String bimg = bms.getPi();

            String[] cnt = bimg.split("-");
            cnt[0] = cnt[0].trim();
            String fimgname;
            String simgname;
            // Maps the page number to the spread's two page files. Example: "6-7" gives 6, even,
            // so pages 5 and 6; "7" is odd and gives pages 5 and 6 as well.
            if (Integer.parseInt(cnt[0]) % 2 == 0) {
                fimgname = Integer.toString(Integer.parseInt(cnt[0]) - 1);
                simgname = Integer.toString(Integer.parseInt(cnt[0]));
            } else {
                fimgname = Integer.toString(Integer.parseInt(cnt[0]) - 2);
                simgname = Integer.toString(Integer.parseInt(cnt[0]) - 1);
            }

            String finalLoadPath = "";
            String secondLoadPath = "";

            // Page files live under storagePath/mid/mid/issueId/ with the name suffix _1.
            finalLoadPath = EvrorexApp.storagePath + "/" + bms.getMid() + "/" + bms.getMid() + "/" + bms.getIss_id() + "/" + fimgname + "_1";
            secondLoadPath = EvrorexApp.storagePath + "/" + bms.getMid() + "/" + bms.getMid() + "/" + bms.getIss_id() + "/" + simgname + "_1";

            File pagePath = new File(finalLoadPath);
            File secondPagePath = new File(secondLoadPath);

            // A bookmark whose page files are missing, for example an issue that was removed, is
            // left out of the row.
            if (pagePath.exists() && secondPagePath.exists()) {
                doneList.add(bms);
            }

        }
        HomeSection mData;
        // Only a non-empty list gets type 13 and the true flag; an empty list gets type 8 and
        // false.
        if (doneList.size() > 0) {
            mData = new HomeSection("MY BOOKMARKS", "", 13, doneList, true);
        } else {
            mData = new HomeSection("MY BOOKMARKS", "", 8, doneList, false);
        }

        ArrayList sections = new ArrayList();
        sections.add(mData);
        // Inserting needs both the flag and an adapter; in every other case the row replaces an
        // existing one through showSections.
        if (sectionAdapter != null && isAddToSection) {
            sectionAdapter.addSectionsBeforeFooter(sections);
        } else {
            showSections(sections);
        }
        // Continues the chain only on the inserting path, so refreshing the bookmarks later does
        // not restart category loading.
        if (isAddToSection) {
            PopularCategoriesTask task = new PopularCategoriesTask(this, dbHelper);
            task.executeOnExecutor(BackgroundTask.executor, new String[0]);
        }
    }

    /**
     * Implemented by the host activity to open the gold subscription, filter and account screens;
     * onAttach picks it up from the context.
     */
    public interface HomeNavigationListener {
        void openGoldSubscription();

        void openFilter();

        void openAccount();
    }

    /**
     * Set in onAttach; null when the host does not implement the interface.
     */
    private HomeNavigationListener navigationListener;

    /**
     * A GridLayoutManager used with one span, which lays items out as a single column.
     */
    public class CustomLinearLayoutManager extends GridLayoutManager {

        public CustomLinearLayoutManager(Context context, int i) {
            super(context, i);
        }

        /**
         * Catches IndexOutOfBoundsException thrown during layout, such as when the data changes
         * mid-pass, and only logs it, so that layout pass is skipped and the app does not crash.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Does nothing when both helper and user are already set. Otherwise it creates the helper from
     * the activity if needed, opens its database if closed, and reloads the user.
     */
    public void ensureUserDetails() {
        if (userDetails == null || dbHelper == null) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(getActivity());
            }
            // Checking isOpen avoids opening a second time a helper that another method has
            // already opened.
            if (!dbHelper.getDatabase().isOpen()) {
                dbHelper.open();
            }
            userDetails = dbHelper.getUserDetails();

        }

    }

    /**
     * Builds the Continue Reading items from the reading history for type "1" at the user's age
     * rating, keeping only magazines that have a stored row, fall within the age limit and pass
     * the showMagazines gold rule, then applying the language filter.
     */
    public ArrayList getContinueReading2() {
        System.out.println("@@@ getContinueReading() ");

        ArrayList objOnMyDevice = new ArrayList();
        ArrayList newContiune_List = new ArrayList();

        // Guards against being called before onCreateView, for example by refreshContinueReading.
        if (userDetails == null || dbHelper == null)
            ensureUserDetails();

        // The history is sorted by the natural ordering of its elements; an empty list is left as
        // it is.
        objOnMyDevice = dbHelper.getReadingHistory("1", userDetails.getAgeRating());
        if (objOnMyDevice.size() > 0) {
            Collections.sort(objOnMyDevice);
        }
        ArrayList finalList = new ArrayList();
        for (int j = 0; j < objOnMyDevice.size(); j++) {

            MagData mdData = new MagData();
            mdData.setMagName(((OnMyDevice) objOnMyDevice.get(j)).getMn());
            mdData.setImgPath(((OnMyDevice) objOnMyDevice.get(j)).getIssueImage());
            mdData.setObjectID(((OnMyDevice) objOnMyDevice.get(j)).getMid());
            mdData.setIssueId(((OnMyDevice) objOnMyDevice.get(j)).getEid());
            ArrayList objMagInfo = dbHelper.getMagazineData(((OnMyDevice) objOnMyDevice.get(j)).getMid());
            String showMagazines = PrefsManager.getInstance(getContext()).getStringWithDefault("showMagazines", "1");

            // All three checks must pass. A magazine with no stored row is dropped, because the
            // age and gold checks need that row.
            if (objMagInfo.size() > 0 && CommonUtils.isWithinLimit(userDetails.getAgeRating(), ((GetMagazineData) objMagInfo.get(0)).getAge_rate()) && CommonUtils.isEligible(showMagazines, ((GetMagazineData) objMagInfo.get(0)).getMag_gold())) {

                mdData.setIsGold(((GetMagazineData) objMagInfo.get(0)).getMag_gold());
                // With no language filter the item is kept only if it has a magazine id; with a
                // specific filter it is kept when its language code is a substring of
                // languageFilter, for example "en" inside mag_lang='en'.
                if (languageFilter != null && (languageFilter.isEmpty() || languageFilter.equalsIgnoreCase("All") || languageFilter.equalsIgnoreCase("mag_lang='All'")) && !((OnMyDevice) objOnMyDevice.get(j)).getMid().isEmpty()) {
                    finalList.add(mdData);
                } else if (languageFilter != null && !languageFilter.isEmpty()) {
                    if (((GetMagazineData) objMagInfo.get(0)).getLangCode() != null && languageFilter.contains(((GetMagazineData) objMagInfo.get(0)).getLangCode())) {
                        finalList.add(mdData);
                    }
                } else {
                    finalList.add(mdData);
                }

            }
        }
        return finalList;
    }

    /**
     * Builds the Recently Visited items from the JSON history in preferences, keeping entries
     * whose magazine has a stored row within the age limit and that pass the language filter and
     * the gold rule.
     */
    public ArrayList getRecentlyVisited() {
        Gson gson = new Gson();
        List recentlyViewdList = new ArrayList();
        // A null or empty string leaves the list empty, so the row falls back to its empty type-8
        // section.
        String json = PrefsManager.getInstance(getContext()).getRecentlyViewedHistory();
        if ((json != null) && (!json.equalsIgnoreCase(""))) {
            // The anonymous TypeToken subclass keeps the generic List<SearchedHistory> type, so
            // Gson builds SearchedHistory objects and not plain maps.
            Type type = new TypeToken<List<SearchedHistory>>() {
            }.getType();
            recentlyViewdList = gson.fromJson(json, type);
        }

        ArrayList offerList = new ArrayList();
        String showMagazines = PrefsManager.getInstance(getContext()).getStringWithDefault("showMagazines", "1");

        MagData mdData;
        for (int i = 0; i < recentlyViewdList.size(); i++) {
            ArrayList objMagInfo = dbHelper.getMagazineData(((SearchedHistory) recentlyViewdList.get(i)).getMagId());
            if (objMagInfo.size() > 0 && CommonUtils.isWithinLimit(userDetails.getAgeRating(), ((GetMagazineData) objMagInfo.get(0)).getAge_rate())) {
                mdData = new MagData();

                mdData.setMagName(((GetMagazineData) objMagInfo.get(0)).getMag_Name());
                // The image path is filled with the magazine id, not an image location; the
                // adapter resolves the cover from that id.
                mdData.setImgPath(((SearchedHistory) recentlyViewdList.get(i)).getMagId());

                mdData.setObjectID(((SearchedHistory) recentlyViewdList.get(i)).getMagId());
                mdData.setIsGold(((GetMagazineData) objMagInfo.get(0)).getMag_gold());

                // The same language rules as getContinueReading2, but here the gold eligibility
                // check is applied inside each branch.
                if (languageFilter != null && (languageFilter.isEmpty() || languageFilter.equalsIgnoreCase("All") || languageFilter.equalsIgnoreCase("mag_lang='All'")) && !mdData.getObjectID().isEmpty()) {
                    if (CommonUtils.isEligible(showMagazines, ((GetMagazineData) objMagInfo.get(0)).getMag_gold()))
                        offerList.add(mdData);
                } else if (languageFilter != null && !languageFilter.isEmpty()) {
                    if (((GetMagazineData) objMagInfo.get(0)).getLangCode() != null && languageFilter.contains(((GetMagazineData) objMagInfo.get(0)).getLangCode()) && CommonUtils.isEligible(showMagazines, ((GetMagazineData) objMagInfo.get(0)).getMag_gold())) {
                        offerList.add(mdData);
                    }
                } else {
                    if (CommonUtils.isEligible(showMagazines, ((GetMagazineData) objMagInfo.get(0)).getMag_gold()))
                        offerList.add(mdData);
                }
            }

        }

        // Returns the items in the stored history order, since no sorting is done here.
        return offerList;
    }

}
