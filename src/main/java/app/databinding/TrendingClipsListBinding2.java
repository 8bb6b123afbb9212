/*
 * Binds the views of fragment_trending_clips_list to typed fields, among them a RecyclerView, a
 * progress view and a status text. inflate builds the layout and hands its root to bind. bind
 * checks six children in a fixed order and builds an instance only when all of them exist. The
 * first missing child ends bind with a NullPointerException naming its id. container and the root
 * are the same RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.mynewstand.views.MProgress;
import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

public final class TrendingClipsListBinding2 {
  private final RelativeLayout rootView;

  public final Button btnScrollToTop;

  public final RelativeLayout container;

  public final LinearLayout noFollowClipsFound;

  public final RecyclerView recyclerviewTrendingClips;

  public final RelativeLayout trendingClipsListLayout;

  public final MProgress trendingClipsListProgress;

  public final EvrorexTextViewHindRegular txtStatus;

  /**
   * Private, so every instance comes from bind with all views already checked non-null.
   */
  private TrendingClipsListBinding2(RelativeLayout rootView,
      Button btnScrollToTop, RelativeLayout container,
      LinearLayout noFollowClipsFound, RecyclerView recyclerviewTrendingClips,
      RelativeLayout trendingClipsListLayout,
      MProgress trendingClipsListProgress,
      EvrorexTextViewHindRegular txtStatus) {
    this.rootView = rootView;
    this.btnScrollToTop = btnScrollToTop;
    this.container = container;
    this.noFollowClipsFound = noFollowClipsFound;
    this.recyclerviewTrendingClips = recyclerviewTrendingClips;
    this.trendingClipsListLayout = trendingClipsListLayout;
    this.trendingClipsListProgress = trendingClipsListProgress;
    this.txtStatus = txtStatus;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static TrendingClipsListBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root gets parent's layout params; it is added to parent
    // only on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_trending_clips_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TrendingClipsListBinding2 bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so a break leaves it on the first child that was not
    // found, and no later child is checked. A child of the wrong class throws ClassCastException
    // at its cast instead.
    missingId: {
      id = R.id.btnScrollToTop;
      Button btnScrollToTop = (Button) ViewFinder.findChildViewById(rootView, id);
      if (btnScrollToTop == null) {
        break missingId;
      }

      // The root itself, so no null check applies; a root that is not a RelativeLayout throws
      // ClassCastException here, after btnScrollToTop was found.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.noFollowClipsFound;
      LinearLayout noFollowClipsFound = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (noFollowClipsFound == null) {
        break missingId;
      }

      id = R.id.recyclerviewTrendingClips;
      RecyclerView recyclerviewTrendingClips =
          (RecyclerView) ViewFinder.findChildViewById(rootView, id);
      if (recyclerviewTrendingClips == null) {
        break missingId;
      }

      id = R.id.trendingClipsListLayout;
      RelativeLayout trendingClipsListLayout =
          (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
      if (trendingClipsListLayout == null) {
        break missingId;
      }

      id = R.id.trendingClipsListProgress;
      MProgress trendingClipsListProgress = (MProgress) ViewFinder.findChildViewById(rootView, id);
      if (trendingClipsListProgress == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      EvrorexTextViewHindRegular txtStatus =
          (EvrorexTextViewHindRegular) ViewFinder.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      return new TrendingClipsListBinding2((RelativeLayout) rootView, btnScrollToTop, container,
          noFollowClipsFound, recyclerviewTrendingClips, trendingClipsListLayout,
          trendingClipsListProgress, txtStatus);
    }
    // For example, if recyclerviewTrendingClips is absent, btnScrollToTop and noFollowClipsFound
    // pass, id stays R.id.recyclerviewTrendingClips, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
