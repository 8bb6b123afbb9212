/*
 * Wraps the views of the follow_suggestion_item layout so callers reach them through typed fields
 * instead of repeated lookups. inflate builds the tree and hands its root to bind. bind finds each
 * required child by ID and either returns a filled binding or throws, naming the first ID it could
 * not find. The root is kept twice, as the private rootView and the public container, and both are
 * the same RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bindingutil.ViewFinder;

import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.yctbooks.R;

public final class FollowSuggestionItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView followProfilePic;

  @NonNull
  public final EvrorexTextViewHindRegular followUsername;

  @NonNull
  public final RelativeLayout container;

  private FollowSuggestionItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView followProfilePic, @NonNull EvrorexTextViewHindRegular followUsername,
      @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.followProfilePic = followProfilePic;
    this.followUsername = followUsername;
    this.container = container;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FollowSuggestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the item's own root rather than the parent, which
    // bind needs; parent still supplies the layout params.
    View root = inflater.inflate(R.layout.follow_suggestion_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must then be non-null or addView fails
      // with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FollowSuggestionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      RelativeLayout container = (RelativeLayout) rootView;

      return new FollowSuggestionItemBinding((RelativeLayout) rootView, followProfilePic,
          followUsername, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
