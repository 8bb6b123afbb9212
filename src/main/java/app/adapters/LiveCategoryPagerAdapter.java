/*
 * Feeds a ViewPager with one NewsListFragment2 per category and builds each fragment's arguments
 * from the category, the user's language and country code, and any data cached for that category
 * id. Callers fill the caches through putCategoryData and empty them with clearCaches. A fragment
 * only receives what was cached at the moment getItem created it. Data must therefore be stored
 * before a page is created, or that page will not receive it.
 */
package app.adapters;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.issues.NewsListFragment2;

import com.evrorex.mynewstand.models.LiveCategory;
import com.evrorex.mynewstand.models.NewsLiveModel;

import java.io.Serializable;
import java.util.List;

public class LiveCategoryPagerAdapter extends FragmentStatePagerAdapter {
    private List categories;
    private String userLanguage;
    private String countryCode;
    private ViewPager viewPager;
    /**
     * Keyed by category id; the values are only read when new fragments are built.
     */
    private ArrayMap<String, NewsLiveModel> liveModelCache = new ArrayMap<>();  // Cache for NewsLiveModel
    /**
     * Keyed by category id like liveModelCache and filled by the same call, so both maps hold the
     * same set of ids.
     */
    private ArrayMap<String, Integer> countCache = new ArrayMap<>();
    public LiveCategoryPagerAdapter(FragmentManager fm, List categories, ViewPager viewPager,
                                    String userLanguage, String countryCode) {
        super(fm);
        this.categories = categories;
        this.viewPager = viewPager;
        this.userLanguage = userLanguage;
        this.countryCode = countryCode;
    }

    @Override
    public int getCount() {
        // A null category list counts as empty, so the pager shows no pages.
        if (categories != null){
            return categories.size();
        }else return 0;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
        // Saved state is not restored
    }

    @Override
    public Fragment getItem(int position) {
        // Fragment to return
        NewsListFragment2 frag = new NewsListFragment2();
        frag.setViewPager(viewPager);

        String categoryId = ((LiveCategory) categories.get(position)).getCategory_id();
        // Package the category name to be displayed using bundle and send it to fragment for use..
        Bundle data = new Bundle();
        data.putInt("position", position); // position of the category (swiped position)
        // Records which page was showing when this fragment was created, which can differ from
        // position when the pager builds neighbouring pages ahead of time.
        data.putInt("visiblePosition", viewPager.getCurrentItem());
        data.putString("categoryName", ((LiveCategory) categories.get(position)).getName());
        data.putString("categoryId", categoryId);
        data.putString("userLanguage", userLanguage);
        data.putString("countryCode", countryCode);
        // With no cached model for this id, the argument is stored as null.
        data.putSerializable("newLiveModel", (Serializable) liveModelCache.get(categoryId));
        // Categories with no cached count get 0, e.g. any category for which putCategoryData has
        // not yet been called.
        if (countCache.containsKey(categoryId)) {
            data.putInt("count", countCache.get(((LiveCategory) categories.get(position)).getCategory_id()));
        } else {
            data.putInt("count", 0);
        }
        frag.setArguments(data);
        return frag;// fragment returned to use
    }

    public void clearCaches() {
        if (liveModelCache != null && liveModelCache.size() > 0) {
            liveModelCache.clear();
        }

        if (countCache != null && countCache.size() > 0) {
            countCache.clear();
        }
    }

    /**
     * A second call for the same id replaces both the model and the count.
     */
    public void putCategoryData(String categoryId, NewsLiveModel newsLiveModel, int count) {
        // Populate both the liveModelCache and countCache
        liveModelCache.put(categoryId, newsLiveModel);
        countCache.put(categoryId, count);  // Store the count for this category
    }
}
