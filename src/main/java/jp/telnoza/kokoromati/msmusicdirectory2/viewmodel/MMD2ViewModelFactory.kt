/*
 * Every create call builds a new MMD2ViewModel over a fresh PreferencesRepository on the held
 * context, whatever modelClass asks for; the cast is unchecked.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import jp.telnoza.kokoromati.msmusicdirectory2.datastore.PreferencesRepository

class MMD2ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MMD2ViewModel(PreferencesRepository(context)) as T
    }
}
