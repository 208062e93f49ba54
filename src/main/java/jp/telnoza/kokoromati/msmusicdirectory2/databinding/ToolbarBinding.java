/*
 * Binds the toolbar layout's tab buttons, their icons and labels, and the play/pause, drawer and
 * troubleshooting buttons to typed fields. The inflate overloads inflate R.layout.toolbar and pass
 * the root to bind. bind looks each child up in a fixed order and stops at the first one that is
 * absent. The resulting instance holds only final references, so it stays tied to the one view
 * tree it was built from.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.telnoza.kokoromati.msmusicdirectory2.R;

/**
 * Every field is final and assigned once in the private constructor, so instances come only from
 * bind.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton easyPlayOrPauseButton;

  @NonNull
  public final ImageButton openDrawerButton;

  /**
   * Holds the root view itself rather than a child, so it is the same object that getRoot returns.
   */
  @NonNull
  public final LinearLayout playListFooter;

  @NonNull
  public final LinearLayout tabFileBrowserButton;

  @NonNull
  public final ImageView tabFileBrowserImage;

  @NonNull
  public final TextView tabFileBrowserText;

  @NonNull
  public final LinearLayout tabPlayListButton;

  @NonNull
  public final ImageView tabPlayListImage;

  @NonNull
  public final TextView tabPlayListText;

  @NonNull
  public final LinearLayout tabPlayerButton;

  @NonNull
  public final ImageView tabPlayerImage;

  @NonNull
  public final TextView tabPlayerText;

  @NonNull
  public final ImageButton troubleShootingButton;

  private ToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton easyPlayOrPauseButton, @NonNull ImageButton openDrawerButton,
      @NonNull LinearLayout playListFooter, @NonNull LinearLayout tabFileBrowserButton,
      @NonNull ImageView tabFileBrowserImage, @NonNull TextView tabFileBrowserText,
      @NonNull LinearLayout tabPlayListButton, @NonNull ImageView tabPlayListImage,
      @NonNull TextView tabPlayListText, @NonNull LinearLayout tabPlayerButton,
      @NonNull ImageView tabPlayerImage, @NonNull TextView tabPlayerText,
      @NonNull ImageButton troubleShootingButton) {
    this.rootView = rootView;
    this.easyPlayOrPauseButton = easyPlayOrPauseButton;
    this.openDrawerButton = openDrawerButton;
    this.playListFooter = playListFooter;
    this.tabFileBrowserButton = tabFileBrowserButton;
    this.tabFileBrowserImage = tabFileBrowserImage;
    this.tabFileBrowserText = tabFileBrowserText;
    this.tabPlayListButton = tabPlayListButton;
    this.tabPlayListImage = tabPlayListImage;
    this.tabPlayListText = tabPlayListText;
    this.tabPlayerButton = tabPlayerButton;
    this.tabPlayerImage = tabPlayerImage;
    this.tabPlayerText = tabPlayerText;
    this.troubleShootingButton = troubleShootingButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the parent only supplies layout
    // parameters, and the explicit addView below does the attaching, leaving bind's input the same
    // in both cases.
    View root = inflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this block with id still naming that view, so the code
    // after it reports the first missing ID in the order listed here; for example, if both tab
    // images are missing, only R.id.tabFileBrowserImage is reported.
    missingId: {
      id = R.id.easyPlayOrPauseButton;
      ImageButton easyPlayOrPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (easyPlayOrPauseButton == null) {
        break missingId;
      }

      id = R.id.openDrawerButton;
      ImageButton openDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (openDrawerButton == null) {
        break missingId;
      }

      // No lookup is needed here because the footer is the root; this cast throws
      // ClassCastException if the layout's root is not a LinearLayout, before any later lookup
      // runs.
      LinearLayout playListFooter = (LinearLayout) rootView;

      id = R.id.tabFileBrowserButton;
      LinearLayout tabFileBrowserButton = ViewBindings.findChildViewById(rootView, id);
      if (tabFileBrowserButton == null) {
        break missingId;
      }

      id = R.id.tabFileBrowserImage;
      ImageView tabFileBrowserImage = ViewBindings.findChildViewById(rootView, id);
      if (tabFileBrowserImage == null) {
        break missingId;
      }

      id = R.id.tabFileBrowserText;
      TextView tabFileBrowserText = ViewBindings.findChildViewById(rootView, id);
      if (tabFileBrowserText == null) {
        break missingId;
      }

      id = R.id.tabPlayListButton;
      LinearLayout tabPlayListButton = ViewBindings.findChildViewById(rootView, id);
      if (tabPlayListButton == null) {
        break missingId;
      }

      id = R.id.tabPlayListImage;
      ImageView tabPlayListImage = ViewBindings.findChildViewById(rootView, id);
      if (tabPlayListImage == null) {
        break missingId;
      }

      id = R.id.tabPlayListText;
      TextView tabPlayListText = ViewBindings.findChildViewById(rootView, id);
      if (tabPlayListText == null) {
        break missingId;
      }

      id = R.id.tabPlayerButton;
      LinearLayout tabPlayerButton = ViewBindings.findChildViewById(rootView, id);
      if (tabPlayerButton == null) {
        break missingId;
      }

      id = R.id.tabPlayerImage;
      ImageView tabPlayerImage = ViewBindings.findChildViewById(rootView, id);
      if (tabPlayerImage == null) {
        break missingId;
      }

      id = R.id.tabPlayerText;
      TextView tabPlayerText = ViewBindings.findChildViewById(rootView, id);
      if (tabPlayerText == null) {
        break missingId;
      }

      id = R.id.troubleShootingButton;
      ImageButton troubleShootingButton = ViewBindings.findChildViewById(rootView, id);
      if (troubleShootingButton == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and playListFooter end up as the same
      // view.
      return new ToolbarBinding((LinearLayout) rootView, easyPlayOrPauseButton, openDrawerButton,
          playListFooter, tabFileBrowserButton, tabFileBrowserImage, tabFileBrowserText,
          tabPlayListButton, tabPlayListImage, tabPlayListText, tabPlayerButton, tabPlayerImage,
          tabPlayerText, troubleShootingButton);
    }
    // Turns the numeric ID into its resource name for a readable message, then throws, so no
    // partially filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
