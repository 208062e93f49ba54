/*
 * Names the preference keys for saved lists and player settings; each key's type fixes what value
 * it may hold.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferencesKeys {
    val PLAYLISTS = stringPreferencesKey("playlists")
    val SERVERS = stringPreferencesKey("servers")
    val SERVER_DIRECTORIES = stringPreferencesKey("server_directories")
    /**
     * Shuffle and repeat use string keys, unlike the boolean mute and float volume keys.
     */
    val PLAYER_SHUFFLE = stringPreferencesKey("player_shuffle")
    val PLAYER_REPEAT = stringPreferencesKey("player_repeat")
    val PLAYER_MUTED = booleanPreferencesKey("player_muted")
    val PLAYER_VOLUME = floatPreferencesKey("player_volume")
}
