/*
 * Shows the preference screen from R.xml.preferences, styled with a custom theme overlay;
 * newInstance only constructs the fragment.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import jp.telnoza.kokoromati.msmusicdirectory2.R

class SettingsFragment : PreferenceFragmentCompat() {

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The theme is set before inflating preferences so the custom overlay applies.
        val screenContext = preferenceManager.context
        screenContext.setTheme(R.style.PreferenceThemeOverlay_Custom)
        // rootKey picks which nested preference screen to show; null shows the root screen.
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
