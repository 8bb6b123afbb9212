package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.y_2;

import app.issues.SavedNewsFragment;

/**
 * Position 0, and any position outside 0 and 1, gets a new SavedNewsFragment.
 */
public class DualFragmentPagerAdapter extends y_2 {
    public DualFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int d() {
        return 2;
    }


    @Override
    public Fragment t(int position) {

        switch (position) {
            case 0:
                return new SavedNewsFragment();

            case 1:
                return null;
        }
        return new SavedNewsFragment();
    }
}
