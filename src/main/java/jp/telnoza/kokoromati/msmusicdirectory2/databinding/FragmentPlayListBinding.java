/*
 * Holds direct references to the views of the fragment_play_list layout, so callers reach each
 * view without doing their own lookups. Either inflate overload builds the layout through a
 * LayoutInflater and hands its root to bind. bind can also take a view the caller inflated some
 * other way; it finds each required child by id under that root and passes them all to the private
 * constructor. Lookups run in a fixed order and stop at the first id that is not found, which is
 * reported in a NullPointerException. Every field is final, so a binding stays tied to the one
 * view tree it was made from.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
 * Implementing ViewBinding lets code that handles any binding reach the top view through
 * getRoot().
 */
public final class FragmentPlayListBinding implements ViewBinding {
  /**
   * The top view of the layout; bind fills it by casting the incoming view to ConstraintLayout,
   * and getRoot returns it.
   */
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
  public final TextView firstDesc;

  @NonNull
  public final LinearLayout firstDescOverlay;

  @NonNull
  public final SwipeRefreshLayout firstDescSwipeRefreshLayout;

  /**
   * The same object as rootView: bind fills both fields from the one root view instead of
   * searching for a child, so they always refer to one ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout fragmentPlayList;

  @NonNull
  public final Button gotoFileBrowserButton;

  @NonNull
  public final LinearLayout playListHeader;

  @NonNull
  public final TextView playListInfo;

  @NonNull
  public final Spinner playListNameSpinner;

  @NonNull
  public final RecyclerView playListRecyclerView;

  @NonNull
  public final ImageButton playlistMenuButton;

  @NonNull
  public final SwipeRefreshLayout playlistSwipeRefreshLayout;

  @NonNull
  public final LinearLayout syncDirectoryInfo;

  @NonNull
  public final TextView syncDirectoryText;

  @NonNull
  public final TextView textCancelSelectionMode;

  @NonNull
  public final TextView textCheckItemMenuButton;

  @NonNull
  public final TextView textCheckboxMenuButton;

  /**
   * Private, so instances come only from bind, which has already checked every view it passes; the
   * constructor only stores the references.
   */
  private FragmentPlayListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cancelSelectionMode, @NonNull LinearLayout checkItemMenuButton,
      @NonNull LinearLayout checkMenu, @NonNull LinearLayout checkboxMenuButton,
      @NonNull TextView firstDesc, @NonNull LinearLayout firstDescOverlay,
      @NonNull SwipeRefreshLayout firstDescSwipeRefreshLayout,
      @NonNull ConstraintLayout fragmentPlayList, @NonNull Button gotoFileBrowserButton,
      @NonNull LinearLayout playListHeader, @NonNull TextView playListInfo,
      @NonNull Spinner playListNameSpinner, @NonNull RecyclerView playListRecyclerView,
      @NonNull ImageButton playlistMenuButton,
      @NonNull SwipeRefreshLayout playlistSwipeRefreshLayout,
      @NonNull LinearLayout syncDirectoryInfo, @NonNull TextView syncDirectoryText,
      @NonNull TextView textCancelSelectionMode, @NonNull TextView textCheckItemMenuButton,
      @NonNull TextView textCheckboxMenuButton) {
    this.rootView = rootView;
    this.cancelSelectionMode = cancelSelectionMode;
    this.checkItemMenuButton = checkItemMenuButton;
    this.checkMenu = checkMenu;
    this.checkboxMenuButton = checkboxMenuButton;
    this.firstDesc = firstDesc;
    this.firstDescOverlay = firstDescOverlay;
    this.firstDescSwipeRefreshLayout = firstDescSwipeRefreshLayout;
    this.fragmentPlayList = fragmentPlayList;
    this.gotoFileBrowserButton = gotoFileBrowserButton;
    this.playListHeader = playListHeader;
    this.playListInfo = playListInfo;
    this.playListNameSpinner = playListNameSpinner;
    this.playListRecyclerView = playListRecyclerView;
    this.playlistMenuButton = playlistMenuButton;
    this.playlistSwipeRefreshLayout = playlistSwipeRefreshLayout;
    this.syncDirectoryInfo = syncDirectoryInfo;
    this.syncDirectoryText = syncDirectoryText;
    this.textCancelSelectionMode = textCancelSelectionMode;
    this.textCheckItemMenuButton = textCheckItemMenuButton;
    this.textCheckboxMenuButton = textCheckboxMenuButton;
  }

  /**
   * Returns the view that was handed to bind, whether it was inflated here or supplied by the
   * caller.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no layout parameters from a container
   * and is not attached anywhere.
   */
  @NonNull
  public static FragmentPlayListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_play_list and binds it; parent may be null only when attachToParent is
   * false.
   */
  @NonNull
  public static FragmentPlayListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, because with true the inflater returns the parent instead
    // of the new root; the parent, if given, still supplies layout parameters, and bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_play_list, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException; the root is added before bind runs, so if a child is missing the
    // exception comes after the root is already in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the layout's ids, not just one inflated here; rootView
   * must also be a ConstraintLayout, or a ClassCastException follows once the lookups before the
   * root cast succeed.
   */
  @NonNull
  public static FragmentPlayListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the id it searched
    // for, so the code after the block knows which view was missing; reaching the return inside
    // means every lookup succeeded.
    missingId: {
      // id is set before each lookup rather than after, so that on a break it names the view that
      // failed.
      id = R.id.cancelSelectionMode;
      // findChildViewById searches the views under rootView for this id and gives null when none
      // has it; the check below turns that null into the error path.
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

      id = R.id.firstDesc;
      TextView firstDesc = ViewBindings.findChildViewById(rootView, id);
      if (firstDesc == null) {
        break missingId;
      }

      id = R.id.firstDescOverlay;
      LinearLayout firstDescOverlay = ViewBindings.findChildViewById(rootView, id);
      if (firstDescOverlay == null) {
        break missingId;
      }

      id = R.id.firstDescSwipeRefreshLayout;
      SwipeRefreshLayout firstDescSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstDescSwipeRefreshLayout == null) {
        break missingId;
      }

      // No search here: the root view itself fills this field, so this step can never break out of
      // the block.
      ConstraintLayout fragmentPlayList = (ConstraintLayout) rootView;

      id = R.id.gotoFileBrowserButton;
      Button gotoFileBrowserButton = ViewBindings.findChildViewById(rootView, id);
      if (gotoFileBrowserButton == null) {
        break missingId;
      }

      id = R.id.playListHeader;
      LinearLayout playListHeader = ViewBindings.findChildViewById(rootView, id);
      if (playListHeader == null) {
        break missingId;
      }

      id = R.id.playListInfo;
      TextView playListInfo = ViewBindings.findChildViewById(rootView, id);
      if (playListInfo == null) {
        break missingId;
      }

      id = R.id.playListNameSpinner;
      Spinner playListNameSpinner = ViewBindings.findChildViewById(rootView, id);
      if (playListNameSpinner == null) {
        break missingId;
      }

      id = R.id.playListRecyclerView;
      RecyclerView playListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (playListRecyclerView == null) {
        break missingId;
      }

      id = R.id.playlistMenuButton;
      ImageButton playlistMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistMenuButton == null) {
        break missingId;
      }

      id = R.id.playlistSwipeRefreshLayout;
      SwipeRefreshLayout playlistSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (playlistSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.syncDirectoryInfo;
      LinearLayout syncDirectoryInfo = ViewBindings.findChildViewById(rootView, id);
      if (syncDirectoryInfo == null) {
        break missingId;
      }

      id = R.id.syncDirectoryText;
      TextView syncDirectoryText = ViewBindings.findChildViewById(rootView, id);
      if (syncDirectoryText == null) {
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

      // All nineteen searched views were found; rootView is cast again for the root field, and
      // fragmentPlayList carries the same reference.
      return new FragmentPlayListBinding((ConstraintLayout) rootView, cancelSelectionMode,
          checkItemMenuButton, checkMenu, checkboxMenuButton, firstDesc, firstDescOverlay,
          firstDescSwipeRefreshLayout, fragmentPlayList, gotoFileBrowserButton, playListHeader,
          playListInfo, playListNameSpinner, playListRecyclerView, playlistMenuButton,
          playlistSwipeRefreshLayout, syncDirectoryInfo, syncDirectoryText,
          textCancelSelectionMode, textCheckItemMenuButton, textCheckboxMenuButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, of
    // the form package:id/checkMenu when the checkMenu lookup failed, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, because the lookups stop at the first break; when
    // several ids are absent, restoring one may expose the next.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
