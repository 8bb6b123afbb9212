/*
 * Binds the views of tclips_list_item_layout, whose root is a CardView, to typed fields. inflate
 * builds the layout and passes the root to bind. bind checks five children in order and stops at
 * the first missing one with a NullPointerException naming its id. The cardView field and the root
 * are one object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.evrorex.mynewstand.views.EvrorexTextViewHindRegular;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

public final class TclipsListItemBinding {
  private final CardView rootView;

  public final CardView cardView;

  public final ImageView deleteClip;

  public final TextView favIcon;

  public final ImageView img;

  public final ImageView interestShadow;

  public final EvrorexTextViewHindRegular txtFavCount;

  private TclipsListItemBinding(CardView rootView, CardView cardView,
      ImageView deleteClip, TextView favIcon, ImageView img,
      ImageView interestShadow, EvrorexTextViewHindRegular txtFavCount) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.deleteClip = deleteClip;
    this.favIcon = favIcon;
    this.img = img;
    this.interestShadow = interestShadow;
    this.txtFavCount = txtFavCount;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static TclipsListItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; it is added to only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.tclips_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TclipsListItemBinding bind(View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // cardView is the root cast, not a lookup, so it cannot be missing; a root of another class
      // fails here with ClassCastException before any child is checked.
      CardView cardView = (CardView) rootView;

      id = R.id.deleteClip;
      ImageView deleteClip = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (deleteClip == null) {
        break missingId;
      }

      id = R.id.favIcon;
      TextView favIcon = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (favIcon == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.interest_shadow;
      ImageView interestShadow = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (interestShadow == null) {
        break missingId;
      }

      id = R.id.txtFavCount;
      EvrorexTextViewHindRegular txtFavCount =
          (EvrorexTextViewHindRegular) ViewFinder.findChildViewById(rootView, id);
      if (txtFavCount == null) {
        break missingId;
      }

      // Reached only after deleteClip, favIcon, img, interestShadow and txtFavCount were all
      // found.
      return new TclipsListItemBinding((CardView) rootView, cardView, deleteClip, favIcon, img,
          interestShadow, txtFavCount);
    }
    // For example, if img is absent, id was last set to R.id.img, so the message names img and the
    // two later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
