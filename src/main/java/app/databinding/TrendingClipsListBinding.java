/*
 * Wraps the activity_trending_clips_list_new screen layout, whose LinearLayout root holds a back
 * row, a ViewPager and a TabLayout. The one-argument inflate builds a whole screen with no parent;
 * the three-argument form can add the result to a parent, and both end in bind. bind resolves
 * back, container and tabLayout in that order and throws, naming the first one absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import bindingutil.ViewFinder;

import com.google.android.material.tabs.TabLayout;
import com.evrorex.yctbooks.R;

public final class TrendingClipsListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout back;

  @NonNull
  public final ViewPager container;

  @NonNull
  public final TabLayout tabLayout;

  private TrendingClipsListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout back, @NonNull ViewPager container, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.back = back;
    this.container = container;
    this.tabLayout = tabLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrendingClipsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, inflation has no parent to take layout params from, and attachToParent
    // must stay false because addView would otherwise be called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrendingClipsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trending_clips_list_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrendingClipsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      LinearLayout back = ViewFinder.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      // Here container is the ViewPager found by ID, not the root as in the item bindings, so the
      // same field name means a different view.
      id = R.id.container;
      ViewPager container = ViewFinder.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewFinder.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new TrendingClipsListBinding((LinearLayout) rootView, back, container, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
