/*
 * Shows a banner pager in a fragment. refreshBanners preloads banners on a thread-pool task when a
 * mobile or Wi-Fi connection exists, then calls showBanners, which clears the pager and hands a
 * LibraryTask's items to it. onCreateView stores the pager, attaches a listener that wraps a stuck
 * drag at either end to the opposite end, then refreshes.
 */
package com.evrorex.mynewstand.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talvarex.evrorex.utils.CommonUtils;
import com.evrorex.mynewstand.views.BannerViewNewCustom;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;
import java.util.List;

import app.tasks.PreloadTask;
import app.tasks.LibraryTask;

public class BannerFragment extends Fragment {


    private BannerViewNewCustom bannerView;
    /**
     * position and previousPosition hold the latest and prior scroll states, not page indexes.
     */
    private int position, previousPosition, lastPageIndex;

    public void refreshBanners() {
        if (CommonUtils.isMobileOrWifiConnected(getActivity())) {
            new PreloadTask(getActivity()) {
                @Override
                public void onBannersLoaded(List banners) {
                    BannerFragment.this.showBanners();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            // Without a connection, preloading is skipped and banners are shown straight away.
            showBanners();
        }
    }


    private void showBanners() {
        // populating banner
        bannerView.removeAllViews();
        new LibraryTask(getActivity()) {
            @Override
            public void onItemsReady(List incomingItems) {
                // The cast requires the task to deliver an ArrayList; any other List type throws
                // ClassCastException.
                bannerView.loadBanners(BannerFragment.this.getActivity(), (ArrayList) incomingItems);
            }
        };

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.banner_fragment, container, false);
        bannerView = (BannerViewNewCustom) view.findViewById(R.id.bannerView);
        // when a drag ends on the first or last page, jump to the other end
        bannerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                    // getAdapter() returns null until an adapter is set, so a state change before
                    // then throws NullPointerException.
                    lastPageIndex = bannerView.getAdapter().getCount() - 1;

                    int currentItem = bannerView.getCurrentItem();
                    if (currentItem == lastPageIndex || currentItem == 0) {
                        previousPosition = position;
                        position = state;
                        // Dragging (1) then idle (0) with no settling means the drag moved no
                        // page; e.g. with 5 pages, a stuck drag on page 4 jumps to page 0 without
                        // animation, and on page 0 to page 4.
                        if (previousPosition == 1 && position == 0)
                            bannerView.setCurrentItem(currentItem == 0 ? lastPageIndex : 0, false);
                    }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {

            }
        });
        // method call to fetch banner images and links
        refreshBanners();
        return view;
    }
}
