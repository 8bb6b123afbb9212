/*
 * Wraps the views of the follow_user_details_item layout, a RelativeLayout root holding a button,
 * an image and two custom text views, behind typed fields. inflate builds the tree without
 * attaching it, adds it to the parent by hand if asked, and passes the item root to bind. bind
 * checks the four children in a fixed order and throws a NullPointerException naming the first
 * missing ID. The constructor is reached only after every lookup succeeds, so a returned binding
 * always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bindingutil.ViewFinder;

import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.yctbooks.R;

public final class FollowUserDetailsItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button followButton;

  @NonNull
  public final ImageView followProfilePic;

  @NonNull
  public final EvrorexTextViewHindRegular followUsername;

  @NonNull
  public final EvrorexTextViewHindRegular followUsernameStatus;

  @NonNull
  public final RelativeLayout container;

  private FollowUserDetailsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull Button followButton, @NonNull ImageView followProfilePic,
      @NonNull EvrorexTextViewHindRegular followUsername,
      @NonNull EvrorexTextViewHindRegular followUsernameStatus,
      @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.followButton = followButton;
    this.followProfilePic = followProfilePic;
    this.followUsername = followUsername;
    this.followUsernameStatus = followUsernameStatus;
    this.container = container;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowUserDetailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.follow_user_details_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowUserDetailsItemBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it holds the ID that failed and the message
    // below can name it.
    int id;
    missingId: {
      id = R.id.follow_button;
      Button followButton = ViewFinder.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.follow_profile_pic;
      ImageView followProfilePic = ViewFinder.findChildViewById(rootView, id);
      if (followProfilePic == null) {
        break missingId;
      }

      id = R.id.follow_username;
      EvrorexTextViewHindRegular followUsername = ViewFinder.findChildViewById(rootView, id);
      if (followUsername == null) {
        break missingId;
      }

      id = R.id.follow_username_status;
      EvrorexTextViewHindRegular followUsernameStatus = ViewFinder.findChildViewById(rootView, id);
      if (followUsernameStatus == null) {
        break missingId;
      }

      // The root doubles as container; this cast, like the one below, throws ClassCastException if
      // the layout's root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      return new FollowUserDetailsItemBinding((RelativeLayout) rootView, followButton,
          followProfilePic, followUsername, followUsernameStatus, container);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message, for
    // example ending in id/follow_username_status if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
