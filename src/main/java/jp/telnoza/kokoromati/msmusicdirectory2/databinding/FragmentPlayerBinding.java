/*
 * Holds direct references to the views of the fragment_player layout: the playback buttons, seek
 * bar, track text fields, album art and an overlay with a button. The inflate overloads build the
 * layout and pass its root to bind, which looks up each required child by id and hands the results
 * to the private constructor. bind also works on a root the caller inflated some other way.
 * Lookups run in a fixed order, the first id not found ends them with a NullPointerException
 * naming that id, and once built every field is final and fixed to one view tree.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.telnoza.kokoromati.msmusicdirectory2.R;
import jp.telnoza.kokoromati.msmusicdirectory2.view.SquareImageView;

/**
 * getRoot() from ViewBinding returns the RelativeLayout root, so callers that know only the
 * interface can still attach or display the whole player view.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  /**
   * The layout's top view, taken from the view passed to bind after a cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonNext;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonPrev;

  @NonNull
  public final ImageButton buttonProperty;

  @NonNull
  public final ImageButton buttonRepeat;

  @NonNull
  public final ImageButton buttonShuffle;

  @NonNull
  public final ImageButton buttonSkipBack;

  @NonNull
  public final ImageButton buttonSkipForward;

  @NonNull
  public final ImageButton buttonVolume;

  @NonNull
  public final TextView firstDesc;

  @NonNull
  public final FrameLayout firstDescOverlay;

  /**
   * The same object as rootView, because bind fills it from the root itself rather than searching
   * for it.
   */
  @NonNull
  public final RelativeLayout fragmentPlayer;

  @NonNull
  public final Button gotoFileBrowserButton;

  /**
   * Typed as the app's SquareImageView, so the view found under image_album_art must be of that
   * class or assigning the lookup result throws a ClassCastException.
   */
  @NonNull
  public final SquareImageView imageAlbumArt;

  /**
   * Declared as plain View, so whatever view carries image_album_art_filter is accepted regardless
   * of its class.
   */
  @NonNull
  public final View imageAlbumArtFilter;

  @NonNull
  public final SeekBar seekbarPlayer;

  @NonNull
  public final TextView textPlayerAlbum;

  @NonNull
  public final TextView textPlayerArtist;

  @NonNull
  public final TextView textPlayerCurrenttrack;

  @NonNull
  public final TextView textPlayerDuration;

  @NonNull
  public final TextView textPlayerTitle;

  @NonNull
  public final TextView textPlaylist;

  /**
   * Only bind calls this, after every lookup has returned non-null; the constructor only stores
   * each reference.
   */
  private FragmentPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonNext,
      @NonNull ImageButton buttonPlay, @NonNull ImageButton buttonPrev,
      @NonNull ImageButton buttonProperty, @NonNull ImageButton buttonRepeat,
      @NonNull ImageButton buttonShuffle, @NonNull ImageButton buttonSkipBack,
      @NonNull ImageButton buttonSkipForward, @NonNull ImageButton buttonVolume,
      @NonNull TextView firstDesc, @NonNull FrameLayout firstDescOverlay,
      @NonNull RelativeLayout fragmentPlayer, @NonNull Button gotoFileBrowserButton,
      @NonNull SquareImageView imageAlbumArt, @NonNull View imageAlbumArtFilter,
      @NonNull SeekBar seekbarPlayer, @NonNull TextView textPlayerAlbum,
      @NonNull TextView textPlayerArtist, @NonNull TextView textPlayerCurrenttrack,
      @NonNull TextView textPlayerDuration, @NonNull TextView textPlayerTitle,
      @NonNull TextView textPlaylist) {
    this.rootView = rootView;
    this.buttonNext = buttonNext;
    this.buttonPlay = buttonPlay;
    this.buttonPrev = buttonPrev;
    this.buttonProperty = buttonProperty;
    this.buttonRepeat = buttonRepeat;
    this.buttonShuffle = buttonShuffle;
    this.buttonSkipBack = buttonSkipBack;
    this.buttonSkipForward = buttonSkipForward;
    this.buttonVolume = buttonVolume;
    this.firstDesc = firstDesc;
    this.firstDescOverlay = firstDescOverlay;
    this.fragmentPlayer = fragmentPlayer;
    this.gotoFileBrowserButton = gotoFileBrowserButton;
    this.imageAlbumArt = imageAlbumArt;
    this.imageAlbumArtFilter = imageAlbumArtFilter;
    this.seekbarPlayer = seekbarPlayer;
    this.textPlayerAlbum = textPlayerAlbum;
    this.textPlayerArtist = textPlayerArtist;
    this.textPlayerCurrenttrack = textPlayerCurrenttrack;
    this.textPlayerDuration = textPlayerDuration;
    this.textPlayerTitle = textPlayerTitle;
    this.textPlaylist = textPlaylist;
  }

  /**
   * Returns the view bind was given; no lookup or copy takes place.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no container supplies layout parameters and
   * nothing is attached.
   */
  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_player and binds the result; attachToParent true requires a non-null parent.
   */
  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always off here, so the inflater returns the new root rather than the parent;
    // the parent, when present, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    // addView is called before bind, so the root is already in the parent if bind later throws for
    // a missing view; a null parent here throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout and must contain every id looked up below; a missing id
   * throws NullPointerException, a root of the wrong class throws ClassCastException at the cast.
   */
  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup leaves the block by break with id holding the id that was not found; the
    // return at the end of the block is reached only when none failed.
    missingId: {
      // id is assigned before the search so that a break leaves it pointing at the view being
      // sought.
      id = R.id.button_next;
      // findChildViewById looks for the id under rootView and returns null when no view has it,
      // which sends control to the error path.
      ImageButton buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_prev;
      ImageButton buttonPrev = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrev == null) {
        break missingId;
      }

      id = R.id.button_property;
      ImageButton buttonProperty = ViewBindings.findChildViewById(rootView, id);
      if (buttonProperty == null) {
        break missingId;
      }

      id = R.id.button_repeat;
      ImageButton buttonRepeat = ViewBindings.findChildViewById(rootView, id);
      if (buttonRepeat == null) {
        break missingId;
      }

      id = R.id.button_shuffle;
      ImageButton buttonShuffle = ViewBindings.findChildViewById(rootView, id);
      if (buttonShuffle == null) {
        break missingId;
      }

      id = R.id.button_skip_back;
      ImageButton buttonSkipBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipBack == null) {
        break missingId;
      }

      id = R.id.button_skip_forward;
      ImageButton buttonSkipForward = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipForward == null) {
        break missingId;
      }

      id = R.id.button_volume;
      ImageButton buttonVolume = ViewBindings.findChildViewById(rootView, id);
      if (buttonVolume == null) {
        break missingId;
      }

      id = R.id.firstDesc;
      TextView firstDesc = ViewBindings.findChildViewById(rootView, id);
      if (firstDesc == null) {
        break missingId;
      }

      id = R.id.firstDescOverlay;
      FrameLayout firstDescOverlay = ViewBindings.findChildViewById(rootView, id);
      if (firstDescOverlay == null) {
        break missingId;
      }

      // The root needs no search, so this step cannot fail; the cast throws ClassCastException if
      // the root is not a RelativeLayout.
      RelativeLayout fragmentPlayer = (RelativeLayout) rootView;

      id = R.id.gotoFileBrowserButton;
      Button gotoFileBrowserButton = ViewBindings.findChildViewById(rootView, id);
      if (gotoFileBrowserButton == null) {
        break missingId;
      }

      id = R.id.image_album_art;
      SquareImageView imageAlbumArt = ViewBindings.findChildViewById(rootView, id);
      if (imageAlbumArt == null) {
        break missingId;
      }

      id = R.id.image_album_art_filter;
      View imageAlbumArtFilter = ViewBindings.findChildViewById(rootView, id);
      if (imageAlbumArtFilter == null) {
        break missingId;
      }

      id = R.id.seekbar_player;
      SeekBar seekbarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (seekbarPlayer == null) {
        break missingId;
      }

      id = R.id.text_player_album;
      TextView textPlayerAlbum = ViewBindings.findChildViewById(rootView, id);
      if (textPlayerAlbum == null) {
        break missingId;
      }

      id = R.id.text_player_artist;
      TextView textPlayerArtist = ViewBindings.findChildViewById(rootView, id);
      if (textPlayerArtist == null) {
        break missingId;
      }

      id = R.id.text_player_currenttrack;
      TextView textPlayerCurrenttrack = ViewBindings.findChildViewById(rootView, id);
      if (textPlayerCurrenttrack == null) {
        break missingId;
      }

      id = R.id.text_player_duration;
      TextView textPlayerDuration = ViewBindings.findChildViewById(rootView, id);
      if (textPlayerDuration == null) {
        break missingId;
      }

      id = R.id.text_player_title;
      TextView textPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (textPlayerTitle == null) {
        break missingId;
      }

      id = R.id.text_playlist;
      TextView textPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (textPlaylist == null) {
        break missingId;
      }

      // Reached only after all twenty-one searches found a view; the root is cast once more for
      // rootView, the same reference fragmentPlayer holds.
      return new FragmentPlayerBinding((RelativeLayout) rootView, buttonNext, buttonPlay,
          buttonPrev, buttonProperty, buttonRepeat, buttonShuffle, buttonSkipBack,
          buttonSkipForward, buttonVolume, firstDesc, firstDescOverlay, fragmentPlayer,
          gotoFileBrowserButton, imageAlbumArt, imageAlbumArtFilter, seekbarPlayer, textPlayerAlbum,
          textPlayerArtist, textPlayerCurrenttrack, textPlayerDuration, textPlayerTitle,
          textPlaylist);
    }
    // getResourceName maps the failed id to its full name, for example package:id/seekbar_player
    // if the seek bar lookup failed, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; lookups after it never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
