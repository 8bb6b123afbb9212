/*
 * Lists detailed articles passed in the launching intent as a vertical list of image cards under a
 * header title. onCreate reads the screen type, display metrics, the serialized article list under
 * "articlemodel" and the title. setupArticleList then attaches ArticleAdapter only when the list
 * is non-empty. Each card's height comes from the screen width, its text sizes from the
 * screen-type string, and its thumbnail is loaded through ImageLoader. Tapping a card opens
 * MainActivity1 with the whole list, the tapped position and a "from" value of "articles".
 */
package com.evrorex.mynewstand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.utils.ImageLoader;
import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.mynewstand.views.MyCustomLayoutManager;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.Locale;

public class ArticleActivity extends AppCompatActivity {

    /**
     * Filled from the "articlemodel" extra in onCreate; setupArticleList reads its size, so that
     * extra must be present.
     */
    private ArrayList articles;
    private DisplayMetrics displayMetrics;
    /**
     * Set at the end of onCreate and applied to each title in onCreateViewHolder.
     */
    private Typeface typeface;
    private ImageLoader imageLoader;
    /**
     * Holds the R.string.screen_type value; "1" selects the smaller text sizes in
     * onCreateViewHolder, and any other value selects the larger ones.
     */
    private String screenType;
    private TextView headerTitle;
    private String title;

    /**
     * Binds GetDetailedArticles.Articles items from a raw list. It reads the activity's
     * imageLoader, screenType, typeface and displayMetrics, so it relies on onCreate having set
     * them.
     */
    private class ArticleAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList articles;

        public ArticleAdapter(Context context, ArrayList articles) {
            this.context = context;
            this.articles = articles;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

            // Only the first row hides articleView and every other row shows it; setting it in
            // both branches keeps recycled holders correct.
            if (position == 0) {
                viewHolder.articleView.setVisibility(View.GONE);
            } else {
                viewHolder.articleView.setVisibility(View.VISIBLE);
            }

            // The header line is the magazine name upper-cased with Locale.ENGLISH, so casing does
            // not depend on the device locale, then " | ", then the issue name; for example
            // "world" and "Issue 5" give "WORLD | Issue 5".
            viewHolder.magNameView.setText((((GetDetailedArticles.Articles)articles.get(position)).getMagname()).toUpperCase(Locale.ENGLISH) + " | " + ((GetDetailedArticles.Articles)articles.get(position)).getIssuename());
            viewHolder.titleView.setText(((GetDetailedArticles.Articles)articles.get(position)).getTitle());

            imageLoader.loadImage(((GetDetailedArticles.Articles)articles.get(position)).getThumb(), viewHolder.articleImage);

            viewHolder.frameParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity1.class);
                    intent.putExtra("articlemodel", articles);
                    intent.putExtra("position", position);
                    intent.putExtra("from", "articles");
                    startActivity(intent);
                }
            });


        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = inflater.inflate(R.layout.article_row, parent, false);

            ArticleViewHolder viewHolder = new ArticleViewHolder(itemLayoutView);
            // Any screen type other than "1" gets 16sp and 33sp text, while "1" gets 15sp and
            // 23sp. These sizes are set once per holder here, not per bind, because they are the
            // same for every row.
            if(!screenType.equals("1")){
                viewHolder.magNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)33);
            } else {
                viewHolder.magNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15);
                viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)23);
            }
            viewHolder.titleView.setTypeface(typeface);
            // Card and image heights are the screen width divided by 1.6, truncated to int; for
            // example a 1080-pixel-wide screen gives 675-pixel rows.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.6));

            viewHolder.frameParent.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParamsImage = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (displayMetrics.widthPixels / 1.6));

            viewHolder.articleImage.setLayoutParams(layoutParamsImage);
            return viewHolder;
        }
    }

    /**
     * Holds the row views found by ID in article_row; the adapter casts its generic holders to
     * this type.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public View articleView;
        public TextView magNameView;
        public TextView titleView;
        public FrameLayout frameParent;
        public ImageView articleImage;

        public ArticleViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            articleImage = (ImageView) itemLayoutView.findViewById(R.id.mArticleImage);
            frameParent = (FrameLayout) itemLayoutView.findViewById(R.id.mFrameParent);
            articleView = (View) itemLayoutView.findViewById(R.id.mViewArticle);
            magNameView = (TextView) itemLayoutView.findViewById(R.id.mTxtArticleMagName);
            titleView = (TextView) itemLayoutView.findViewById(R.id.mTxtArticleTitle);
        }
    }

    /**
     * Adds the system-bar-background flag first, because the status-bar color is only drawn when
     * the window draws those backgrounds.
     */
    private void setStatusBarColor(int colorId)    {
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(getResources().getColor(colorId));
    }

    private void setupArticleList() {
        // With an empty list no adapter or layout manager is attached, but the header title is
        // still set.
        if (articles.size() > 0) {
            ArticleAdapter articleAdapter = new ArticleAdapter(this, articles);
            RecyclerView articleListView = (RecyclerView) findViewById(R.id.marticlelistView);
            articleListView.setAdapter(articleAdapter);
            LinearLayoutManager linearLayoutManager = new MyCustomLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            articleListView.setLayoutManager(linearLayoutManager);
        }
        headerTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imageLoader = new ImageLoader(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        screenType = getResources().getString(R.string.screen_type);
        displayMetrics = new DisplayMetrics();
        // Display metrics are filled before setupArticleList, so the widthPixels used for row
        // heights is ready when rows are created.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        headerTitle = (TextView)findViewById(R.id.headerTitle);
        articles = (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");
        title = getIntent().getStringExtra("title");
        setStatusBarColor(R.color.articleStatusColor);
        setupArticleList();
        typeface = Typeface.createFromAsset(getAssets(), "Hind-Medium.ttf");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Returning true marks the home item as handled, so the superclass is not called for
            // it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
