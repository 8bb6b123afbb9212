/*
 * An auto-scrolling banner pager that sizes its own height from the screen. Both constructors
 * configure auto-scroll with an offscreen page limit of 3. loadBanners stores the list, derives a
 * height from the display's real pixel height, orientation and the screen_type string, sets
 * RelativeLayout params with that height, and then installs an infinite BannerPagerAdapter tied to
 * the given fragment. The context must be an Activity, because the height code casts it to one.
 */
package com.evrorex.mynewstand.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.CrashReporter;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.yctbooks.R;

import app.issues.HomeMagazineFragment;

import java.util.ArrayList;

import app.adapters.BannerPagerAdapter;

public class BannerViewNew extends AutoScrollViewPager {

	private Context context;

	private ArrayList banners = new ArrayList();
	private float bannerHeight;

	public BannerViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBanner();
	}

	public BannerViewNew(Context context) {
		super(context);
		this.context=context;
		initBanner();
		setOffscreenPageLimit(3);
	}

	/**
	 * Portrait uses 185/1024 of the real height when screen_type is "1" and 240/1024 otherwise,
	 * while landscape uses 240/768. Example: a 2048 px portrait screen with type "1" gives 370. If
	 * getRealSize is missing, the height becomes 0.
	 */
	private void computeBannerHeight() {

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int actualHeight;
		Point size = new Point();
		try {
			((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
			actualHeight = size.y;
		} catch (NoSuchMethodError e2) {
			CrashReporter.logException(e2);
			actualHeight = 0;
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!context.getString(R.string.screen_type).equalsIgnoreCase("1")) {
				bannerHeight = actualHeight / 1024.0F * 240.0F;
			} else {
				bannerHeight = actualHeight / 1024.0F * 185.0F;
			}
		} else {
			bannerHeight = actualHeight / 768.0F * 240.0F;

		}

	}

	public ArrayList<Banners> getCurrentBanner() {
		return banners;
	}

	/**
	 * Uses different portrait factors (180, 210, 220 per 1024 for types "1", "2" and other) and
	 * takes orientation from CommonUtils. It only updates bannerHeight and touches no layout
	 * params, whereas loadBanners computes its own height through computeBannerHeight.
	 */
	public void getMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int actualHeight;

		Point size = new Point();

		try {
			((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
			actualHeight = size.y;
		} catch (NoSuchMethodError e2) {
			CrashReporter.logException(e2);
			actualHeight = 0;
		}
		if (1 == CommonUtils.getOrientation(context)) {

			if (context.getString(R.string.screen_type).equalsIgnoreCase("1")) {
				bannerHeight = actualHeight / 1024.0F * 180.0F;
			} else if (context.getString(R.string.screen_type).equalsIgnoreCase("2")) {
				bannerHeight = actualHeight / 1024.0F * 210.0F;
			} else {
				bannerHeight = actualHeight / 1024.0F * 220.0F;
			}
		} else {
			bannerHeight = actualHeight / 768.0F * 240.0F;
		}
	}

	public void initBanner() {
		setOffscreenPageLimit(3);
		startAutoScroll(4000);
		setAutoScrollDurationFactor(10.0);
		setInterval(4000);
	}

	@SuppressWarnings("unchecked")
	public void loadBanners(ArrayList banners1, HomeMagazineFragment fragment) {

		this.banners = banners1;

		computeBannerHeight();

		// The float height is truncated by the cast, and the width wraps its content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) bannerHeight);
		setLayoutParams(lp);
		setClipToPadding(false);
		setAdapterFragment(fragment);
	}

	public void setAdapterFragment(HomeMagazineFragment fragment) {
		BannerPagerAdapter mAdapter = new BannerPagerAdapter(context, banners,fragment);
		mAdapter.setInfinite(true);
		setAdapter(mAdapter);
		// Starting at position banners.size() instead of 0, for example 5 for five banners, leaves
		// positions before the current one to page back to in the infinite adapter.
		setCurrentItem(banners.size());
	}

	public interface BannerPageListener {
		public void onBannerSelected(ArrayList banners1, int selected);
	}
}
