/*
 * Supplies a two-page ViewPager in which both pages, and any other position asked for, are new
 * SavedNewsFragment instances with no arguments. FragmentStatePagerAdapter calls getItem only when
 * a page has to be built.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.issues.SavedNewsFragment;

/**
 * Every position gets a new SavedNewsFragment.
 */
public class DualFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public DualFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new SavedNewsFragment();

            case 1:
                return new SavedNewsFragment();
        }
        return new SavedNewsFragment();
    }
}
