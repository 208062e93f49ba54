/*
 * Reads app settings from the default SharedPreferences. Each setting has a typed getter that
 * pairs its key with a fallback used when the key is unset.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import jp.telnoza.kokoromati.msmusicdirectory2.R

class MMD2ControllerForSettings(
    private val context: Context
){
    private var prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getPreferenceString(key: String, defaultValue: String): String {
        // When the key is absent, the non-null default is returned, so the assertion holds in that
        // case.
        return prefs.getString(key, defaultValue)!!
    }

    fun getPreferenceBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    // Resources
    fun getDefaultAlbumArtResId(): Int{
        // Any stored value other than "01" or "02" falls back to art 01, the same as an unset key.
        return when(getPreferenceString("default_album_art", "01"))
        {
            "01" -> R.drawable.art_default_album_art_01
            "02" -> R.drawable.art_default_album_art_02
            else -> R.drawable.art_default_album_art_01
        }
    }

    // album_art_blending
    fun getAlbumArtBlending(): Boolean{
        // This getter and the two below all default to true when their key is unset.
        return getPreferenceBoolean("album_art_blending", true)
    }

    fun getDescBelowToolbarButton(): Boolean{
        return getPreferenceBoolean("desc_below_toolbar_button", true)
    }

    fun getViewPagerIsUserInputEnabled(): Boolean{
        return getPreferenceBoolean("view_pager_is_user_input_enabled", true)
    }
}
