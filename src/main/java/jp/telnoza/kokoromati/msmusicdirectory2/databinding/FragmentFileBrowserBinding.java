/*
 * Binds the file-browser screen's layout to typed references: a header with a directory-select
 * button and current and parent directory labels, server name and directory spinners with menu
 * buttons, selection-mode menus, a swipe-refreshed recycler list and an overlay. Either inflate
 * overload builds the view tree from R.layout.fragment_file_browser and passes it to bind. bind
 * finds each required view under the root and hands them all to the private constructor. bind can
 * also be called alone on a view that was inflated elsewhere. Once built, no field changes,
 * because all are final and only bind constructs the class.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.telnoza.kokoromati.msmusicdirectory2.R;

/**
 * Implements ViewBinding, so callers get the root through getRoot and reach the rest of the layout
 * through the public fields.
 */
public final class FragmentFileBrowserBinding implements ViewBinding {
  /**
   * The inflated or supplied root view, returned by getRoot; it is the same object as
   * fragmentFileBrowser.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonSelectMusicDirectory;

  @NonNull
  public final LinearLayout cancelSelectionMode;

  @NonNull
  public final LinearLayout checkItemMenuButton;

  @NonNull
  public final LinearLayout checkMenu;

  @NonNull
  public final LinearLayout checkboxMenuButton;

  @NonNull
  public final TextView currentDirectoryTextView;

  @NonNull
  public final LinearLayout fileBrowserHeader;

  @NonNull
  public final ImageView fileBrowserHeaderIcon;

  @NonNull
  public final TextView firstDesc;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it and rootView always
   * hold the same view.
   */
  @NonNull
  public final ConstraintLayout fragmentFileBrowser;

  @NonNull
  public final FrameLayout initOverlay;

  @NonNull
  public final TextView parentDirectoryTextView;

  @NonNull
  public final RecyclerView recyclerViewFiles;

  @NonNull
  public final LinearLayout serverDirectoryArea;

  @NonNull
  public final ImageButton serverDirectoryMenuButton;

  @NonNull
  public final Spinner serverDirectorySpinner;

  @NonNull
  public final LinearLayout serverMenu;

  @NonNull
  public final ImageButton serverMenuButton;

  @NonNull
  public final Spinner serverNameSpinner;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView textCancelSelectionMode;

  @NonNull
  public final TextView textCheckItemMenuButton;

  @NonNull
  public final TextView textCheckboxMenuButton;

  @NonNull
  public final ImageButton upDirectoryButton;

  /**
   * Private, so the only way to obtain an instance is through bind, which has already checked
   * every argument for null; arguments arrive in the same order as the fields are declared.
   */
  private FragmentFileBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonSelectMusicDirectory, @NonNull LinearLayout cancelSelectionMode,
      @NonNull LinearLayout checkItemMenuButton, @NonNull LinearLayout checkMenu,
      @NonNull LinearLayout checkboxMenuButton, @NonNull TextView currentDirectoryTextView,
      @NonNull LinearLayout fileBrowserHeader, @NonNull ImageView fileBrowserHeaderIcon,
      @NonNull TextView firstDesc, @NonNull ConstraintLayout fragmentFileBrowser,
      @NonNull FrameLayout initOverlay, @NonNull TextView parentDirectoryTextView,
      @NonNull RecyclerView recyclerViewFiles, @NonNull LinearLayout serverDirectoryArea,
      @NonNull ImageButton serverDirectoryMenuButton, @NonNull Spinner serverDirectorySpinner,
      @NonNull LinearLayout serverMenu, @NonNull ImageButton serverMenuButton,
      @NonNull Spinner serverNameSpinner, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull TextView textCancelSelectionMode, @NonNull TextView textCheckItemMenuButton,
      @NonNull TextView textCheckboxMenuButton, @NonNull ImageButton upDirectoryButton) {
    this.rootView = rootView;
    this.buttonSelectMusicDirectory = buttonSelectMusicDirectory;
    this.cancelSelectionMode = cancelSelectionMode;
    this.checkItemMenuButton = checkItemMenuButton;
    this.checkMenu = checkMenu;
    this.checkboxMenuButton = checkboxMenuButton;
    this.currentDirectoryTextView = currentDirectoryTextView;
    this.fileBrowserHeader = fileBrowserHeader;
    this.fileBrowserHeaderIcon = fileBrowserHeaderIcon;
    this.firstDesc = firstDesc;
    this.fragmentFileBrowser = fragmentFileBrowser;
    this.initOverlay = initOverlay;
    this.parentDirectoryTextView = parentDirectoryTextView;
    this.recyclerViewFiles = recyclerViewFiles;
    this.serverDirectoryArea = serverDirectoryArea;
    this.serverDirectoryMenuButton = serverDirectoryMenuButton;
    this.serverDirectorySpinner = serverDirectorySpinner;
    this.serverMenu = serverMenu;
    this.serverMenuButton = serverMenuButton;
    this.serverNameSpinner = serverNameSpinner;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textCancelSelectionMode = textCancelSelectionMode;
    this.textCheckItemMenuButton = textCheckItemMenuButton;
    this.textCheckboxMenuButton = textCheckboxMenuButton;
    this.upDirectoryButton = upDirectoryButton;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is inflated detached and LayoutInflater creates no layout params
   * for it from a parent container.
   */
  @NonNull
  public static FragmentFileBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it is used to build layout params for the root, and the view is added
   * to it only when attachToParent is true; in that case parent must not be null, because addView
   * is called on it directly.
   */
  @NonNull
  public static FragmentFileBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as true would make LayoutInflater return the parent instead of the
    // inflated root, and bind would then search the wrong view, so inflation never attaches and
    // the addView below does it instead.
    View root = inflater.inflate(R.layout.fragment_file_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in the order the fields are declared and stops at the first missing one, so
   * only that id is reported even when several are absent. For example, if checkMenu is not found,
   * buttonSelectMusicDirectory through checkItemMenuButton have already been found, id still holds
   * R.id.checkMenu when the block is left, and the views after it are never searched.
   */
  @NonNull
  public static FragmentFileBrowserBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Every null check breaks out of this labelled block and skips the constructor call; the block
    // cannot end normally because its last statement returns.
    missingId: {
      id = R.id.buttonSelectMusicDirectory;
      // findChildViewById searches the views under rootView and returns null when none has the id;
      // the result is assigned to the declared type, so a view of another class with this id fails
      // with ClassCastException rather than null.
      Button buttonSelectMusicDirectory = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectMusicDirectory == null) {
        break missingId;
      }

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

      id = R.id.currentDirectoryTextView;
      TextView currentDirectoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentDirectoryTextView == null) {
        break missingId;
      }

      id = R.id.fileBrowserHeader;
      LinearLayout fileBrowserHeader = ViewBindings.findChildViewById(rootView, id);
      if (fileBrowserHeader == null) {
        break missingId;
      }

      id = R.id.fileBrowserHeaderIcon;
      ImageView fileBrowserHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileBrowserHeaderIcon == null) {
        break missingId;
      }

      id = R.id.firstDesc;
      TextView firstDesc = ViewBindings.findChildViewById(rootView, id);
      if (firstDesc == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout rather than searched for, so a root of any other type
      // throws ClassCastException here, after the earlier lookups have already succeeded.
      ConstraintLayout fragmentFileBrowser = (ConstraintLayout) rootView;

      id = R.id.initOverlay;
      FrameLayout initOverlay = ViewBindings.findChildViewById(rootView, id);
      if (initOverlay == null) {
        break missingId;
      }

      id = R.id.parentDirectoryTextView;
      TextView parentDirectoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (parentDirectoryTextView == null) {
        break missingId;
      }

      id = R.id.recycler_view_files;
      RecyclerView recyclerViewFiles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFiles == null) {
        break missingId;
      }

      id = R.id.serverDirectoryArea;
      LinearLayout serverDirectoryArea = ViewBindings.findChildViewById(rootView, id);
      if (serverDirectoryArea == null) {
        break missingId;
      }

      id = R.id.serverDirectoryMenuButton;
      ImageButton serverDirectoryMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (serverDirectoryMenuButton == null) {
        break missingId;
      }

      id = R.id.serverDirectorySpinner;
      Spinner serverDirectorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (serverDirectorySpinner == null) {
        break missingId;
      }

      id = R.id.serverMenu;
      LinearLayout serverMenu = ViewBindings.findChildViewById(rootView, id);
      if (serverMenu == null) {
        break missingId;
      }

      id = R.id.serverMenuButton;
      ImageButton serverMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (serverMenuButton == null) {
        break missingId;
      }

      id = R.id.serverNameSpinner;
      Spinner serverNameSpinner = ViewBindings.findChildViewById(rootView, id);
      if (serverNameSpinner == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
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

      id = R.id.upDirectoryButton;
      ImageButton upDirectoryButton = ViewBindings.findChildViewById(rootView, id);
      if (upDirectoryButton == null) {
        break missingId;
      }

      // Reached only when all 23 lookups above returned a view; the root is cast again for the
      // rootView argument and is also passed as fragmentFileBrowser.
      return new FragmentFileBrowserBinding((ConstraintLayout) rootView, buttonSelectMusicDirectory,
          cancelSelectionMode, checkItemMenuButton, checkMenu, checkboxMenuButton,
          currentDirectoryTextView, fileBrowserHeader, fileBrowserHeaderIcon, firstDesc,
          fragmentFileBrowser, initOverlay, parentDirectoryTextView, recyclerViewFiles,
          serverDirectoryArea, serverDirectoryMenuButton, serverDirectorySpinner, serverMenu,
          serverMenuButton, serverNameSpinner, swipeRefreshLayout, textCancelSelectionMode,
          textCheckItemMenuButton, textCheckboxMenuButton, upDirectoryButton);
    }
    // id now holds the first id that was not found, and getResourceName turns it into its
    // package:type/entry name, such as one ending in id/checkMenu, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers such as inflate need not declare it; a layout that lacks
    // any required view fails here at bind time instead of later, when the field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
