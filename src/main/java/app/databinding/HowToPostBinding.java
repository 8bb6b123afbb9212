/*
 * Holds the back button, title, ViewPager and three page dots of this layout once bind has found
 * them all. inflate builds the layout and passes its root to bind, which checks each view in that
 * order and throws on the first absent one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.how_to_post, the how-to-post pager with its three page dots.
 */
public final class HowToPostBinding {
  private final LinearLayout rootView;

  public final LinearLayout backButton;

  public final TextView titleText;

  public final ViewPager viewPager;

  /**
   * The dots are plain Views, so a view of any type with these ids is accepted.
   */
  public final View dotOne;

  public final View dotTwo;

  public final View dotThree;

  private HowToPostBinding(LinearLayout rootView, LinearLayout backButton, TextView titleText, ViewPager viewPager, View dotOne, View dotTwo, View dotThree) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.viewPager = viewPager;
    this.dotOne = dotOne;
    this.dotTwo = dotTwo;
    this.dotThree = dotThree;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HowToPostBinding inflate(LayoutInflater inflater) {
    // No parent: the root is left detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  public static HowToPostBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Attaching is done with addView below, because with attachToRoot true the inflater would
    // return the parent rather than this root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.how_to_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static HowToPostBinding bind(View rootView) {
    // Set before each lookup, so after a break it is the id of the first missing view.
    int id;
    missingId: {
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

      id = R.id.viewPager;
      ViewPager viewPager = ViewFinder.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.dotOne;
      View dotOne = ViewFinder.findChildViewById(rootView, id);
      if (dotOne == null) {
        break missingId;
      }

      id = R.id.dotTwo;
      View dotTwo = ViewFinder.findChildViewById(rootView, id);
      if (dotTwo == null) {
        break missingId;
      }

      id = R.id.dotThree;
      View dotThree = ViewFinder.findChildViewById(rootView, id);
      if (dotThree == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new HowToPostBinding((LinearLayout) rootView, backButton, titleText, viewPager, dotOne, dotTwo, dotThree);
    }
    // The message names the missing view by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
