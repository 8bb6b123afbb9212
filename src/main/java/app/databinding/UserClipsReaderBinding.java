/*
 * Binds the activity_user_clips_reader screen, a CoordinatorLayout root with twelve required
 * views: a share image, three linear layouts, a TextView named imgBack, two frame layouts, a
 * relative layout, a ViewPager and three more text views. inflate builds the tree unattached, adds
 * it to a parent only on request, then calls bind; bind can also wrap a root inflated elsewhere.
 * bind resolves the IDs in a fixed order. It returns a binding only when all twelve are found and
 * otherwise throws a NullPointerException naming the first missing ID.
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
import com.evrorex.yctbooks.R;

public final class UserClipsReaderBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView currentClipShare;

  @NonNull
  public final LinearLayout dummyView;

  /**
   * Typed as TextView, so ImageView methods are not available on it despite the field name.
   */
  @NonNull
  public final TextView imgBack;

  @NonNull
  public final LinearLayout openReader;

  @NonNull
  public final EvrorexTextViewHindRegular progressTxt;

  @NonNull
  public final FrameLayout readerContentLayout;

  @NonNull
  public final FrameLayout readerProgressLayout;

  /**
   * Looked up under R.id.share_layout; this one is a RelativeLayout, whereas the trending reader's
   * shareLayout is a LinearLayout, so shared code cannot treat the two alike.
   */
  @NonNull
  public final RelativeLayout shareLayout;

  @NonNull
  public final LinearLayout shareUserClip;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final EvrorexTextViewHindBold txtMagazineName;

  @NonNull
  public final ViewPager userClipsViewPager;

  private UserClipsReaderBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView currentClipShare, @NonNull LinearLayout dummyView,
      @NonNull TextView imgBack, @NonNull LinearLayout openReader,
      @NonNull EvrorexTextViewHindRegular progressTxt, @NonNull FrameLayout readerContentLayout,
      @NonNull FrameLayout readerProgressLayout, @NonNull RelativeLayout shareLayout,
      @NonNull LinearLayout shareUserClip, @NonNull TextView txtDescription,
      @NonNull EvrorexTextViewHindBold txtMagazineName, @NonNull ViewPager userClipsViewPager) {
    this.rootView = rootView;
    this.currentClipShare = currentClipShare;
    this.dummyView = dummyView;
    this.imgBack = imgBack;
    this.openReader = openReader;
    this.progressTxt = progressTxt;
    this.readerContentLayout = readerContentLayout;
    this.readerProgressLayout = readerProgressLayout;
    this.shareLayout = shareLayout;
    this.shareUserClip = shareUserClip;
    this.txtDescription = txtDescription;
    this.txtMagazineName = txtMagazineName;
    this.userClipsViewPager = userClipsViewPager;
  }

  /**
   * Returns the same CoordinatorLayout that bind received, so every field below lies inside it.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserClipsReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attach false; attaching is impossible without a parent, since addView would
    // be called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserClipsReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the inflated root itself, not the parent, reaches bind and its
    // CoordinatorLayout cast.
    View root = inflater.inflate(R.layout.activity_user_clips_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserClipsReaderBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.currentClipShare;
      ImageView currentClipShare = ViewFinder.findChildViewById(rootView, id);
      if (currentClipShare == null) {
        break missingId;
      }

      id = R.id.dummy_view;
      LinearLayout dummyView = ViewFinder.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.imgBack;
      TextView imgBack = ViewFinder.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.openReader;
      LinearLayout openReader = ViewFinder.findChildViewById(rootView, id);
      if (openReader == null) {
        break missingId;
      }

      id = R.id.progressTxt;
      EvrorexTextViewHindRegular progressTxt = ViewFinder.findChildViewById(rootView, id);
      if (progressTxt == null) {
        break missingId;
      }

      id = R.id.readerContentLayout;
      FrameLayout readerContentLayout = ViewFinder.findChildViewById(rootView, id);
      if (readerContentLayout == null) {
        break missingId;
      }

      // The ID readerProgreeLayout fills the readerProgressLayout field, as in the trending
      // reader; the layout entry must keep this exact name.
      id = R.id.readerProgreeLayout;
      FrameLayout readerProgressLayout = ViewFinder.findChildViewById(rootView, id);
      if (readerProgressLayout == null) {
        break missingId;
      }

      id = R.id.share_layout;
      RelativeLayout shareLayout = ViewFinder.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.shareUserClip;
      LinearLayout shareUserClip = ViewFinder.findChildViewById(rootView, id);
      if (shareUserClip == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = ViewFinder.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtMagazineName;
      EvrorexTextViewHindBold txtMagazineName = ViewFinder.findChildViewById(rootView, id);
      if (txtMagazineName == null) {
        break missingId;
      }

      id = R.id.userClipsViewPager;
      ViewPager userClipsViewPager = ViewFinder.findChildViewById(rootView, id);
      if (userClipsViewPager == null) {
        break missingId;
      }

      // The cast runs only after all twelve lookups succeed, so a root of another type shows up as
      // ClassCastException rather than as the missing-view message.
      return new UserClipsReaderBinding((CoordinatorLayout) rootView, currentClipShare, dummyView,
          imgBack, openReader, progressTxt, readerContentLayout, readerProgressLayout, shareLayout,
          shareUserClip, txtDescription, txtMagazineName, userClipsViewPager);
    }
    // Example: a layout lacking both openReader and progressTxt fails on openReader, the earlier
    // of the two in lookup order, and progressTxt is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
