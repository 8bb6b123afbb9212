/*
 * Shows one news category as a scrolling list inside a pager. It fetches pages of articles over
 * the network and keeps a serialized copy of the first page on disk for offline use. onCreate
 * reads the category, page counter and any preloaded model from the arguments, and onCreateView
 * builds the list and calls loadNews with start "0". loadNews reuses the preloaded model, runs a
 * background request, or falls back to the disk copy, and results reach showNews, which feeds the
 * inner NewsAdapter through a WrapperAdapter. The scroll, refresh and load paths share loadedCount
 * and isLoading to page forward, stop when the server reports no next page, and avoid overlapping
 * loads.
 */
package app.issues;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapters.LiveCategoryPagerAdapter;
import app.adapters.WrapperAdapter;
import app.api.ApiClientFactory;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CustomTypefaceSpan;
import com.talvarex.evrorex.utils.ImageLoader;
import com.talvarex.evrorex.utils.EvrorexApp;
import com.talvarex.evrorex.utils.PrefsManager;
import com.evrorex.mynewstand.DetailedNewsActivity;
import com.evrorex.mynewstand.api.ApiServices;
import com.evrorex.mynewstand.models.NewsListItem;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.views.GoldLoadCallback;
import com.evrorex.mynewstand.views.HideOnScrollListener;
import com.evrorex.yctbooks.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * onDestroyView resets only layoutManager, so paging state, newsModel and the adapters stay on the
 * instance when the view is rebuilt.
 */
public class NewsListFragment2 extends Fragment{

    private RecyclerView newsList;
    private NewsAdapter adapter;
    private ApiServices apiServices;
    private String language;
    /**
     * This page's index in the pager. Index 0 selects the top-news request instead of category
     * paging, and showNews compares it with visiblePosition to decide whether to delay attaching
     * the list.
     */
    private int position;
    private String categoryId;
    private String categoryName;
    /**
     * Pager index that was visible when this fragment was created. Pages other than this one
     * attach their adapter only after a 1200 ms delay in showNews.
     */
    private int visiblePosition;
    private WrapperAdapter wrapperAdapter;
    private ImageLoader imageLoader;
    /**
     * Device class read from resources. getItemViewType treats "1" as mobile, "2" as large tablet
     * and any other value as extra-large tablet, while applyScreenTypeLayout also handles "3".
     */
    private String screenType;
    /**
     * Accumulated articles for this category, taken first from the arguments and later rebuilt
     * from fetched pages. This is the model written to disk and handed to the pager adapter and
     * the detail screen.
     */
    private NewsLiveModel newsModel;
    private GoldLoadCallback listener;
    private RelativeLayout failureLayout;
    private FrameLayout animateLayout;
    private ViewPager viewPager;
    private LinearLayoutManager layoutManager;
    private String countryCode;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Relative title size for tablet rows. applyScreenTypeLayout sets it in onCreateView, before
     * any row is bound.
     */
    private float textScale;
    /**
     * Set in onPreExecute and cleared by showNews or by the failure branch of onPostExecute.
     * Scroll paging and pull-to-refresh both do nothing while it is true.
     */
    private boolean isLoading;
    /**
     * Next page number to request. It rises by one after each page whose next flag is "1" and
     * becomes -1 when a page says there is no more, which stops scroll paging because that needs a
     * value above 0. Example: starting from 0, two pages with next "1" make it 2, so the next
     * scroll loads start "2".
     */
    private int loadedCount;

    public NewsListFragment2() {
        // Required empty public constructor
    }

    /**
     * View types returned by getItemViewType: row 0 gets one of the top types and later rows a
     * list type, chosen by screenType.
     */
    private final int MOBILE_TOP_VIEW_TYPE = 0;
    private final int TABLET_XLARGE_TOP_VIEW_TYPE = 1;
    private final int MOBILE_LIST_VIEW_TYPE = 3;
    private final int TABLET_LARGE_TOP_VIEW_TYPE = 4;
    private final int TABLET_LIST_VIEW_TYPE = 5;

    /**
     * notifyPagerAdapter needs this to push loaded data to the pager's adapter. Without it,
     * results stay inside this fragment.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /** Redraws the rows already loaded, for a pager that asks its pages to refresh. */
    public void reloadList() {
        // adapter is null until the first showNews, so a request made before any data arrives is
        // ignored.
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. The keys are read without defaults, so a missing
        // int reads as 0 and a missing string or model reads as null.
        position = getArguments().getInt("position");
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
        visiblePosition = getArguments().getInt("visiblePosition");
        loadedCount = getArguments().getInt("count");
        language = getArguments().getString("userLanguage");
        countryCode = getArguments().getString("countryCode");
        newsModel = (NewsLiveModel)getArguments().getSerializable("newLiveModel");
        screenType = getActivity().getResources().getString(R.string.screen_type);
        imageLoader = new ImageLoader(getContext());
        // The host gets scroll callbacks only if it implements GoldLoadCallback. Otherwise
        // listener stays null and the callbacks in onCreateView do nothing.
        if(getActivity() instanceof GoldLoadCallback) {
            listener = (GoldLoadCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_list_fragment, container, false);

        newsList = (RecyclerView) view.findViewById(R.id.news_list_recycle);
        failureLayout = (RelativeLayout) view.findViewById(R.id.news_list_fragment_failure);


        // Must run after newsList is found, because it sets the list padding and the textScale
        // used later when tablet rows are bound.
        applyScreenTypeLayout();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.news_refresh_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        animateLayout = (FrameLayout)view.findViewById(R.id.news_list_animate_layout);

        // Forwards this helper's events to the host: onHide calls onLoadFailed and onShow calls
        // onLoadFinished.
        newsList.setOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onHide() {
                if (listener != null) {
                    listener.onLoadFailed();
                }

            }

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });

        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int scrollState) {
                super.onScrollStateChanged(v,scrollState);
            }

            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                super.onScrolled(mRecyclerView, dx, dy);
                // Child count plus the first visible index equals the item count only when the
                // last row is on screen. Example: 4 children starting at index 16 of 20 items
                // gives 20, so the page numbered by loadedCount is requested.
                int visibleItemCount = newsList.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount
                        && loadedCount > 0 && !isLoading) {
                    loadNews("" + loadedCount);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only runs when the list has items, its first row is fully visible and no
                // page load is in flight. Otherwise the spinner is stopped at once.
                int lastItem = layoutManager.getItemCount();
                int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(lastItem > 0  && firstItem == 0 && !isLoading) {
                    // loadedCount is reset to 0 so paging restarts. Because the spinner is already
                    // on, loadNews skips the preloaded model, and showNews clears the old rows
                    // before adding the new ones.
                    if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                        loadedCount = 0;
                        swipeRefresh.setRefreshing(true);
                        loadNews("0");
                    } else {
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_your_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    swipeRefresh.setRefreshing(false);

                }
            }
        });

        // The layout manager, decorations and first load are set up only while layoutManager is
        // null. onDestroyView clears it, so every new view gets them.
        if(layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            newsList.setLayoutManager(layoutManager);

            // Mobile rows get 3 dp of spacing and every other screen type 4 dp, converted to
            // pixels once here.
            if(screenType.equalsIgnoreCase("1")) {
                newsList.addItemDecoration(new MobileSpacingDecoration((int) CommonUtils.dpToPx(3.0f, getActivity())));
            } else {
                newsList.addItemDecoration(new TabletSpacingDecoration((int) CommonUtils.dpToPx(4.0f, getActivity())));
            }

            // loadNews uses getActivity and getResources, so the first load runs only while the
            // fragment is attached.
            if(isAdded()) {
                loadNews("0");
            }

        }

        return view;
    }

    /**
     * Hides the list fully when it has no adapter yet, or dims it to half when rows exist, and
     * fades in the loading overlay. The overlay is set VISIBLE once that fade ends, and fadeInList
     * reverses both.
     */
    private void showLoading() {
        if(newsList.getAdapter() == null) {
            newsList.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        } else {
            newsList.animate().alpha(0.5f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
        }

        animateLayout.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                animateLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * start is the page number as a string. With "0", a preloaded model holding articles and no
     * refresh running, the model is shown with no request. Otherwise the page is fetched online;
     * offline, the disk copy is read only if nothing is shown yet.
     */
    private void loadNews(String start) {
        if(newsModel != null && newsModel.getArticles().size() != 0 && start.equalsIgnoreCase("0") && !swipeRefresh.isRefreshing()) {
            showNews(newsModel);
        } else {
            if(CommonUtils.isMobileOrWifiConnected(getActivity())) {
                // The task receives its parameters in this order: language, pager position,
                // categoryId, start, countryCode. So params[1] is the position and params[3] is
                // the page.
                new AsyncTask<String, Void, NewsLiveModel>() {

                    @Override
                    protected NewsLiveModel doInBackground(String... params) {
                        // Built on the first background run and reused by later loads of this
                        // fragment.
                        if(apiServices == null) {
                            apiServices = ApiClientFactory.createCdnLiveApi();
                        }
                        Call<NewsLiveModel> newsCall = null;
                        // Pager position 0 uses the top-news call, with "en" when the language is
                        // empty. Other positions pass an empty string, countryCode, language,
                        // categoryId and start, in that order, to the category call.
                        if (params[1].equalsIgnoreCase("0")) {
                            if (params[0].equals("")) {
                                newsCall = apiServices.getTopNews("en", params[3], params[4]);
                            } else {
                                newsCall = apiServices.getTopNews(params[0], params[3], params[4]);
                            }
                        } else {
                            newsCall = apiServices.getCategoryArticlesbyPage("", params[4], params[0],
                                    params[2], params[3]);
                        }


                        try {
                            Response<NewsLiveModel> newsResponse = newsCall.execute();
                            NewsLiveModel model = newsResponse.body();
                            // Only first pages are written to disk, so the offline copy always
                            // holds the latest first page. A null body is returned as is, and
                            // saveNewsModel skips writing it.
                            if(params[3].equals("0")) {
                                saveNewsModel(model);
                            }
                            return model;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // During pull-to-refresh the spinner is the only indicator, so the overlay
                        // is not shown.
                        if(!swipeRefresh.isRefreshing()) {
                            showLoading();
                        }

                        // Set on the UI thread before the background work starts, so further
                        // scroll events cannot queue a second request for the same page.
                        isLoading = true;
                    }

                    @Override
                    protected void onPostExecute(NewsLiveModel newsLiveModel) {
                        super.onPostExecute(newsLiveModel);
                        if(newsLiveModel != null) {
                            // A refresh, or a first load with no preloaded model, starts a new
                            // accumulated model. Otherwise the fetched articles go to
                            // setAddArticles on the existing one.
                            if(newsModel == null || swipeRefresh.isRefreshing()) {
                                newsModel = new NewsLiveModel();
                            }
                            // Example: a page whose next flag is "1" moves loadedCount from 1 to
                            // 2. Any other value sets it to -1, which ends scroll paging until a
                            // refresh.
                            if(newsLiveModel.getNext().equalsIgnoreCase("1")) {
                                loadedCount = loadedCount + 1;
                            } else {
                                loadedCount = -1;
                            }
                            newsModel.setAddArticles(newsLiveModel.getArticles());
                            // The pager adapter receives the whole accumulated model and the
                            // updated counter. showNews gets only the new page, because the list
                            // adapter appends.
                            notifyPagerAdapter(newsModel);
                            showNews(newsLiveModel);
                        } else {
                            // showNews normally clears isLoading and the spinner, but it is not
                            // reached on failure, so both are cleared here. The failure panel
                            // appears only if the list has never had an adapter.
                            isLoading = false;
                            swipeRefresh.setRefreshing(false);
                            fadeInList();
                            if (newsList.getAdapter() == null) {
                                failureLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, language, "" + position, categoryId, start, countryCode);
            } else {
                fadeInList();
                if (newsList.getAdapter() == null) {
                    // This is the first page saved by an earlier online load. Paging continues
                    // from it only if its next flag is "1".
                    NewsLiveModel localNews = (NewsLiveModel) readCachedNews();
                    if(localNews == null) {
                        failureLayout.setVisibility(View.VISIBLE);
                    } else {
                        newsModel = localNews;
                        showNews(localNews);
                        if (localNews.getNext().equalsIgnoreCase("1")) {
                            loadedCount = loadedCount + 1;
                        } else {
                            loadedCount = -1;
                        }
                    }

                } else {
                    // Rows are already shown, so an offline load only warns and keeps the current
                    // list.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_your_internet), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Stores this category's model and page counter in the pager adapter under categoryId. It is
     * skipped when no pager was set or the pager has no adapter, and it expects a
     * LiveCategoryPagerAdapter.
     */
    private void notifyPagerAdapter(NewsLiveModel newsModel) {
        if(viewPager != null) {
            LiveCategoryPagerAdapter adapter = (LiveCategoryPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {
                adapter.putCategoryData(categoryId, newsModel, loadedCount);
            }
        }

    }

    /**
     * Reads the object written by saveNewsModel from the news folder under the app storage path,
     * with categoryId as the file name. A missing file, an unreadable object or a different class
     * returns null.
     */
    private NewsLiveModel readCachedNews() {
        String filePath = EvrorexApp.storagePath + "/news/" + categoryId;
        try (FileInputStream fis = new FileInputStream(filePath);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            NewsLiveModel libraryItems = (NewsLiveModel) is.readObject();
            return libraryItems;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the file path, or an empty string when categoryId or the model is null. A write
     * error is only printed, and the path is still returned.
     */
    private String saveNewsModel(NewsLiveModel newsModel) {
        String filePath="";
        if(categoryId != null && newsModel != null) {
            String oebpsDirectory = EvrorexApp.storagePath +"/news";
            // The news folder may not exist on first use, and opening the output stream needs its
            // parent directory.
            ensureDirectory(oebpsDirectory);
            filePath = oebpsDirectory + "/" + categoryId;
            try (FileOutputStream fos = new FileOutputStream(filePath);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(newsModel);
                os.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * getResources needs an attached fragment, hence the isAdded guard. The overlay is set GONE
     * only when its fade-out ends.
     */
    private void fadeInList() {
        if(isAdded()) {
            newsList.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
            animateLayout.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateLayout.setVisibility(View.GONE);

                        }
                    });
        }

    }

    /**
     * position is the tapped item's list position. The accumulated model is written to disk again,
     * and the detail screen receives its path instead of the model, together with loadedCount and
     * this page's pager position. If the path comes back empty, nothing is tracked or opened.
     */
    private void openDetail(int position) {
        PrefsManager.getInstance(getActivity()).setFlag("collection_store_instance", false);
        Intent DetailedNewsActivityIntent = new Intent(getActivity(),
                DetailedNewsActivity.class);
        String filePath = saveNewsModel(newsModel);
        if(filePath != null && !filePath.isEmpty()) {
            // The click event is sent before the detail screen starts, with the category name
            // inside the Action value.
            HashMap<String, String> eventProperties = new HashMap<String, String>();
            eventProperties.put("OS", "Android");
            eventProperties.put("Type", "News Reader Page");
            eventProperties.put("Action", "News Page - " + categoryName + "-News Click");
            eventProperties.put("Page", "News Page");
            CommonUtils.trackAppClick(getActivity(), eventProperties);

            DetailedNewsActivityIntent.putExtra("newsModelPath", filePath);
            DetailedNewsActivityIntent.putExtra("categoryId", categoryId);
            DetailedNewsActivityIntent.putExtra("tappedPosition", position);
            DetailedNewsActivityIntent.putExtra("language", language);
            DetailedNewsActivityIntent.putExtra("loadedCount", loadedCount);
            DetailedNewsActivityIntent.putExtra("fragmentPosition", this.position);
            getActivity().startActivity(DetailedNewsActivityIntent);
        }


    }

    /**
     * Wider screen types get more side padding and larger titles: "3" gets 50 dp and 1.15, "2"
     * gets 25 dp and 1.1, and "1" gets 10 dp and 1.0.
     */
    private  void applyScreenTypeLayout() {
        if(screenType.equalsIgnoreCase("3")) {
            int paddingPixel = (int)CommonUtils.dpToPx(50f, getActivity());
            newsList.setPadding(paddingPixel, 0, paddingPixel, 0);
            textScale = 1.15f;
        } else if(screenType.equalsIgnoreCase("2")) {
            int paddingPixel = (int)CommonUtils.dpToPx(25f, getActivity());
            newsList.setPadding(paddingPixel, 0, paddingPixel, 0);
            textScale = 1.1f;
        } else if(screenType.equalsIgnoreCase("1")) {
            textScale = 1.0f;
            int paddingPixel = (int)CommonUtils.dpToPx(10f, getActivity());
            newsList.setPadding(paddingPixel, 0, paddingPixel, 0);
        }
    }

    /**
     * newsModel here is only the page to show. With an attached adapter, it replaces all rows
     * during a refresh or appends them otherwise. Without one, it builds NewsAdapter inside a
     * WrapperAdapter with a 400 duration. Each path ends by clearing isLoading and the spinner.
     */
    private void showNews(NewsLiveModel newsModel) {
        if (newsList.getAdapter() != null && adapter != null) {
            if(swipeRefresh.isRefreshing()) {
                // clearItems also resets itemCounter, so list positions start again at 0 and match
                // row indexes.
                adapter.clearItems();
                adapter.addArticles(newsModel.getArticles());
                wrapperAdapter.notifyDataSetChanged();
            } else {
                adapter.addArticles(newsModel.getArticles());
                adapter.notifyDataChanged();
                fadeInList();
            }

        } else {
            adapter =  new NewsAdapter();

            adapter.addArticles(newsModel.getArticles());
            wrapperAdapter = new WrapperAdapter(adapter);
            wrapperAdapter.setDuration(400);
            // Pages other than the one visible at creation attach their list 1200 ms later.
            if(position != visiblePosition) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay, and fadeInList
                        // also needs it attached.
                        if(isAdded()) {
                            newsList.setAdapter(wrapperAdapter);
                            fadeInList();
                        }
                    }
                },1200);
            } else {
                if(isAdded()) {
                    newsList.setAdapter(wrapperAdapter);
                    fadeInList();
                }
            }
        }

        isLoading = false;
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Holds one NewsListItem per article in arrival order. Row 0 is drawn as a top card and the
     * rest as list rows, both chosen by screenType. The RecyclerView holds wrapperAdapter rather
     * than this adapter, so change notices are sent through the wrapper.
     */
    private class NewsAdapter extends RecyclerView.Adapter {
        private List<NewsListItem> items;
        /**
         * Next list position to assign. It stays equal to items.size() because it grows only with
         * each added item and resets only with clearItems.
         */
        private int itemCounter = 0;

        public class MobileTopHolder extends RecyclerView.ViewHolder {
            public TextView content;
            public TextView category;
            public ImageView image;
            private CardView container;

            public MobileTopHolder(View v) {
                super(v);
                container = (CardView) v.findViewById(R.id.container);
                content = (TextView) v.findViewById(R.id.newsContent);
                category = (TextView) v.findViewById(R.id.categoryTitle);
                image = (ImageView) v.findViewById(R.id.mainImg);
            }
        }

        public class TabListHolder extends RecyclerView.ViewHolder {
            private TextView title, date;
            private ImageView thumb;
            CardView container;

            public TabListHolder(View itemView) {
                super(itemView);
                thumb = (ImageView) itemView.findViewById(R.id.subImg_type_two);
                date = (TextView) itemView.findViewById(R.id.date_type_two);
                title = (TextView) itemView.findViewById(R.id.subTitle_type_two);
                container = (CardView) itemView.findViewById(R.id.news_tab_list_container);
            }
        }

        public class MobileListHolder extends RecyclerView.ViewHolder {
            private TextView title, date;
            private ImageView thumb;
            private CardView container;

            public MobileListHolder(View itemView) {
                super(itemView);
                thumb = (ImageView) itemView.findViewById(R.id.subImg);
                date = (TextView) itemView.findViewById(R.id.date);
                title = (TextView) itemView.findViewById(R.id.subTitle);
                container = (CardView) itemView.findViewById(R.id.mobile_news_item_container);
            }
        }

        public class TopTypeTwoHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView category;
            public ImageView image;
            public CardView container;

            public TopTypeTwoHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.top_news_content_type_two);
                category = (TextView) v.findViewById(R.id.top_news_category_title_type_two);
                image = (ImageView) v.findViewById(R.id.top_news_image_type_two);
                container = (CardView) v.findViewById(R.id.news_tab_zeroth_container);
            }
        }

        /**
         * items is created by addArticles, so this must run after at least one add.
         */
        public void clearItems() {
            items.clear();
            itemCounter = 0;
        }

        public void notifyDataChanged() {
            wrapperAdapter.notifyDataSetChanged();
        }

        /**
         * Creates the list on first use and tags each article as a "NEWS" row with its list
         * position. Example: with 10 items held, a page of 5 gets positions 10 to 14.
         */
        public void addArticles(List<NewsLiveModel.Article> articleList) {
            if (items == null) {
                items = new ArrayList<>();
            }

            for (NewsLiveModel.Article article : articleList) {
                NewsListItem item = new NewsListItem();
                item.setRowType("NEWS");
                item.setArticle(article);
                item.setListPosition(itemCounter);
                this.items.add(item);
                itemCounter++;
            }
        }

        /**
         * showNews calls addArticles before attaching the adapter, so items already exists when
         * the list asks for its size.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

             if(screenType.equals("1")) {
                 if(position == 0) {
                     return MOBILE_TOP_VIEW_TYPE;
                 } else {
                     return MOBILE_LIST_VIEW_TYPE;
                 }
             } else if(screenType.equals("2")) {
                 if(position == 0) {
                     return TABLET_LARGE_TOP_VIEW_TYPE;
                 } else {
                     return TABLET_LIST_VIEW_TYPE;
                 }
             } else {
                 if(position == 0) {
                     return TABLET_XLARGE_TOP_VIEW_TYPE;
                 } else {
                     return TABLET_LIST_VIEW_TYPE;
                 }
             }


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // List rows bind their own item. Each top type always binds items.get(0) and opens
            // position 0.
            if(getItemViewType(position) == MOBILE_LIST_VIEW_TYPE) {
                MobileListHolder viewHolder = (MobileListHolder) holder;
                // a recycled holder may have had its date hidden
                viewHolder.date.setVisibility(View.VISIBLE);
                // An aType of "1" shows the editorial-picks label in place of the date.
                if (items.get(position).getArticle().getaType().equals("1")) {
                    viewHolder.date.setText(getActivity().getResources().getString(R.string.editorial_picks));
                } else {
                    if (items.get(position).getArticle().getDate() != null && !items.get(position).getArticle().getDate().isEmpty()) {
                        viewHolder.date.setText(CommonUtils.timeAgoAlt(items.get(position).getArticle().getDate()));
                    } else {
                        viewHolder.date.setVisibility(View.GONE);
                    }
                }

                ((MobileListHolder) holder).title.setText(Html.fromHtml(items.get(position).getArticle().getTitle()));
                // A null or empty thumb hides the image, so a recycled row does not keep an old
                // picture.
                if (items.get(position).getArticle().getThumb() != null && !items.get(position).getArticle().getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImage(items.get(position).getArticle().getThumb(), ((MobileListHolder) holder).thumb);
                    viewHolder.thumb.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.thumb.setVisibility(View.GONE);
                }

                // The listener captures this bind's position, and each rebind replaces it, so a
                // tap opens the item now in that row.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(items.get(position).getListPosition());
                    }
                });
            } else if(getItemViewType(position) == TABLET_LIST_VIEW_TYPE) {
                TabListHolder viewHolder = (TabListHolder) holder;
                // a recycled holder may have had its date hidden
                viewHolder.date.setVisibility(View.VISIBLE);
                // Tablet rows also map aType "2" to a trending label, a case mobile rows do not
                // have.
                if (items.get(position).getArticle().getaType().equals("1")) {
                    viewHolder.date.setText(getActivity().getResources().getString(R.string.editorial_picks));
                } else if(items.get(position).getArticle().getaType().equals("2")) {
                    viewHolder.date.setText(getActivity().getResources().getString(R.string.evrorex_trending));
                } else {
                    if (items.get(position).getArticle().getDate() != null
                            && !items.get(position).getArticle().getDate().isEmpty()) {
                        viewHolder.date.setText(CommonUtils
                                .timeAgoAlt(items.get(position).getArticle().getDate()));
                    } else {
                        viewHolder.date.setVisibility(View.GONE);
                    }
                }

                // Without a description, grayString stays empty and the text ends with the newline
                // alone. Example: title "Hello" gives "Hello\n", with the gray spans covering only
                // 5 to 6.
                String grayString = "";
                String blackString = String.valueOf(android.text.Html.fromHtml(items.get(position).getArticle().getTitle().trim()));

                if(items.get(position).getArticle().getShortDesc() != null
                        && items.get(position).getArticle().getShortDesc().trim().length() > 0) {
                    grayString = String.valueOf(android.text.Html.fromHtml(items.get(position).getArticle().getShortDesc().trim()));
                }

                // One newline joins them, so the title occupies [0, blackString.length())
                // and the newline plus description follow. Example: title "Hello" and desc "World"
                // give "Hello\nWorld", with the title spans on 0–5 and the gray spans on 5–11.
                Spanned finalText = new SpannableString(blackString + "\n" + grayString);

                SpannableString spannableString = new SpannableString(finalText);
                // Title part: dark color, size scaled by textScale, monospace typeface.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#111111")), 0, blackString.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(textScale), 0, blackString.length(), 0);
                spannableString.setSpan(new CustomTypefaceSpan("", Typeface.MONOSPACE), 0, blackString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // Everything after the title: gray color, 90 percent size, sans-serif typeface.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), blackString.length(), spannableString.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(.90f), blackString.length(), spannableString.length(), 0);
                spannableString.setSpan(new CustomTypefaceSpan("", Typeface.SANS_SERIF), blackString.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                viewHolder.title.setText(spannableString);
                if (items.get(position).getArticle().getThumb() != null && !items.get(position).getArticle().getThumb().equalsIgnoreCase("")) {
                    imageLoader.loadImage(items.get(position).getArticle().getThumb(), ((TabListHolder) holder).thumb);
                    viewHolder.thumb.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.thumb.setVisibility(View.GONE);
                }

                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(items.get(position).getListPosition());
                    }
                });
            } else if(getItemViewType(position) == TABLET_XLARGE_TOP_VIEW_TYPE) {
                TopTypeTwoHolder viewHolder = (TopTypeTwoHolder) holder;
                // Top cards always show the first article with the editorial-picks label, whatever
                // its aType.
                viewHolder.title.setText(Html.fromHtml(items.get(0).getArticle().getTitle()));
                imageLoader.loadImage(items.get(0).getArticle().getThumb(), ((TopTypeTwoHolder) holder).image);
                viewHolder.category.setText(getActivity().getResources().getString(R.string.editorial_picks));
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(0);
                    }
                });
            } else if(getItemViewType(position) == MOBILE_TOP_VIEW_TYPE) {
                MobileTopHolder viewHolder = (MobileTopHolder) holder;
                viewHolder.content.setText(Html.fromHtml(items.get(0).getArticle().getTitle()));
                imageLoader.loadImage(items.get(0).getArticle().getThumb(), ((MobileTopHolder) holder).image);
                viewHolder.category.setText(getActivity().getResources().getString(R.string.editorial_picks));
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(0);
                    }
                });
            } else if(getItemViewType(position) == TABLET_LARGE_TOP_VIEW_TYPE) {
                TopTypeTwoHolder viewHolder = (TopTypeTwoHolder) holder;
                viewHolder.title.setText(Html.fromHtml(items.get(0).getArticle().getTitle()));
                imageLoader.loadImage(items.get(0).getArticle().getThumb(), ((TopTypeTwoHolder) holder).image);
                viewHolder.category.setText(getActivity().getResources().getString(R.string.editorial_picks));
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(0);
                    }
                });
            }

        }

        /**
         * Inflates the layout for each view type. Both tablet top types use TopTypeTwoHolder but
         * different layouts, and a type outside these five returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;
            if (viewType == TABLET_XLARGE_TOP_VIEW_TYPE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_xlarge_zeroth_item, parent, false);
                holder = new TopTypeTwoHolder(view);
            } else if(viewType == MOBILE_TOP_VIEW_TYPE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_zeroth_item, parent, false);
                holder = new MobileTopHolder(view);
            } else if(viewType == TABLET_LARGE_TOP_VIEW_TYPE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_large_zeroth_item, parent, false);
                holder = new TopTypeTwoHolder(view);
            } else if(viewType == TABLET_LIST_VIEW_TYPE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_tab_list_item, parent, false);
                holder = new TabListHolder(view);
            } else if(viewType == MOBILE_LIST_VIEW_TYPE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_mobile_list_item, parent, false);
                holder = new MobileListHolder(view);
            }

            return holder;
        }
    }

    /**
     * Sets vertical offsets per row. The first row gets twice the spacing above and one spacing
     * below, and every other row gets one spacing on each side, so neighbouring rows sit two
     * spacings apart. Example: spacing 9 px gives 18 px above row 0 and 18 px between any two
     * rows.
     */
    public class MobileSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public MobileSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // A view with no adapter position gets -1 here and takes the else branch.
            int i = parent.getChildAdapterPosition(view);
            if (i == 0) {
                outRect.top = spacing *2;
                outRect.bottom = spacing;

            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }
    /**
     * Same offsets as MobileSpacingDecoration. onCreateView builds it with 4 dp instead of 3 dp.
     */
    public class TabletSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public TabletSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int i = parent.getChildAdapterPosition(view);

            if (i == 0) {
                outRect.top = spacing *2;
                outRect.bottom = spacing;

            } else {
                outRect.bottom = outRect.top = spacing;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scroll and refresh listeners read layoutManager. The next onCreateView sets it again
        // before the new view can scroll or refresh.
        layoutManager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * mkdirs also creates missing parent folders. If the path exists as a plain file, it is
     * deleted and a directory is made in its place.
     */
    private void ensureDirectory(String path){
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        if (!f.isDirectory()) {
            f.delete();
            f.mkdirs();
        }
    }
}
