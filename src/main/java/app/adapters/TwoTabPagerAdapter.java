/*
 * Supplies a two-page ViewPager: position 0 is a PurchaseFragment and position 1 a
 * CollectionFragment, both given a "position" argument of 2. The collection page is kept in a
 * field so that the four forwarders can pass article download events to it. Each forwarder does
 * nothing while that field is null.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.issues.CollectionFragment;
import app.issues.PurchaseFragment;

public class TwoTabPagerAdapter extends FragmentStatePagerAdapter {
    private CollectionFragment articleListFragment;

    public TwoTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public Fragment getItem(int position) {

        Bundle bundle;

        switch (position) {
            case 0:
                bundle = new Bundle();
                bundle.putInt("position", 2);
                PurchaseFragment homeTab1Fragment = new PurchaseFragment();
                homeTab1Fragment.setArguments(bundle);
                return homeTab1Fragment;

            case 1:
                bundle = new Bundle();
                bundle.putInt("position", 2);
                CollectionFragment homeTab2Fragment =  new CollectionFragment();
                this.articleListFragment = homeTab2Fragment;
                homeTab2Fragment.setArguments(bundle);
                return  homeTab2Fragment;
        }

        // Positions outside 0 and 1 get a PurchaseFragment with the same argument.
        bundle = new Bundle();
        bundle.putInt("position",2);

        PurchaseFragment newsTab1Fragment=new PurchaseFragment();
        newsTab1Fragment.setArguments(bundle);

        return newsTab1Fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter can return an existing fragment without calling getItem.
        // Capturing the result here keeps articleListFragment pointing at the collection page
        // actually shown.
        Object item = super.instantiateItem(container, position);
        if (item instanceof CollectionFragment) {
            this.articleListFragment = (CollectionFragment) item;
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        // Asking a purchase page for its position makes it refresh. The superclass answer is kept,
        // so no page is rebuilt.
        if(object instanceof PurchaseFragment)
            ((PurchaseFragment)object).refresh();
        return super.getItemPosition(object);
    }

    public void handleArticleIntent(String magId, Intent intent) {
        if (articleListFragment != null) {
            articleListFragment.onDownloadProgress(magId,
                    intent);
        }
    }

    public void refreshArticles(String contentId) {
        if (articleListFragment != null) {
            articleListFragment.onDownloadFinished(contentId);
        }
    }

    public void handleArticleUpdate(String magId, Intent intent) {
        if (articleListFragment != null) {
            articleListFragment.onDownloadUpdate(magId,
                    intent);
        }
    }

    public void reloadArticleItem(String contentId) {
        if (articleListFragment != null) {
            articleListFragment.onDownloadStarted(contentId);
        }
    }
}
