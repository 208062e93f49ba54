/*
 * Wraps an inflated toast layout so its shadow view and message text are held as typed fields.
 * Both inflate methods end in bind, which resolves each child by ID and builds the one immutable
 * instance. Because of that, bind can also take a root that was inflated elsewhere.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.telnoza.kokoromati.msmusicdirectory2.R;
import jp.telnoza.kokoromati.msmusicdirectory2.view.ShadowView;

public final class ToastSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShadowView shadowView;

  @NonNull
  public final TextView textMessage;

  private ToastSimpleBinding(@NonNull ConstraintLayout rootView, @NonNull ShadowView shadowView,
      @NonNull TextView textMessage) {
    this.rootView = rootView;
    this.shadowView = shadowView;
    this.textMessage = textMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater derive layout parameters without attaching, and
    // attaching happens below so bind sees the same root either way.
    View root = inflater.inflate(R.layout.toast_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastSimpleBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // A break skips to the throw with id still set to the failed lookup; for example, a missing
    // text_message reports R.id.text_message.
    missingId: {
      id = R.id.shadow_view;
      ShadowView shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new ToastSimpleBinding((ConstraintLayout) rootView, shadowView, textMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
