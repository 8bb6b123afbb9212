/*
 * Holds the back button, close icon and help list of this layout. inflate builds the layout, and
 * bind checks that each view is present, in that order, before the constructor stores them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.clip_help_screen, the clips help pages.
 */
public final class ClipHelpScreenBinding {
  private final LinearLayout rootView;

  public final LinearLayout backButton;

  public final TextView closeIcon;

  public final RecyclerView helpList;

  private ClipHelpScreenBinding(LinearLayout rootView, LinearLayout backButton, TextView closeIcon, RecyclerView helpList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeIcon = closeIcon;
    this.helpList = helpList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ClipHelpScreenBinding inflate(LayoutInflater inflater) {
    // With a null parent the root is not attached and takes no layout params from a parent.
    return inflate(inflater, null, false);
  }

  public static ClipHelpScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, whose result would then be the parent. addView below attaches
    // the root itself, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.clip_help_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static ClipHelpScreenBinding bind(View rootView) {
    // Assigned before each lookup, so a break leaves the first missing view's id here.
    int id;
    missingId: {
      id = R.id.backButton;
      LinearLayout backButton = ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      TextView closeIcon = ViewFinder.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.helpList;
      RecyclerView helpList = ViewFinder.findChildViewById(rootView, id);
      if (helpList == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new ClipHelpScreenBinding((LinearLayout) rootView, backButton, closeIcon, helpList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
