/*
 * Holds the sixteen views of the post-clip screen after bind has found each one under the root.
 * inflate builds the layout and passes its root to bind. bind looks the views up in a fixed order,
 * from the back and share buttons through the clip image, description, hashtag list and public and
 * private choices to the save and post buttons and the progress area. It builds the object only if
 * none is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.post_clip: the clip, its description, hashtag suggestions and visibility.
 */
public final class PostClipBinding {
  /**
   * Only exposed through getRoot; bind passes in the root itself rather than a found child.
   */
  private final RelativeLayout rootView;

  /**
   * Here the back button is a TextView, whereas the other bindings in this package use a
   * LinearLayout under the same id name.
   */
  public final TextView backButton;

  public final TextView shareButton;

  public final LinearLayout contentLayout;

  public final ImageView clipImageView;

  public final EditText descriptionEditText;

  public final TextView addHashTagButton;

  public final RecyclerView hashTagRecyclerView;

  public final LinearLayout publicLayout;

  public final TextView publicIcon;

  public final LinearLayout privateLayout;

  public final TextView privateIcon;

  public final LinearLayout actionLayout;

  public final TextView saveButton;

  public final TextView postButton;

  public final RelativeLayout progressLayout;

  public final TextView progressText;

  /**
   * Stores the views exactly as bind passes them; being private, it can only be reached through
   * bind.
   */
  private PostClipBinding(RelativeLayout rootView, TextView backButton, TextView shareButton, LinearLayout contentLayout, ImageView clipImageView, EditText descriptionEditText, TextView addHashTagButton, RecyclerView hashTagRecyclerView, LinearLayout publicLayout, TextView publicIcon, LinearLayout privateLayout, TextView privateIcon, LinearLayout actionLayout, TextView saveButton, TextView postButton, RelativeLayout progressLayout, TextView progressText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.shareButton = shareButton;
    this.contentLayout = contentLayout;
    this.clipImageView = clipImageView;
    this.descriptionEditText = descriptionEditText;
    this.addHashTagButton = addHashTagButton;
    this.hashTagRecyclerView = hashTagRecyclerView;
    this.publicLayout = publicLayout;
    this.publicIcon = publicIcon;
    this.privateLayout = privateLayout;
    this.privateIcon = privateIcon;
    this.actionLayout = actionLayout;
    this.saveButton = saveButton;
    this.postButton = postButton;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PostClipBinding inflate(LayoutInflater inflater) {
    // With a null parent the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  public static PostClipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout's own root for bind; with true
    // it would return the parent. addView below does the attaching, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.post_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static PostClipBinding bind(View rootView) {
    // Assigned before each lookup; when a lookup breaks out, this still holds the id that was not
    // found.
    int id;
    missingId: {
      // The order of these checks decides which view is reported when several are absent: only the
      // first missing one is named.
      id = R.id.backButton;
      TextView backButton = ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      TextView shareButton = ViewFinder.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.clipImageView;
      ImageView clipImageView = ViewFinder.findChildViewById(rootView, id);
      if (clipImageView == null) {
        break missingId;
      }

      id = R.id.descriptionEditText;
      EditText descriptionEditText = ViewFinder.findChildViewById(rootView, id);
      if (descriptionEditText == null) {
        break missingId;
      }

      id = R.id.addHashTagButton;
      TextView addHashTagButton = ViewFinder.findChildViewById(rootView, id);
      if (addHashTagButton == null) {
        break missingId;
      }

      id = R.id.hashTagRecyclerView;
      RecyclerView hashTagRecyclerView = ViewFinder.findChildViewById(rootView, id);
      if (hashTagRecyclerView == null) {
        break missingId;
      }

      // publicLayout, publicIcon, privateLayout and privateIcon are all required, so both
      // visibility choices must be in the layout.
      id = R.id.publicLayout;
      LinearLayout publicLayout = ViewFinder.findChildViewById(rootView, id);
      if (publicLayout == null) {
        break missingId;
      }

      id = R.id.publicIcon;
      TextView publicIcon = ViewFinder.findChildViewById(rootView, id);
      if (publicIcon == null) {
        break missingId;
      }

      id = R.id.privateLayout;
      LinearLayout privateLayout = ViewFinder.findChildViewById(rootView, id);
      if (privateLayout == null) {
        break missingId;
      }

      id = R.id.privateIcon;
      TextView privateIcon = ViewFinder.findChildViewById(rootView, id);
      if (privateIcon == null) {
        break missingId;
      }

      id = R.id.actionLayout;
      LinearLayout actionLayout = ViewFinder.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewFinder.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.postButton;
      TextView postButton = ViewFinder.findChildViewById(rootView, id);
      if (postButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewFinder.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewFinder.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, which throws ClassCastException for any other root
      // type. Arguments follow the constructor's order.
      return new PostClipBinding((RelativeLayout) rootView, backButton, shareButton, contentLayout, clipImageView, descriptionEditText, addHashTagButton, hashTagRecyclerView, publicLayout, publicIcon, privateLayout, privateIcon, actionLayout, saveButton, postButton, progressLayout, progressText);
    }
    // Runs only after a break; getResourceName turns the id into its full package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
