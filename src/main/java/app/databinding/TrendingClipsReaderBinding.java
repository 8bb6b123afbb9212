/*
 * Binds the activity_trending_clips_reader screen, whose CoordinatorLayout root holds twenty-three
 * required views: five image views, six linear layouts, a relative layout, two frame layouts, a
 * ViewPager and eight text views of four text classes. Callers either inflate it, with the
 * one-argument form for a whole screen, or pass an existing root to bind. bind resolves the IDs
 * one at a time in alphabetical order of ID, stops at the first one missing and throws a
 * NullPointerException naming it. Only when all are found does it call the constructor, so every
 * public field of a returned binding refers to a view in that tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import bindingutil.ViewFinder;

import com.evrorex.mynewstand.views.EvrorexTextViewHindBold;
import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.mynewstand.views.EvrorexTextViewHindSemiBold;
import com.evrorex.yctbooks.R;

public final class TrendingClipsReaderBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object bind received, cast to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView closeClipsReader;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageView currentClipFav;

  @NonNull
  public final ImageView currentClipShare;

  @NonNull
  public final ImageView currentClipStar;

  @NonNull
  public final ImageView imgUser;

  @NonNull
  public final LinearLayout layoutCloseReader;

  @NonNull
  public final LinearLayout layoutOpenProfile;

  @NonNull
  public final LinearLayout layoutOpenReader;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final EvrorexTextViewHindRegular likesText;

  @NonNull
  public final FrameLayout readerContentLayout;

  @NonNull
  public final FrameLayout readerProgressLayout;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final LinearLayout starLayout;

  @NonNull
  public final ViewPager trendingClipsViewPager;

  /**
   * Declared as a plain TextView, unlike the other text fields, so only TextView methods are
   * available on it without a cast.
   */
  @NonNull
  public final TextView txtDescription;

  /**
   * The only EvrorexTextViewHindSemiBold in the binding; likesText is a separate
   * EvrorexTextViewHindRegular view.
   */
  @NonNull
  public final EvrorexTextViewHindSemiBold txtLikesCount;

  @NonNull
  public final EvrorexTextViewHindBold txtMagazineName;

  @NonNull
  public final EvrorexTextViewHindRegular txtNickName;

  @NonNull
  public final EvrorexTextViewHindRegular txtProgressMsg;

  @NonNull
  public final EvrorexTextViewHindRegular txtStatus;

  @NonNull
  public final EvrorexTextViewHindRegular txtTimePosted;

  /**
   * Arguments follow the lookup order in bind. Many share a type (ImageView, LinearLayout,
   * EvrorexTextViewHindRegular), so swapping two compiles cleanly and binds the wrong view.
   */
  private TrendingClipsReaderBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView closeClipsReader, @NonNull RelativeLayout contentLayout,
      @NonNull ImageView currentClipFav, @NonNull ImageView currentClipShare,
      @NonNull ImageView currentClipStar, @NonNull ImageView imgUser,
      @NonNull LinearLayout layoutCloseReader, @NonNull LinearLayout layoutOpenProfile,
      @NonNull LinearLayout layoutOpenReader, @NonNull LinearLayout likeLayout,
      @NonNull EvrorexTextViewHindRegular likesText, @NonNull FrameLayout readerContentLayout,
      @NonNull FrameLayout readerProgressLayout, @NonNull LinearLayout shareLayout,
      @NonNull LinearLayout starLayout, @NonNull ViewPager trendingClipsViewPager,
      @NonNull TextView txtDescription, @NonNull EvrorexTextViewHindSemiBold txtLikesCount,
      @NonNull EvrorexTextViewHindBold txtMagazineName, @NonNull EvrorexTextViewHindRegular txtNickName,
      @NonNull EvrorexTextViewHindRegular txtProgressMsg, @NonNull EvrorexTextViewHindRegular txtStatus,
      @NonNull EvrorexTextViewHindRegular txtTimePosted) {
    // Fields are assigned one-to-one from the parameters with no checks; non-null values depend
    // entirely on bind having rejected any missing view first.
    this.rootView = rootView;
    this.closeClipsReader = closeClipsReader;
    this.contentLayout = contentLayout;
    this.currentClipFav = currentClipFav;
    this.currentClipShare = currentClipShare;
    this.currentClipStar = currentClipStar;
    this.imgUser = imgUser;
    this.layoutCloseReader = layoutCloseReader;
    this.layoutOpenProfile = layoutOpenProfile;
    this.layoutOpenReader = layoutOpenReader;
    this.likeLayout = likeLayout;
    this.likesText = likesText;
    this.readerContentLayout = readerContentLayout;
    this.readerProgressLayout = readerProgressLayout;
    this.shareLayout = shareLayout;
    this.starLayout = starLayout;
    this.trendingClipsViewPager = trendingClipsViewPager;
    this.txtDescription = txtDescription;
    this.txtLikesCount = txtLikesCount;
    this.txtMagazineName = txtMagazineName;
    this.txtNickName = txtNickName;
    this.txtProgressMsg = txtProgressMsg;
    this.txtStatus = txtStatus;
    this.txtTimePosted = txtTimePosted;
  }

  /**
   * Returns the root itself, and every public field below lives inside this tree.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrendingClipsReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attach false, the only workable pairing, since attaching with no
    // parent would call addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrendingClipsReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the returned view is the screen's root, not the parent;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_trending_clips_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrendingClipsReaderBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so when a lookup breaks out of the labeled block it still
    // holds the failing ID for the message.
    int id;
    // Every break leaves this block and falls through to the throw, while success returns from
    // inside it.
    missingId: {
      id = R.id.closeClipsReader;
      // Each local is assigned from findChildViewById without a cast, so a view with this ID but
      // another class fails with ClassCastException rather than the missing-view exception.
      ImageView closeClipsReader = ViewFinder.findChildViewById(rootView, id);
      if (closeClipsReader == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.currentClipFav;
      ImageView currentClipFav = ViewFinder.findChildViewById(rootView, id);
      if (currentClipFav == null) {
        break missingId;
      }

      id = R.id.currentClipShare;
      ImageView currentClipShare = ViewFinder.findChildViewById(rootView, id);
      if (currentClipShare == null) {
        break missingId;
      }

      id = R.id.currentClipStar;
      ImageView currentClipStar = ViewFinder.findChildViewById(rootView, id);
      if (currentClipStar == null) {
        break missingId;
      }

      id = R.id.imgUser;
      ImageView imgUser = ViewFinder.findChildViewById(rootView, id);
      if (imgUser == null) {
        break missingId;
      }

      id = R.id.layoutCloseReader;
      LinearLayout layoutCloseReader = ViewFinder.findChildViewById(rootView, id);
      if (layoutCloseReader == null) {
        break missingId;
      }

      id = R.id.layoutOpenProfile;
      LinearLayout layoutOpenProfile = ViewFinder.findChildViewById(rootView, id);
      if (layoutOpenProfile == null) {
        break missingId;
      }

      id = R.id.layoutOpenReader;
      LinearLayout layoutOpenReader = ViewFinder.findChildViewById(rootView, id);
      if (layoutOpenReader == null) {
        break missingId;
      }

      id = R.id.likeLayout;
      LinearLayout likeLayout = ViewFinder.findChildViewById(rootView, id);
      if (likeLayout == null) {
        break missingId;
      }

      id = R.id.likesText;
      EvrorexTextViewHindRegular likesText = ViewFinder.findChildViewById(rootView, id);
      if (likesText == null) {
        break missingId;
      }

      id = R.id.readerContentLayout;
      FrameLayout readerContentLayout = ViewFinder.findChildViewById(rootView, id);
      if (readerContentLayout == null) {
        break missingId;
      }

      // The ID spelled readerProgreeLayout fills the readerProgressLayout field; the field name
      // and the layout entry must be kept in step separately, and a search for one will not find
      // the other.
      id = R.id.readerProgreeLayout;
      FrameLayout readerProgressLayout = ViewFinder.findChildViewById(rootView, id);
      if (readerProgressLayout == null) {
        break missingId;
      }

      id = R.id.shareLayout;
      LinearLayout shareLayout = ViewFinder.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.starLayout;
      LinearLayout starLayout = ViewFinder.findChildViewById(rootView, id);
      if (starLayout == null) {
        break missingId;
      }

      // The lookup order here decides which ID a layout with several missing views reports first;
      // moving a block changes that report.
      id = R.id.trendingClipsViewPager;
      ViewPager trendingClipsViewPager = ViewFinder.findChildViewById(rootView, id);
      if (trendingClipsViewPager == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = ViewFinder.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtLikesCount;
      EvrorexTextViewHindSemiBold txtLikesCount = ViewFinder.findChildViewById(rootView, id);
      if (txtLikesCount == null) {
        break missingId;
      }

      id = R.id.txtMagazineName;
      EvrorexTextViewHindBold txtMagazineName = ViewFinder.findChildViewById(rootView, id);
      if (txtMagazineName == null) {
        break missingId;
      }

      id = R.id.txtNickName;
      EvrorexTextViewHindRegular txtNickName = ViewFinder.findChildViewById(rootView, id);
      if (txtNickName == null) {
        break missingId;
      }

      id = R.id.txtProgressMsg;
      EvrorexTextViewHindRegular txtProgressMsg = ViewFinder.findChildViewById(rootView, id);
      if (txtProgressMsg == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      EvrorexTextViewHindRegular txtStatus = ViewFinder.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all 23 views were found.
      id = R.id.txtTimePosted;
      EvrorexTextViewHindRegular txtTimePosted = ViewFinder.findChildViewById(rootView, id);
      if (txtTimePosted == null) {
        break missingId;
      }

      // The root cast comes only after all 23 lookups, so a root of the wrong type surfaces as
      // ClassCastException only once every child was found.
      return new TrendingClipsReaderBinding((CoordinatorLayout) rootView, closeClipsReader,
          contentLayout, currentClipFav, currentClipShare, currentClipStar, imgUser,
          layoutCloseReader, layoutOpenProfile, layoutOpenReader, likeLayout, likesText,
          readerContentLayout, readerProgressLayout, shareLayout, starLayout, trendingClipsViewPager,
          txtDescription, txtLikesCount, txtMagazineName, txtNickName, txtProgressMsg, txtStatus,
          txtTimePosted);
    }
    // Worked case: if both likesText and txtStatus are absent, likesText is checked first, so the
    // message names only likesText; adding it and binding again then reveals txtStatus.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException is used, so callers need no throws clause and a layout
    // that lacks a view fails at the first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
