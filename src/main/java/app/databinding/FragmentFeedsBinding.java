/*
 * Binds the views of the fragment_feeds layout to typed final fields so callers reach them without
 * repeated lookups. inflate builds the layout and hands its root to bind. bind looks up each
 * required child in a fixed order and passes them to the private constructor only if all of them
 * are found. A missing child stops bind at the first gap and raises NullPointerException naming
 * that id, so any instance that exists holds non-null views. The container field and the root are
 * the same RelativeLayout object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.mynewstand.views.EvrorexTextViewHindMedium;
import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

public final class FragmentFeedsBinding {
  private final RelativeLayout rootView;

  public final Button btnScrollToTop;

  public final EvrorexTextViewHindRegular clipUndelete;

  public final RelativeLayout container;

  public final EvrorexTextViewHindMedium createProfileButton;

  public final EvrorexTextViewHindMedium emptyText;

  public final RelativeLayout feedsListLayout;

  public final MProgress feedsListProgress;

  public final LinearLayout noFollowClipsFound;

  public final RelativeLayout postButton;

  public final ImageView profileImageEmpty;

  public final NestedScrollView profileNotCreated;

  public final RecyclerView recyclerviewFeeds;

  public final EvrorexTextViewHindRegular txtStatus;

  /**
   * Private, so instances come only from bind, which has already checked every argument to be
   * non-null.
   */
  private FragmentFeedsBinding(RelativeLayout rootView, Button btnScrollToTop,
      EvrorexTextViewHindRegular clipUndelete, RelativeLayout container,
      EvrorexTextViewHindMedium createProfileButton,
      EvrorexTextViewHindMedium emptyText, RelativeLayout feedsListLayout,
      MProgress feedsListProgress, LinearLayout noFollowClipsFound,
      RelativeLayout postButton, ImageView profileImageEmpty,
      NestedScrollView profileNotCreated, RecyclerView recyclerviewFeeds,
      EvrorexTextViewHindRegular txtStatus) {
    this.rootView = rootView;
    this.btnScrollToTop = btnScrollToTop;
    this.clipUndelete = clipUndelete;
    this.container = container;
    this.createProfileButton = createProfileButton;
    this.emptyText = emptyText;
    this.feedsListLayout = feedsListLayout;
    this.feedsListProgress = feedsListProgress;
    this.noFollowClipsFound = noFollowClipsFound;
    this.postButton = postButton;
    this.profileImageEmpty = profileImageEmpty;
    this.profileNotCreated = profileNotCreated;
    this.recyclerviewFeeds = recyclerviewFeeds;
    this.txtStatus = txtStatus;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentFeedsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without adding it; the add happens below only on request. parent must be non-null when
    // attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.fragment_feeds, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentFeedsBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so after any break id holds the lookup that failed;
    // views after the first missing one are never checked. A view that exists but has another
    // class fails its cast with ClassCastException instead.
    missingId: {
      id = R.id.btnScrollToTop;
      Button btnScrollToTop = (Button) ViewFinder.findChildViewById(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      id = R.id.clipUndelete;
      EvrorexTextViewHindRegular clipUndelete =
          (EvrorexTextViewHindRegular) ViewFinder.findChildViewById(rootView, id);
      if (clipUndelete == null) {
        break missingId;
      }

      // container is the root itself, not a child lookup, so it needs no null check; the cast
      // throws ClassCastException if the layout root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.create_profile_button;
      EvrorexTextViewHindMedium createProfileButton =
          (EvrorexTextViewHindMedium) ViewFinder.findChildViewById(rootView, id);
      if (createProfileButton == null) {
        break missingId;
      }

      // The layout id empty_txt differs from the field name emptyText, and post_button likewise
      // differs from postButton; renaming either side must keep these lookups in step.
      id = R.id.empty_txt;
      EvrorexTextViewHindMedium emptyText =
          (EvrorexTextViewHindMedium) ViewFinder.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.feedsListLayout;
      RelativeLayout feedsListLayout = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
      if (feedsListLayout == null) {
        break missingId;
      }

      id = R.id.feedsListProgress;
      MProgress feedsListProgress = (MProgress) ViewFinder.findChildViewById(rootView, id);
      if (feedsListProgress == null) {
        break missingId;
      }

      id = R.id.noFollowClipsFound;
      LinearLayout noFollowClipsFound = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (noFollowClipsFound == null) {
        break missingId;
      }

      id = R.id.post_button;
      RelativeLayout postButton = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
      if (postButton == null) {
        break missingId;
      }

      id = R.id.profile_image_empty;
      ImageView profileImageEmpty = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (profileImageEmpty == null) {
        break missingId;
      }

      id = R.id.profile_not_created;
      NestedScrollView profileNotCreated =
          (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
      if (profileNotCreated == null) {
        break missingId;
      }

      id = R.id.recyclerviewFeeds;
      RecyclerView recyclerviewFeeds = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
      if (recyclerviewFeeds == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      EvrorexTextViewHindRegular txtStatus =
          (EvrorexTextViewHindRegular) ViewFinder.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // Reached only when all twelve child lookups succeeded.
      return new FragmentFeedsBinding((RelativeLayout) rootView, btnScrollToTop, clipUndelete,
          container, createProfileButton, emptyText, feedsListLayout, feedsListProgress,
          noFollowClipsFound, postButton, profileImageEmpty, profileNotCreated, recyclerviewFeeds,
          txtStatus);
    }
    // Turns the numeric id into its resource name for the message. For example, if only txtStatus
    // is absent, the first eleven checks pass, id is left at R.id.txtStatus, and the message ends
    // with that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
