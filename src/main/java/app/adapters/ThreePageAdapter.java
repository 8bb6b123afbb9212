/*
 * Supplies a three-page ViewPager: position 0 is a CollectionFragment, 1 a FavouriteFragment and 2
 * a FeedFragment, each given a "position" argument of 1. The collection and favourite instances
 * are kept in fields as getItem builds them. The public forwarders pass article download events to
 * whichever fragment fields are non-null, and getItemPosition makes each existing page reload its
 * data.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.issues.CollectionFragment;
import app.issues.FeedFragment;
import app.issues.FavouriteFragment;
import app.issues.NewsListFragment2;
import app.issues.PurchaseFragment;

public class ThreePageAdapter extends FragmentStatePagerAdapter {
    /**
     * Set only when getItem builds position 0, so it refers to the most recent collection page
     * built.
     */
    private CollectionFragment articleListFragment;
    private FavouriteFragment magazineArticlesFragment;
    private PurchaseFragment articleFragment;
    private Context context;

    public ThreePageAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context=context;
    }


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle;

        switch (position) {
            case 0:
                bundle = new Bundle();
                bundle.putInt("position", 1);
                CollectionFragment homeTab1Fragment = new CollectionFragment();
                this.articleListFragment = homeTab1Fragment;
                homeTab1Fragment.setArguments(bundle);
                return homeTab1Fragment;

            case 1:
                bundle = new Bundle();
                bundle.putInt("position", 1);
                FavouriteFragment homeTab2Fragment = new FavouriteFragment();
                this.magazineArticlesFragment = homeTab2Fragment;
                homeTab2Fragment.setArguments(bundle);
                return homeTab2Fragment;

            case 2:
                bundle = new Bundle();
                bundle.putInt("position", 1);
                FeedFragment homeTab3Fragment = new FeedFragment();
                homeTab3Fragment.setArguments(bundle);
                return homeTab3Fragment;

        }

        // Positions beyond 2 get a CollectionFragment with the same argument, and that fragment is
        // not kept in articleListFragment.
        bundle = new Bundle();
        bundle.putInt("position",1);

        CollectionFragment newsTab1Fragment=new CollectionFragment();
        newsTab1Fragment.setArguments(bundle);
        return newsTab1Fragment;
    }

    @Override
    public int getItemPosition(Object object) {
      // The pager calls this for each page, for example after notifyDataSetChanged, so each page
      // refreshes its content as a side effect. The superclass answer is returned as is, so pages
      // keep their places and are not rebuilt.
      if(object instanceof PurchaseFragment)
          ((PurchaseFragment)object).refresh();
      else if(object instanceof FavouriteFragment)
          ((FavouriteFragment)object).reloadGrid();
      else if(object instanceof NewsListFragment2)
          ((NewsListFragment2)object).reloadList();
      else if(object instanceof FeedFragment)
          ((FeedFragment)object).reloadFeed();
      else if(object instanceof CollectionFragment)
          ((CollectionFragment)object).refreshGrid();
        return super.getItemPosition(object);
    }

    /**
     * Download progress for a magazine goes to the collection page together with its intent. The
     * purchase-page field, when set, is told to notify its adapter.
     */
    public void handleArticleIntent(String magId, Intent intent) {
        if (articleListFragment != null) {
            articleListFragment.onDownloadProgress(magId,
                    intent);
        }
        if(articleFragment!=null){
            articleFragment.notifyAdapter();
        }
    }

    /**
     * Both fields are null-checked here and in the other forwarders, so events that arrive before
     * the pages exist are dropped.
     */
    public void refreshArticles(String contentId) {
        if(articleFragment!=null){
            articleFragment.onDownloadComplete(contentId);
        }
        if (articleListFragment != null) {
            articleListFragment.onDownloadFinished(contentId);
        }
    }

    public void handleArticleUpdate(String magId, Intent intent) {
        if(articleFragment!=null){
            articleFragment.updateDownloadProgress(magId,intent);
        }
        if (articleListFragment != null) {
            articleListFragment.onDownloadUpdate(magId,
                    intent);
        }
    }

    public void reloadArticleItem(String contentId) {
        if(articleFragment!=null){
            articleFragment.onDownloadStopped(contentId);
        }
        if (articleListFragment != null) {
            articleListFragment.onDownloadStarted(contentId);
        }
    }
}
