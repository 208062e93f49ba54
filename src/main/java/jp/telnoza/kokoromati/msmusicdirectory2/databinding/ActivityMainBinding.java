/*
 * Holds direct references to the activity_main views so the activity never looks views up by ID
 * itself. inflate always inflates without attaching, adds the root to the parent only when asked,
 * and then hands the root to bind. bind looks up every required child and builds the binding, or
 * throws NullPointerException naming the resource of the first view it could not find.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import jp.telnoza.kokoromati.msmusicdirectory2.R;

/**
 * Binds the views of the activity_main layout; the root must be a DrawerLayout, and every other
 * field is required by ID. The included toolbar is held as a plain View: bind it with
 * ToolbarBinding.bind to reach its children.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Container for the overlay fragments that MainActivity places over the pager.
   */
  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Same object as rootView: the root is the drawer.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final FrameLayout help;

  @NonNull
  public final LinearLayout helpMenu;

  @NonNull
  public final WebView helpWebView;

  /**
   * Shown by MainActivity while the view model reports loading.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  /**
   * Drawer menu whose item selections MainActivity handles.
   */
  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final View toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton closeButton, @NonNull FrameLayout contentFrame,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageButton forwardButton,
      @NonNull FrameLayout help, @NonNull LinearLayout helpMenu, @NonNull WebView helpWebView,
      @NonNull FrameLayout loadingOverlay, @NonNull NavigationView navigationView,
      @NonNull View toolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.forwardButton = forwardButton;
    this.help = help;
    this.helpMenu = helpMenu;
    this.helpWebView = helpWebView;
    this.loadingOverlay = loadingOverlay;
    this.navigationView = navigationView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a parent but attach false still applies the parent's layout parameters to the
    // root, and the root is returned either way.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Every failed lookup breaks out of this labeled block, skipping the return, so control
    // reaches the throw with id holding the ID that failed.
    missingId: {
      // id is set before each lookup so the error names the view that was missing.
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root itself is the drawer_layout view, so it is cast rather than looked up.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.forwardButton;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.help;
      FrameLayout help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.helpMenu;
      LinearLayout helpMenu = ViewBindings.findChildViewById(rootView, id);
      if (helpMenu == null) {
        break missingId;
      }

      id = R.id.helpWebView;
      WebView helpWebView = ViewBindings.findChildViewById(rootView, id);
      if (helpWebView == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The include's id replaces the toolbar layout's own root id, so it is found as toolbar.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is passed twice: once as the root and once as the drawerLayout field.
      return new ActivityMainBinding((DrawerLayout) rootView, backButton, closeButton,
          contentFrame, drawerLayout, forwardButton, help, helpMenu, helpWebView, loadingOverlay,
          navigationView, toolbar, viewPager);
    }
    // getResourceName gives the full package:type/entry name, which makes the error message point
    // at the exact layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
