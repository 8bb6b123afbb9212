/*
 * Supplies a ViewPager with one banner page per Banners entry, each a LinearLayout wrapping an
 * image whose thumbnail ImageLoader fetches from the entry's image, or a single blue placeholder
 * page when the list is empty. The constructor copies the list and calls computeBannerHeight once,
 * which reads the real screen size and scales it into the fixed page height that every later
 * instantiateItem call uses. Taps on a banner go to the hosting context, if it implements the
 * banner listener, along with the whole list and the tapped index.
 */
package com.evrorex.mynewstand.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.talvarex.evrorex.utils.AppLog;
import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.ImageLoader;
import com.evrorex.mynewstand.models.Banners;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

  private final String resourceUriPrefix = "android" + "." + "resource" + "://";
  private final String pathSeparator = "/";
  private ArrayList<Banners> banners = new ArrayList<Banners>();
  public Context context;
  /**
   * Both start at zero and stay zero if reading the screen size fails; bannerHeight is the pixel
   * height given to every page.
   */
  private float bannerHeight, screenWidth;
  private ImageLoader imageLoader;
  private BannerViewNewCustom.BannerCustomPageListener bannerClickListener;
  private int orientation;
  private String screenType;

  public BannerPagerAdapter(Context context,
                            ArrayList<Banners> objects) {
    this.context = context;
    // ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list do not
    // change getCount; objects must not be null.
    this.banners = (ArrayList<Banners>) objects.clone();

    // Must run before any instantiateItem call, since every page's height is taken from
    // bannerHeight.
    computeBannerHeight();

    imageLoader = new ImageLoader(context);
  }

  @Override
  public int getCount() {
    // An empty list still reports one page so the pager shows the blue placeholder built in
    // instantiateItem.
    if (banners.size() == 0) {
      return 1;
    } else {
      return banners.size();
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself, so an identity comparison is enough.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    if (banners.size() == 0) {
      Log.d(BannerPagerAdapter.class.getSimpleName(), "URL 0");
      ImageView imageViewLocal = new ImageView(this.context);
      imageViewLocal.setId(position);
      imageViewLocal.setBackgroundColor(Color.BLUE);
      imageViewLocal.setAdjustViewBounds(true);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) bannerHeight);
      params.gravity = Gravity.CENTER_HORIZONTAL;
      imageViewLocal.setLayoutParams(params);
      LinearLayout lTouchAblse = new LinearLayout(this.context);
      lTouchAblse.addView(imageViewLocal, params);
      container.addView(lTouchAblse);
      return lTouchAblse;

    } else {
      Log.d(BannerPagerAdapter.class.getSimpleName(), "URL " + banners.size());
      Log.d(BannerPagerAdapter.class.getSimpleName(), "URL " + banners.get(position));

      MImageView imageViewRemote = new MImageView(this.context);
      // The id stores the position; the click listener reads it back from the view instead of
      // capturing the parameter.
      imageViewRemote.setId(position);
      imageViewRemote.setAdjustViewBounds(true);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
      params.gravity = Gravity.CENTER;
      imageViewRemote.setLayoutParams(params);
      imageLoader.loadImageThumbnail(banners.get(position).getImage(), imageViewRemote);
      imageViewRemote.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          int position = v.getId();
          if (bannerClickListener != null) {
            // Passes the full banner list with the tapped index, so the listener resolves the
            // banner itself.
            bannerClickListener.onBannerSelected(banners, position);
          }
        }
      });

      LinearLayout lTouchAble = new LinearLayout(this.context);
      lTouchAble.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams line_postsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerHeight);
      lTouchAble.setLayoutParams(line_postsParams);
      lTouchAble.setId(position);
      lTouchAble.addView(imageViewRemote);
      container.addView(lTouchAble);

      return lTouchAble;
    }

  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Both branches of instantiateItem return a LinearLayout, so this cast holds for any page this
    // adapter created.
    container.removeView((LinearLayout) object);

  }

  @Override
  public void finishUpdate(ViewGroup container) {
    super.finishUpdate(container);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
  }

  @Override
  public void finishUpdate(View container) {
    super.finishUpdate(container);
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  private void computeBannerHeight() {
    try {
      DisplayMetrics dm = new DisplayMetrics();

      ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

      Point size = new Point();
      // getRealSize reports the full display size; where the method is missing, the
      // NoSuchMethodError is caught and both sizes stay zero.
      try {
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);

        int width = size.x;
        int height = size.y;
        screenWidth = width;
        bannerHeight = height;
      } catch (java.lang.NoSuchMethodError ignore) {
        AppLog.info("error", "it can't work");

      }



      screenType = context.getString(R.string.screen_type);
      orientation = context.getResources().getConfiguration().orientation;

      // The click listener is wired only when the context implements the interface; otherwise taps
      // are ignored.
      if (context instanceof BannerViewNewCustom.BannerCustomPageListener)
        bannerClickListener = (BannerViewNewCustom.BannerCustomPageListener) context;


      // Scale the real screen height down to the banner height for this device type
      switch (CommonUtils.getOrientation(context)) {
        // Example: a real height of 2048 with screen type "1" gives 2048 / 1024 * 190 = 380
        // pixels; type "2" and all others use 210 and 220 per 1024.
        case 1:

          if (screenType.equalsIgnoreCase("1"))
            bannerHeight = ((bannerHeight / 1024) * 190);
          else if (screenType.equalsIgnoreCase("2"))
            bannerHeight = ((bannerHeight / 1024) * 210);
          else
            bannerHeight = ((bannerHeight / 1024) * 220);

          break;
        default:
          // Any other value scales by 240 per 768, e.g. a real height of 1536 gives 480 pixels.
          bannerHeight = ((bannerHeight / 768) * 240);
          break;

      }

    } catch (Exception e) {
      // Any exception, such as context not being an Activity, is only printed; fields not yet set
      // keep their defaults, so pages may get zero height.
      e.printStackTrace();
    }
  }



}
