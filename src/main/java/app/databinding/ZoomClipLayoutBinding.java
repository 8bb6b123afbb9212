/*
 * Binds the two children of zoom_clip_layout, a text view and a ZoomImageView, plus its
 * RelativeLayout root to typed fields. inflate builds the layout and passes the root to bind. bind
 * checks closeZoomView, then imgZoomClip, and throws NullPointerException naming the first one
 * missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.mynewstand.views.ZoomImageView;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

public final class ZoomClipLayoutBinding {
  private final RelativeLayout rootView;

  public final EvrorexTextViewHindRegular closeZoomView;

  public final ZoomImageView imgZoomClip;

  public final RelativeLayout container;

  private ZoomClipLayoutBinding(RelativeLayout rootView,
      EvrorexTextViewHindRegular closeZoomView, ZoomImageView imgZoomClip,
      RelativeLayout container) {
    this.rootView = rootView;
    this.closeZoomView = closeZoomView;
    this.imgZoomClip = imgZoomClip;
    this.container = container;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ZoomClipLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.zoom_clip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ZoomClipLayoutBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.closeZoomView;
      EvrorexTextViewHindRegular closeZoomView =
          (EvrorexTextViewHindRegular) ViewFinder.findChildViewById(rootView, id);
      if (closeZoomView == null) {
        break missingId;
      }

      id = R.id.imgZoomClip;
      ZoomImageView imgZoomClip = (ZoomImageView) ViewFinder.findChildViewById(rootView, id);
      if (imgZoomClip == null) {
        break missingId;
      }

      // Cast only after both lookups, so a root of the wrong class surfaces as ClassCastException
      // only when both children exist.
      RelativeLayout container = (RelativeLayout) rootView;

      return new ZoomClipLayoutBinding((RelativeLayout) rootView, closeZoomView, imgZoomClip,
          container);
    }
    // If closeZoomView is absent, imgZoomClip is never looked up and the message names
    // closeZoomView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
