/*
 * Holds the views of the hashtag details screen once each has been found. inflate creates the
 * layout and hands its root to bind. bind finds twelve child views in a fixed order, from the app
 * bar down to the progress area, and builds the object only if none is missing. The root view
 * fills two fields, rootView behind getRoot and the public rootLayout, so both name the same
 * CoordinatorLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.activity_hash_tag_details; rootLayout is the root itself.
 */
public final class ActivityHashTagDetailsBinding {
  /**
   * Same object as rootLayout, reached only through getRoot.
   */
  private final CoordinatorLayout rootView;

  /**
   * Not looked up by id: bind fills it with the root view it was given.
   */
  public final CoordinatorLayout rootLayout;

  public final AppBarLayout appBarLayout;

  public final LinearLayout backButton;

  public final LinearLayout closeButton;

  public final TextView toolbarTitle;

  public final TextView hashtagTitle;

  public final TextView followButton;

  public final ImageView notificationIcon;

  public final RelativeLayout mainLayout;

  public final TextView messageText;

  public final RecyclerView recyclerView;

  public final Button scrollTopButton;

  public final RelativeLayout progressLayout;

  private ActivityHashTagDetailsBinding(CoordinatorLayout rootView, CoordinatorLayout rootLayout, AppBarLayout appBarLayout, LinearLayout backButton, LinearLayout closeButton, TextView toolbarTitle, TextView hashtagTitle, TextView followButton, ImageView notificationIcon, RelativeLayout mainLayout, TextView messageText, RecyclerView recyclerView, Button scrollTopButton, RelativeLayout progressLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.appBarLayout = appBarLayout;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.toolbarTitle = toolbarTitle;
    this.hashtagTitle = hashtagTitle;
    this.followButton = followButton;
    this.notificationIcon = notificationIcon;
    this.mainLayout = mainLayout;
    this.messageText = messageText;
    this.recyclerView = recyclerView;
    this.scrollTopButton = scrollTopButton;
    this.progressLayout = progressLayout;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityHashTagDetailsBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from one.
    return inflate(inflater, null, false);
  }

  public static ActivityHashTagDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's root, not the parent; the
    // parent, when given, only supplies layout params. Attaching is done by hand below and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.activity_hash_tag_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static ActivityHashTagDetailsBinding bind(View rootView) {
    // Holds the id being searched. It is assigned before every lookup, so after a break it still
    // names the view that was not found.
    int id;
    missingId: {
      // The lookup order decides which view is reported when several are absent: only the first
      // missing one, starting here with appBarLayout, is named.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewFinder.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.backButton;
      LinearLayout backButton = ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      LinearLayout closeButton = ViewFinder.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewFinder.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.hashtagTitle;
      TextView hashtagTitle = ViewFinder.findChildViewById(rootView, id);
      if (hashtagTitle == null) {
        break missingId;
      }

      id = R.id.followButton;
      TextView followButton = ViewFinder.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.notificationIcon;
      ImageView notificationIcon = ViewFinder.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewFinder.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewFinder.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewFinder.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollTopButton;
      Button scrollTopButton = ViewFinder.findChildViewById(rootView, id);
      if (scrollTopButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewFinder.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // rootView is cast twice, once for getRoot and once for rootLayout. A root other than a
      // CoordinatorLayout fails here with ClassCastException.
      return new ActivityHashTagDetailsBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, appBarLayout, backButton, closeButton, toolbarTitle, hashtagTitle, followButton, notificationIcon, mainLayout, messageText, recyclerView, scrollTopButton, progressLayout);
    }
    // Reached only when a lookup broke out of the block; getResourceName turns id into the full
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
