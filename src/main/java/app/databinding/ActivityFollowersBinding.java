/*
 * Holds the views of the followers screen after checking that each one exists. inflate builds the
 * layout and passes its root to bind. bind looks up the back button, title, content area, list and
 * progress area in that order and fails on the first one it cannot find. The constructor only
 * stores what bind found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.activity_followers: followers, following, suggestions or likers.
 */
public final class ActivityFollowersBinding {
  private final RelativeLayout rootView;

  public final LinearLayout backButton;

  public final TextView titleText;

  public final RelativeLayout contentLayout;

  public final RecyclerView followersList;

  public final RelativeLayout progressLayout;

  private ActivityFollowersBinding(RelativeLayout rootView, LinearLayout backButton, TextView titleText, RelativeLayout contentLayout, RecyclerView followersList, RelativeLayout progressLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.followersList = followersList;
    this.progressLayout = progressLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityFollowersBinding inflate(LayoutInflater inflater) {
    // No parent: the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  public static ActivityFollowersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching, because with true the inflater would return the
    // parent rather than the layout's root. The parent still supplies layout params, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_followers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static ActivityFollowersBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it names the first view that was
      // missing.
      id = R.id.backButton;
      LinearLayout backButton = ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewFinder.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.followersList;
      RecyclerView followersList = ViewFinder.findChildViewById(rootView, id);
      if (followersList == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewFinder.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException.
      return new ActivityFollowersBinding((RelativeLayout) rootView, backButton, titleText, contentLayout, followersList, progressLayout);
    }
    // Reached only through a break. The error carries the full resource name of id, for example
    // the name of followersList when that list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
