/*
 * Pages through a news feed's articles in a ViewPager, building a new detail fragment for each
 * article shown. Each fragment gets the article and, when present, details already cached under
 * the article's URL. Only putArticleDetails adds cache entries, so pages created after an entry is
 * stored receive it.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.issues.NewsDetailFragment;
import com.evrorex.mynewstand.models.NewsDetails;
import com.evrorex.mynewstand.models.NewsLiveModel;

import java.io.Serializable;
import java.util.List;

public class NewsArticleAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private NewsLiveModel news;
    private ViewPager viewPager;

    private androidx.collection.ArrayMap articleDetailsCache = new androidx.collection.ArrayMap();

    public NewsArticleAdapter(FragmentManager fm, NewsLiveModel news, ViewPager viewPager) {
        super(fm);
        this.news = news;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // A null model, a null article list or an empty one all give zero pages.
        if (news != null && news.getArticles() != null && news.getArticles().size() > 0) {
            return news.getArticles().size();
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(final int position) {

        NewsDetailFragment detailFragment = new NewsDetailFragment();
        detailFragment.setViewPager(viewPager);
        NewsLiveModel.Article articles = news.getArticles().get(position);

        Bundle args = new Bundle();
        args.putSerializable("article", articles);
        // Cached details are keyed by article URL; without an entry, the "newsDetails" argument is
        // left out.
        if (articleDetailsCache.containsKey(articles.getUrl())) {
            args.putSerializable("newsDetails", (Serializable) articleDetailsCache.get(articles.getUrl()));
        }
        detailFragment.setArguments(args);
        return detailFragment;
    }

    /**
     * Refreshes the page count after the model takes in the articles.
     */
    public void setArticles(List articles) {
        this.news.setAddArticles(articles);
        notifyDataSetChanged();
    }

    public androidx.collection.ArrayMap getArticleDetailsCache() {
        return articleDetailsCache;
    }

    public void putArticleDetails(String url, NewsDetails details) {
        articleDetailsCache.put(url, details);
    }
}
