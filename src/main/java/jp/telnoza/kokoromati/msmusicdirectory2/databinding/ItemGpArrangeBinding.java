/*
 * Holds references to the views of one item_gp_arrange entry: an icon, a name, a description text,
 * a drag handle and an action button. inflate builds the layout and passes its root to bind, which
 * looks up each child by id in a fixed order, throws a NullPointerException naming the first id
 * not found, and otherwise stores the views through the private constructor, with rootLayout being
 * the root itself.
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

public final class ItemGpArrangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionButton;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Reached only from bind, after each lookup has returned a view; it only stores the references.
   */
  private ItemGpArrangeBinding(@NonNull LinearLayout rootView, @NonNull ImageButton actionButton,
      @NonNull TextView desc, @NonNull ImageView dragHandle, @NonNull ImageView icon,
      @NonNull TextView name, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.desc = desc;
    this.dragHandle = dragHandle;
    this.icon = icon;
    this.name = name;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no container layout parameters and no attaching.
   */
  @NonNull
  public static ItemGpArrangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGpArrangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns this layout's root; a given parent only shapes
    // its layout parameters, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_gp_arrange, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGpArrangeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out here with id left at the missing view's id; the return inside the
    // block runs only when all five searches succeed.
    missingId: {
      id = R.id.actionButton;
      ImageButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // No search is needed: rootLayout is the root view itself, so rootLayout and rootView always
      // refer to one LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ItemGpArrangeBinding((LinearLayout) rootView, actionButton, desc, dragHandle, icon,
          name, rootLayout);
    }
    // Turns the failed numeric id into its full resource name, for example package:id/icon when
    // the icon lookup failed, and reports only that first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
