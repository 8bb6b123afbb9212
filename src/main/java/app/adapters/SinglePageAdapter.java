/*
 * Supplies a one-page ViewPager whose single page is a new, argument-free SavedArticlesFragment.
 * With a count of 1 the pager asks only for position 0, and the other branches return the same
 * kind of fragment.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.issues.SavedArticlesFragment;

public class SinglePageAdapter extends FragmentStatePagerAdapter {

    public SinglePageAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return 1;
    }


    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new SavedArticlesFragment();

            case 1:
                return new SavedArticlesFragment();
        }

        return new SavedArticlesFragment();
    }
}
