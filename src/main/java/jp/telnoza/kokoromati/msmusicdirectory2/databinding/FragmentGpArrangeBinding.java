/*
 * Binds the views of R.layout.fragment_gp_arrange to typed fields: a header with title,
 * description and close control, selection-mode menus with their labels, and a recycler list.
 * Either inflate overload builds the tree and hands it to bind. bind finds each required view
 * under the root and constructs the instance, and it also works alone on a view inflated
 * elsewhere. The root is held twice, as rootView and fragmentGpArrange, and all fields are final
 * and set once by the private constructor.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.telnoza.kokoromati.msmusicdirectory2.R;

/**
 * getRoot and the public fields are the whole interface; nothing here holds behaviour beyond
 * finding views.
 */
public final class FragmentGpArrangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cancelSelectionMode;

  @NonNull
  public final LinearLayout checkItemMenuButton;

  @NonNull
  public final LinearLayout checkMenu;

  @NonNull
  public final LinearLayout checkboxMenuButton;

  @NonNull
  public final LinearLayout close;

  @NonNull
  public final TextView desc;

  /**
   * Filled by casting the root in bind, not by an id lookup, so it is the same view as rootView.
   */
  @NonNull
  public final ConstraintLayout fragmentGpArrange;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textCancelSelectionMode;

  @NonNull
  public final TextView textCheckItemMenuButton;

  @NonNull
  public final TextView textCheckboxMenuButton;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind, after every argument has passed its null check.
   */
  private FragmentGpArrangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cancelSelectionMode, @NonNull LinearLayout checkItemMenuButton,
      @NonNull LinearLayout checkMenu, @NonNull LinearLayout checkboxMenuButton,
      @NonNull LinearLayout close, @NonNull TextView desc,
      @NonNull ConstraintLayout fragmentGpArrange, @NonNull LinearLayout header,
      @NonNull RecyclerView recyclerView, @NonNull TextView textCancelSelectionMode,
      @NonNull TextView textCheckItemMenuButton, @NonNull TextView textCheckboxMenuButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelSelectionMode = cancelSelectionMode;
    this.checkItemMenuButton = checkItemMenuButton;
    this.checkMenu = checkMenu;
    this.checkboxMenuButton = checkboxMenuButton;
    this.close = close;
    this.desc = desc;
    this.fragmentGpArrange = fragmentGpArrange;
    this.header = header;
    this.recyclerView = recyclerView;
    this.textCancelSelectionMode = textCancelSelectionMode;
    this.textCheckItemMenuButton = textCheckItemMenuButton;
    this.textCheckboxMenuButton = textCheckboxMenuButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGpArrangeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout params from a parent
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGpArrangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the inflated root, not the parent, is returned for
    // bind; the parent still shapes the root's layout params when it is non-null.
    View root = inflater.inflate(R.layout.fragment_gp_arrange, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks views up in field order and stops at the first one missing; if close is absent, desc,
   * header and the rest are never searched, and id holds R.id.close when the block is left.
   */
  @NonNull
  public static FragmentGpArrangeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.cancelSelectionMode;
      LinearLayout cancelSelectionMode = ViewBindings.findChildViewById(rootView, id);
      if (cancelSelectionMode == null) {
        break missingId;
      }

      id = R.id.checkItemMenuButton;
      LinearLayout checkItemMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (checkItemMenuButton == null) {
        break missingId;
      }

      id = R.id.checkMenu;
      LinearLayout checkMenu = ViewBindings.findChildViewById(rootView, id);
      if (checkMenu == null) {
        break missingId;
      }

      id = R.id.checkboxMenuButton;
      LinearLayout checkboxMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMenuButton == null) {
        break missingId;
      }

      id = R.id.close;
      LinearLayout close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      // Casting the root instead of searching for it means a root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout fragmentGpArrange = (ConstraintLayout) rootView;

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.text_cancelSelectionMode;
      TextView textCancelSelectionMode = ViewBindings.findChildViewById(rootView, id);
      if (textCancelSelectionMode == null) {
        break missingId;
      }

      id = R.id.text_checkItemMenuButton;
      TextView textCheckItemMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (textCheckItemMenuButton == null) {
        break missingId;
      }

      id = R.id.text_checkboxMenuButton;
      TextView textCheckboxMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (textCheckboxMenuButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view.
      return new FragmentGpArrangeBinding((ConstraintLayout) rootView, cancelSelectionMode,
          checkItemMenuButton, checkMenu, checkboxMenuButton, close, desc, fragmentGpArrange, header,
          recyclerView, textCancelSelectionMode, textCheckItemMenuButton, textCheckboxMenuButton,
          title);
    }
    // Converts the failing id to its resource name so the NullPointerException message names the
    // missing view, for example a name ending in id/close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
