/*
 * Holds references to the views of one item_file_folder entry: an icon, a name, a duration text, a
 * drag handle and an action button. inflate builds the layout and passes its root to bind, which
 * finds each child by id, stops at the first id missing with a NullPointerException, and hands the
 * views to the private constructor; itemLayout is the root itself.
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

public final class ItemFileFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView imageViewIcon;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView textViewDuration;

  @NonNull
  public final TextView textViewName;

  /**
   * Private; bind is the only caller and has checked that every view exists.
   */
  private ItemFileFolderBinding(@NonNull LinearLayout rootView, @NonNull ImageButton actionButton,
      @NonNull ImageView dragHandle, @NonNull ImageView imageViewIcon,
      @NonNull LinearLayout itemLayout, @NonNull TextView textViewDuration,
      @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.dragHandle = dragHandle;
    this.imageViewIcon = imageViewIcon;
    this.itemLayout = itemLayout;
    this.textViewDuration = textViewDuration;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the row gets no container layout parameters; same as
   * inflate(inflater, null, false).
   */
  @NonNull
  public static ItemFileFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes a parent, if any, only for layout parameters; attachToParent true requires a non-null
    // parent, or addView throws before bind runs.
    View root = inflater.inflate(R.layout.item_file_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileFolderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out with id still set to the id just searched for, which the code
    // after the block reports.
    missingId: {
      id = R.id.actionButton;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.image_view_icon;
      ImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewIcon == null) {
        break missingId;
      }

      // The root itself fills itemLayout without a search, so itemLayout and rootView are the same
      // object and this step cannot fail.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.text_view_duration;
      TextView textViewDuration = ViewBindings.findChildViewById(rootView, id);
      if (textViewDuration == null) {
        break missingId;
      }

      id = R.id.text_view_name;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      // Five children were found; the root is passed twice, once as rootView and once as
      // itemLayout.
      return new ItemFileFolderBinding((LinearLayout) rootView, actionButton, dragHandle,
          imageViewIcon, itemLayout, textViewDuration, textViewName);
    }
    // Builds a readable name such as package:id/dragHandle from the numeric id of the first lookup
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
