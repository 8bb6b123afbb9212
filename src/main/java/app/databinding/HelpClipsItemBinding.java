/*
 * Wraps the adapter_help_screen_clips layout, an item whose RelativeLayout root holds an image and
 * a custom text view, behind typed fields. inflate creates the views and bind resolves help_clips,
 * then help_clips_text, by ID. A missing one stops the lookup and raises a NullPointerException
 * naming it, so later IDs are not checked. The class name and the layout name differ, so a search
 * by one will not find the other.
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

public final class HelpClipsItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView helpClips;

  @NonNull
  public final EvrorexTextViewHindRegular helpClipsText;

  @NonNull
  public final RelativeLayout container;

  private HelpClipsItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView helpClips,
      @NonNull EvrorexTextViewHindRegular helpClipsText, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.helpClips = helpClips;
    this.helpClipsText = helpClipsText;
    this.container = container;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpClipsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is this item's root, which bind casts, rather than
    // the parent.
    View root = inflater.inflate(R.layout.adapter_help_screen_clips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpClipsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.help_clips;
      ImageView helpClips = ViewFinder.findChildViewById(rootView, id);
      if (helpClips == null) {
        break missingId;
      }

      id = R.id.help_clips_text;
      EvrorexTextViewHindRegular helpClipsText = ViewFinder.findChildViewById(rootView, id);
      if (helpClipsText == null) {
        break missingId;
      }

      // container and rootView end up as the same RelativeLayout instance.
      RelativeLayout container = (RelativeLayout) rootView;

      return new HelpClipsItemBinding((RelativeLayout) rootView, helpClips, helpClipsText,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
