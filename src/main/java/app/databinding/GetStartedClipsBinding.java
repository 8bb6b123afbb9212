/*
 * Holds the twenty views of the clip profile form once bind has found each one below the root.
 * inflate builds the layout and passes its root to bind. bind searches in a fixed order, from the
 * back button through the headers, picture, nickname and bio fields to the save button, footer and
 * progress area, and stops at the first view that is absent. The signup and edit headers are both
 * looked up, so the layout must contain both for this binding to be built.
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

import com.evrorex.yctbooks.R;

import bindingutil.ViewFinder;

/**
 * Views of R.layout.get_started_clips: the clip profile form (nickname, bio, picture).
 */
public final class GetStartedClipsBinding {
  /**
   * Only returned through getRoot; unlike the other fields, it is not looked up by id.
   */
  private final RelativeLayout rootView;

  public final LinearLayout backButton;

  public final TextView backIcon;

  public final LinearLayout signupHeader;

  public final LinearLayout signupIndicator;

  public final LinearLayout editHeader;

  public final TextView editTitle;

  public final LinearLayout contentLayout;

  public final RelativeLayout profileImageLayout;

  public final ImageView profileImage;

  public final ImageView facebookImage;

  public final TextView editPhotoButton;

  public final EditText nicknameText;

  public final LinearLayout nicknameInfo;

  public final TextView nicknameInfoIcon;

  public final TextView nicknameHint;

  public final EditText bioText;

  public final TextView saveButton;

  public final LinearLayout signupFooter;

  public final RelativeLayout progressLayout;

  public final TextView progressMessage;

  /**
   * Only stores the views bind found. It makes no checks of its own, and being private, every
   * instance comes from bind.
   */
  private GetStartedClipsBinding(RelativeLayout rootView, LinearLayout backButton, TextView backIcon, LinearLayout signupHeader, LinearLayout signupIndicator, LinearLayout editHeader, TextView editTitle, LinearLayout contentLayout, RelativeLayout profileImageLayout, ImageView profileImage, ImageView facebookImage, TextView editPhotoButton, EditText nicknameText, LinearLayout nicknameInfo, TextView nicknameInfoIcon, TextView nicknameHint, EditText bioText, TextView saveButton, LinearLayout signupFooter, RelativeLayout progressLayout, TextView progressMessage) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backIcon = backIcon;
    this.signupHeader = signupHeader;
    this.signupIndicator = signupIndicator;
    this.editHeader = editHeader;
    this.editTitle = editTitle;
    this.contentLayout = contentLayout;
    this.profileImageLayout = profileImageLayout;
    this.profileImage = profileImage;
    this.facebookImage = facebookImage;
    this.editPhotoButton = editPhotoButton;
    this.nicknameText = nicknameText;
    this.nicknameInfo = nicknameInfo;
    this.nicknameInfoIcon = nicknameInfoIcon;
    this.nicknameHint = nicknameHint;
    this.bioText = bioText;
    this.saveButton = saveButton;
    this.signupFooter = signupFooter;
    this.progressLayout = progressLayout;
    this.progressMessage = progressMessage;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static GetStartedClipsBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent: nothing is attached, and the root's layout params are not resolved
    // against a parent.
    return inflate(inflater, null, false);
  }

  public static GetStartedClipsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in every case, because with true the inflater returns the parent and
    // bind would search the wrong view. The parent, if any, still sets the root's layout params.
    View root = inflater.inflate(R.layout.get_started_clips, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; the inflate overload without a parent never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  /** Looks up every view; a missing one is reported by its resource name. */
  public static GetStartedClipsBinding bind(View rootView) {
    // id always holds the id being looked up, so when a lookup breaks out of the block it names
    // the missing view.
    int id;
    missingId: {
      // Lookups run in field order, and when several views are absent only the first is reported;
      // for example, backButton is reported before saveButton.
      id = R.id.backButton;
      LinearLayout backButton = ViewFinder.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backIcon;
      TextView backIcon = ViewFinder.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.signupHeader;
      LinearLayout signupHeader = ViewFinder.findChildViewById(rootView, id);
      if (signupHeader == null) {
        break missingId;
      }

      id = R.id.signupIndicator;
      LinearLayout signupIndicator = ViewFinder.findChildViewById(rootView, id);
      if (signupIndicator == null) {
        break missingId;
      }

      id = R.id.editHeader;
      LinearLayout editHeader = ViewFinder.findChildViewById(rootView, id);
      if (editHeader == null) {
        break missingId;
      }

      id = R.id.editTitle;
      TextView editTitle = ViewFinder.findChildViewById(rootView, id);
      if (editTitle == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewFinder.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // profileImageLayout is looked up by its own id like the rest, not taken from profileImage's
      // parent, so it must carry that id in the layout.
      id = R.id.profileImageLayout;
      RelativeLayout profileImageLayout = ViewFinder.findChildViewById(rootView, id);
      if (profileImageLayout == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewFinder.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.facebookImage;
      ImageView facebookImage = ViewFinder.findChildViewById(rootView, id);
      if (facebookImage == null) {
        break missingId;
      }

      id = R.id.editPhotoButton;
      TextView editPhotoButton = ViewFinder.findChildViewById(rootView, id);
      if (editPhotoButton == null) {
        break missingId;
      }

      id = R.id.nicknameText;
      EditText nicknameText = ViewFinder.findChildViewById(rootView, id);
      if (nicknameText == null) {
        break missingId;
      }

      id = R.id.nicknameInfo;
      LinearLayout nicknameInfo = ViewFinder.findChildViewById(rootView, id);
      if (nicknameInfo == null) {
        break missingId;
      }

      id = R.id.nicknameInfoIcon;
      TextView nicknameInfoIcon = ViewFinder.findChildViewById(rootView, id);
      if (nicknameInfoIcon == null) {
        break missingId;
      }

      id = R.id.nicknameHint;
      TextView nicknameHint = ViewFinder.findChildViewById(rootView, id);
      if (nicknameHint == null) {
        break missingId;
      }

      id = R.id.bioText;
      EditText bioText = ViewFinder.findChildViewById(rootView, id);
      if (bioText == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewFinder.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.signupFooter;
      LinearLayout signupFooter = ViewFinder.findChildViewById(rootView, id);
      if (signupFooter == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewFinder.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // This is the last lookup; passing it means all twenty views are present.
      id = R.id.progressMessage;
      TextView progressMessage = ViewFinder.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      // Arguments follow the constructor's order. The root is cast to RelativeLayout, which throws
      // ClassCastException if the root is another type.
      return new GetStartedClipsBinding((RelativeLayout) rootView, backButton, backIcon, signupHeader, signupIndicator, editHeader, editTitle, contentLayout, profileImageLayout, profileImage, facebookImage, editPhotoButton, nicknameText, nicknameInfo, nicknameInfoIcon, nicknameHint, bioText, saveButton, signupFooter, progressLayout, progressMessage);
    }
    // Only reached after a break; getResourceName gives the full package:type/entry name of the
    // missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
