/*
 * Holds the background, the mondayTrending text and the wifiLogo image of this layout, each found
 * below the root by bind. inflate builds the layout first, and bind refuses to build the object if
 * any of the three is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.activity_trending_clips_list: the offline banner.
 */
public final class ActivityTrendingClipsListBinding {
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so a view of any kind with id bg is accepted.
   */
  public final View bg;

  public final TextView mondayTrending;

  public final ImageView wifiLogo;

  private ActivityTrendingClipsListBinding(RelativeLayout rootView, View bg, TextView mondayTrending, ImageView wifiLogo) {
    this.rootView = rootView;
    this.bg = bg;
    this.mondayTrending = mondayTrending;
    this.wifiLogo = wifiLogo;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityTrendingClipsListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityTrendingClipsListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // When told to attach, inflate returns the parent instead of the new root, so attaching is
    // left to addView below. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_trending_clips_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static ActivityTrendingClipsListBinding bind(View rootView) {
    // Set before each lookup so that, after a break, it names the first missing view.
    int id;
    missingId: {
      id = R.id.bg;
      View bg = ViewFinder.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.mondayTrending;
      TextView mondayTrending = ViewFinder.findChildViewById(rootView, id);
      if (mondayTrending == null) {
        break missingId;
      }

      id = R.id.wifiLogo;
      ImageView wifiLogo = ViewFinder.findChildViewById(rootView, id);
      if (wifiLogo == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a RelativeLayout.
      return new ActivityTrendingClipsListBinding((RelativeLayout) rootView, bg, mondayTrending, wifiLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
