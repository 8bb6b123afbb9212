/*
 * Supplies tab fragments to a ViewPager. With getCount fixed at 1 only position 0 is requested,
 * and each getItem call returns a new MyCollectionsFragment whatever the position.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.issues.MyCollectionsFragment;

public class TabFragmentAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                MyCollectionsFragment latestTab1 = new MyCollectionsFragment();
                return latestTab1 ;
            case 1:
                MyCollectionsFragment latestTab2 = new MyCollectionsFragment();
                return latestTab2;
        }
        // Positions other than 0 and 1 also get a MyCollectionsFragment.
        return new MyCollectionsFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
