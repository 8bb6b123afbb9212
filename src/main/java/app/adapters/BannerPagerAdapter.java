/*
 * Supplies the pages of a banner carousel to a ViewPager. The constructor copies the banner list
 * and sizes pages from the real display size, the orientation and a screen-type string.
 * instantiateItem then builds one LinearLayout per page holding an image loaded with Glide, or a
 * blue placeholder when the list is empty. Page positions are wrapped onto the list with a modulo,
 * so with infinite mode on and two or more banners the pager can report Integer.MAX_VALUE pages. A
 * tap on a page passes the copied list and the wrapped index to the listener.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.ImageLoader;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.mynewstand.views.BannerViewNew;
import com.evrorex.mynewstand.views.MImageViewBanner;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    public Context context;
    private ArrayList banners = new ArrayList();
    private BannerViewNew.BannerPageListener listener;
    private boolean infinite;
    private float screenWidth, bannerHeight;
    private int orientation;
    private String screenType;
    private ImageLoader helper;
    private final String resourcePrefix = "android.resource://";
    private final String slash = "/";

    public BannerPagerAdapter(Context context, ArrayList banners, BannerViewNew.BannerPageListener listener) {
        this.context = context;
        // This is a shallow copy, so later adds or removes on the caller's list don't change the
        // pages. computeSizes must run here because every page takes its height from bannerHeight.
        this.banners = (ArrayList) banners.clone();
        this.listener = listener;
        computeSizes();
        helper = new ImageLoader(context);
    }

    private void computeSizes() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Point size = new Point();
        try {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
            screenWidth = size.x;
            bannerHeight = size.y;
        } catch (NoSuchMethodError err) {
            AppLog.info("error", "it can't work");
        }
        screenType = context.getString(R.string.screen_type);
        orientation = context.getResources().getConfiguration().orientation;
        // Scale the banner height relative to a reference screen height
        if (orientation == 1) {
            if (!screenType.equalsIgnoreCase("1")) {
                bannerHeight = ((bannerHeight / 1024) * 240);
            } else
                bannerHeight = ((bannerHeight / 1024) * 185);
        } else {
            // In other orientations the reference height is 768, so a 1536-pixel height gives 1536
            // / 768 * 240 = 480.
            bannerHeight = (bannerHeight / (768)) * 240;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Both branches of instantiateItem return a LinearLayout, which is what this cast expects.
        container.removeView((LinearLayout) object);
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // One banner or none gives a single page, which is the placeholder when there are none.
        // Infinite mode only changes the count from two banners up.
        if (banners.size() == 1)
            return banners.size();
        else if (banners.size() == 0)
            return 1;
        else
            return infinite ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For an empty list the page is a blue ImageView, and it gets no click listener.
        if (banners.size() == 0) {
            ImageView imageView = new ImageView(context);
            imageView.setId(position);
            imageView.setBackgroundColor(Color.BLUE);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) bannerHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(layoutParams);
            LinearLayout parentLayout = new LinearLayout(context);
            parentLayout.addView(imageView, layoutParams);
            container.addView(parentLayout);
            return parentLayout;
        } else {
            // Wrap the page position onto the banner list for infinite scrolling
            position = position % getBannerCount();
            MImageViewBanner imageView = new MImageViewBanner(context);
            // For example, with 3 banners page 7 wraps to 7 % 3 = 1, so this id is 9001 and the
            // layout id below is 1.
            imageView.setId(9000 + position);
            imageView.setImageMode(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(layoutParams);
            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL value, so the image is requested at full
            // size and fitCenter scales it into the view.
            com.bumptech.glide.Glide.with(imageView).load(((Banners) banners.get(position)).getImage()).apply(new com.bumptech.glide.request.RequestOptions().fitCenter().format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).override(Integer.MIN_VALUE)).into(imageView);
            LinearLayout parentLayout = new LinearLayout(context);
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight));
            // The layout id carries the wrapped index, and the click handler reads it back from
            // the view instead of capturing position.
            parentLayout.setId(position);
            parentLayout.addView(imageView);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = view.getId();
                    if (listener != null)
                        listener.onBannerSelected(banners, index);
                }
            });
            container.addView(parentLayout);
            return parentLayout;
        }
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // Pages are keyed by their own view, since instantiateItem returns the layout it added to
        // the container.
        return container == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    public int getBannerCount() {
        return banners.size();
    }

    public BannerPagerAdapter setInfinite(boolean infinite) {
        // Returns this so the call can be chained after the constructor.
        this.infinite = infinite;
        return this;
    }
}
