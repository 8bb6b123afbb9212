/*
 * A banner pager like BannerViewNew, but it sizes itself from getDisplayMetrics().heightPixels
 * instead of the real screen size and uses FrameLayout params. initBanner also enables cycling and
 * turns off border animation. loadBanners must receive the list before the private
 * setAdapter(Context) runs, since the adapter is built from the banners field.
 */
package com.evrorex.mynewstand.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.evrorex.mynewstand.models.Banners;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

public class BannerViewNewCustom extends AutoScrollViewPager {
	private ArrayList banners = new ArrayList<>();
	private float bannerHeight;
	
	public BannerViewNewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);

		initBanner();
	}
	public BannerViewNewCustom(Context context) {
		super(context);
		initBanner();
	}


	private void getMetrics() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Point size = new Point();
		size.x = metrics.widthPixels;
		size.y = metrics.heightPixels;
		
		// 1 is Configuration.ORIENTATION_PORTRAIT. Example: heightPixels 1920 with screen_type "2"
		// gives 337.5, which becomes 337 after the cast in loadBanners. Landscape uses 240/768 of
		// the height.
		if (1 == getResources().getConfiguration().orientation) {
			if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
				bannerHeight = size.y / 1024.0F * 150.0F;
			} else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
				bannerHeight = size.y / 1024.0F * 180.0F;
			} else {
				bannerHeight = size.y / 1024.0F * 180.0F;
			}
		} else {
			bannerHeight = size.y / 768.0F * 240.0F;
		}
	}
	
	private void initBanner() {
		setOffscreenPageLimit(3);
		startAutoScroll(4000);
		setAutoScrollDurationFactor(10.0);
		setInterval(4000);
		setCycle(true);
		setBorderAnimation(false);
	}
	/**
	 * An overload taking a Context, distinct from ViewPager.setAdapter(PagerAdapter), which it
	 * calls. No fragment is passed here and no infinite flag is set, and paging starts at position
	 * banners.size().
	 */
	private void setAdapter(Context context) {
		BannerPagerAdapter mAdapter = new BannerPagerAdapter(context, banners);
		setAdapter(mAdapter);
		setCurrentItem(banners.size());
	}
	
	public ArrayList<Banners> getCurrentBanner(){
		return banners;
	}
	
	@SuppressWarnings("unchecked")
	public void loadBanners(Context context, ArrayList banners) {
		
		this.banners = banners;
		
		getMetrics();
		
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) bannerHeight);
		
		setLayoutParams(lp);
		setClipToPadding(false);
		setAdapter(context);
	}
	
	public interface BannerCustomPageListener {
		public void onBannerSelected(ArrayList banners, int selected);
	}

}
