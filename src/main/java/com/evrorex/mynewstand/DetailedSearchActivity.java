/*
 * onCreate wires three result views to their backing lists: a three-column magazine grid, an
 * article list and a list of news titles. It then loads the user's details from the database and
 * calls showResults, which reads the intent and calls search. search enqueues only the chosen
 * Retrofit requests. Each callback appends to its list, notifies that list's adapter and
 * recomputes the empty view from all three lists. Taps on magazines and articles come back through
 * the two listener interfaces.
 */
package com.evrorex.mynewstand;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.models.NewsLiveModel;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.search.model.MagHit;
import com.evrorex.mynewstand.search.model.MagResponse;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClientFactory;
import results.ArticleResultsAdapter;
import results.MagazineResultsAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.DatabaseHelper;

/**
 * The results of the older search (SearchActivity) for one keyword ("key"): its magazines,
 * articles or news, as "search_from" says (1 articles, 2 magazines, 3 news). A magazine opens
 * its magazine page, an article the article reader.
 */
public class DetailedSearchActivity extends AppCompatActivity implements MagazineResultsAdapter.MagazineClickListener,
        ArticleResultsAdapter.ArticleClickListener {

    protected TextView titleView;
    protected TextView messageView;
    private TextView emptyView;
    /**
     * Handed to the adapters by reference, so the callbacks fill them in place and then notify.
     */
    private final List<MagHit> magazines = new ArrayList<>();
    private final List<GetDetailedArticles.Articles> articles = new ArrayList<>();
    private final List<String> news = new ArrayList<>();
    private MagazineResultsAdapter magazineAdapter;
    private ArticleResultsAdapter articleAdapter;
    private ArrayAdapter<String> newsAdapter;
    /**
     * Read once in onCreate; search needs it for the store id and age rating, so it must be set
     * before showResults runs.
     */
    private UserDetails userDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_search);
        titleView = findViewById(R.id.detailed_search_title);
        messageView = findViewById(R.id.detailed_search_message);
        emptyView = findViewById(R.id.detailed_search_empty);
        RecyclerView magazineList = findViewById(R.id.detailed_search_magazines);
        magazineList.setLayoutManager(new GridLayoutManager(this, 3));
        magazineAdapter = new MagazineResultsAdapter(magazines, this);
        magazineList.setAdapter(magazineAdapter);
        RecyclerView articleList = findViewById(R.id.detailed_search_articles);
        articleList.setLayoutManager(new LinearLayoutManager(this));
        articleAdapter = new ArticleResultsAdapter(articles, this);
        articleList.setAdapter(articleAdapter);
        ListView newsList = findViewById(R.id.detailed_search_news);
        // The adapter wraps the news list itself, so titles added to news appear after
        // notifyDataSetChanged.
        newsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, news);
        newsList.setAdapter(newsAdapter);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.open();
        userDetails = databaseHelper.getUserDetails();
        // Runs last because search reads userDetails and the adapters set up above.
        showResults();
    }

    /** Reads what to search for from the intent and starts the searches. */
    protected void showResults() {
        String key = getIntent().getStringExtra("key");
        // A missing "search_from" defaults to 2, magazines. Any value other than 1, 2 or 3 starts
        // no request, so updateEmptyView is never called.
        int searchFrom = getIntent().getIntExtra("search_from", 2);
        titleView.setText(key);
        search(key, searchFrom == 2, searchFrom == 1, searchFrom == 3);
    }

    /** Starts the chosen searches for the keyword; each list fills when its answer arrives. */
    protected void search(String key, boolean withMagazines, boolean withArticles, boolean withNews) {
        // A null or empty store id falls back to "4" for all three requests.
        String storeId = userDetails.getStoreID() == null || userDetails.getStoreID().isEmpty() ? "4" : userDetails.getStoreID();
        if (withMagazines) {
            HashMap<String, String> map = new HashMap<>();
            map.put("storeID", storeId);
            map.put("query", key);
            // Only the first page of magazine hits is requested.
            map.put("page", "0");
            map.put("age_rating", userDetails.getAgeRating());
            ApiClientFactory.createMagSearchApi().getMagazinesForSearch(map).enqueue(new Callback<MagResponse>() {
                @Override
                public void onResponse(@NonNull Call<MagResponse> call, @NonNull Response<MagResponse> response) {
                    if (response.body() != null && response.body().getHits() != null) {
                        // Hits are appended, and each list is filled by one request only, so
                        // nothing is duplicated.
                        magazines.addAll(response.body().getHits());
                        magazineAdapter.notifyDataSetChanged();
                    }
                    // Called on success, on failure and on a null body alike, so the empty view
                    // always reflects the answers received so far.
                    updateEmptyView();
                }

                @Override
                public void onFailure(@NonNull Call<MagResponse> call, @NonNull Throwable t) {
                    updateEmptyView();
                }
            });
        }
        if (withArticles) {
            // The store id and keyword go in the first and third parameters; the empty string is
            // passed as it stands.
            ApiClientFactory.createServicesApi().getArticlesByKey(storeId, "", key).enqueue(new Callback<GetDetailedArticles>() {
                @Override
                public void onResponse(@NonNull Call<GetDetailedArticles> call, @NonNull Response<GetDetailedArticles> response) {
                    if (response.body() != null && response.body().getmArticlesList() != null) {
                        articles.addAll(response.body().getmArticlesList());
                        articleAdapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                }

                @Override
                public void onFailure(@NonNull Call<GetDetailedArticles> call, @NonNull Throwable t) {
                    updateEmptyView();
                }
            });
        }
        if (withNews) {
            // Only the titles are kept, and no click listener is set on the news list.
            ApiClientFactory.createServicesApi().searchByKey(storeId, "", key, "1").enqueue(new Callback<NewsLiveModel>() {
                @Override
                public void onResponse(@NonNull Call<NewsLiveModel> call, @NonNull Response<NewsLiveModel> response) {
                    if (response.body() != null && response.body().getArticles() != null) {
                        for (NewsLiveModel.Article story : response.body().getArticles()) {
                            news.add(story.getTitle());
                        }
                        newsAdapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                }

                @Override
                public void onFailure(@NonNull Call<NewsLiveModel> call, @NonNull Throwable t) {
                    updateEmptyView();
                }
            });
        }
    }

    private void updateEmptyView() {
        // Visible only while all three lists are empty; a later answer with results hides it
        // again.
        emptyView.setVisibility(magazines.isEmpty() && articles.isEmpty() && news.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMagazineClick(String editionId, String title, boolean clickedFromHistory) {
        Intent intent = new Intent(this, IssueActivity.class);
        intent.putExtra("magazine_id", editionId);
        startActivity(intent);
    }

    @Override
    public void onArticleClick(ArrayList<GetDetailedArticles.Articles> listItems, int position) {
        // The tapped list goes as a Serializable extra together with its index, under the same
        // extra names that the video pager reads.
        Intent intent = new Intent(this, MainActivity1.class);
        intent.putExtra("articlemodel", listItems);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
