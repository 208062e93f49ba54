/*
 * Keeps the app's settings in one Preferences DataStore: playlists, servers and server
 * directories, plus the player's shuffle, repeat, mute and volume state. Lists are turned into
 * text by their serializers and stored under their own keys. Enum values are stored as text, while
 * mute and volume keep their own types. Each getter reads one snapshot of the store and returns a
 * default when its key is missing. The Sync variants block the caller on the suspend getters, and
 * clearAllData removes every key at once.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The delegate sits at top level, so every PreferencesRepository built from the same application
 * uses one shared store backed by the "settings" file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class PreferencesRepository(private val context: Context) {
    private val dataStore: DataStore<Preferences> = context.dataStore

    // プレイリストの保存
    suspend fun savePlaylists(playlists: List<Playlist>) {
        val playlistsJson = PlaylistSerializer.serialize(playlists)

        // edit applies the change atomically and suspends until it has been written, so a read
        // made after this call returns the new list.
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.PLAYLISTS] = playlistsJson
        }
    }

    // サーバーの保存
    suspend fun saveServers(servers: List<Server>) {
        val serversJson = ServerSerializer.serialize(servers)
        dataStore.edit { it[PreferencesKeys.SERVERS] = serversJson }
    }

    // サーバーディレクトリの保存
    suspend fun saveServerDirectories(l: List<ServerDirectory>) {
        val json = ServerDirectorySerializer.serialize(l)
        dataStore.edit {
            it[PreferencesKeys.SERVER_DIRECTORIES] = json
        }
    }

    suspend fun savePlayerShuffle(playerShuffle: MMD2ViewModel.PlayerShuffle) {
        // The text stored here is later parsed with valueOf, so it must stay equal to a constant
        // name of PlayerShuffle.
        dataStore.edit { it[PreferencesKeys.PLAYER_SHUFFLE] = playerShuffle.toString() }
    }

    suspend fun savePlayerRepeat(playerRepeat: MMD2ViewModel.PlayerRepeat) {
        dataStore.edit { it[PreferencesKeys.PLAYER_REPEAT] = playerRepeat.toString() }
    }

    suspend fun savePlayerMuted(playerMuted: Boolean) {
        dataStore.edit { it[PreferencesKeys.PLAYER_MUTED] = playerMuted }
    }

    suspend fun savePlayerVolume(playerVolume: Float) {
        dataStore.edit { it[PreferencesKeys.PLAYER_VOLUME] = playerVolume }
    }

    // プレイリストの取得
    suspend fun getPlaylists(): List<Playlist> {
        // first() takes the current snapshot once rather than collecting the flow, so later
        // changes are not seen by this call.
        val json = dataStore.data.first()[PreferencesKeys.PLAYLISTS]
        return if (json != null) {
            // A null from deserialize is turned into an empty list, so callers never get null
            // whether the key is absent or the stored text gives nothing back.
            PlaylistSerializer.deserialize(json) ?: emptyList()
        } else {
            emptyList()
        }
    }

    // サーバーの取得
    suspend fun getServers(): List<Server> {
        val json = dataStore.data.first()[PreferencesKeys.SERVERS]
        return if (json != null) {
            ServerSerializer.deserialize(json) ?: emptyList()
        } else {
            emptyList()
        }
    }

    // サーバーディレクトリの取得
    suspend fun getServerDirectories(): List<ServerDirectory> {
        val json = dataStore.data.first()[PreferencesKeys.SERVER_DIRECTORIES]
        return if (json != null) {
            ServerDirectorySerializer.deserialize(json) ?: emptyList()
        } else {
            emptyList()
        }
    }

    suspend fun getPlayerShuffle(): MMD2ViewModel.PlayerShuffle {
        val res = dataStore.data.first()[PreferencesKeys.PLAYER_SHUFFLE]
        return if(res != null) {
            // valueOf throws IllegalArgumentException when the stored text names no constant.
            // There is no catch here, so the exception reaches the caller.
            MMD2ViewModel.PlayerShuffle.valueOf(res)
        } else {
            // With nothing saved yet, shuffle starts as OFF.
            MMD2ViewModel.PlayerShuffle.OFF
        }
    }

    suspend fun getPlayerRepeat(): MMD2ViewModel.PlayerRepeat {
        val res = dataStore.data.first()[PreferencesKeys.PLAYER_REPEAT]
        return if(res != null) {
            MMD2ViewModel.PlayerRepeat.valueOf(res)
        } else {
            MMD2ViewModel.PlayerRepeat.OFF
        }
    }

    suspend fun getPlayerMuted(): Boolean {
        // With nothing saved yet, the player starts unmuted.
        return dataStore.data.first()[PreferencesKeys.PLAYER_MUTED] ?: false
    }

    suspend fun getPlayerVolume(): Float {
        // With nothing saved yet, volume starts at 1.0f.
        return dataStore.data.first()[PreferencesKeys.PLAYER_VOLUME] ?: 1.0f
    }

    // 同期的に値を取得するためのヘルパーメソッド
    fun getPlaylistsSync(): List<Playlist> = runBlocking { getPlaylists() }
    // runBlocking holds the calling thread until the read finishes, which can stall the UI if
    // called from the main thread.
    fun getServersSync(): List<Server> = runBlocking { getServers() }
    fun getServerDirectoriesSync(): List<ServerDirectory> = runBlocking { getServerDirectories() }
    fun getPlayerShuffleSync(): MMD2ViewModel.PlayerShuffle = runBlocking { getPlayerShuffle() }
    fun getPlayerRepeatSync(): MMD2ViewModel.PlayerRepeat = runBlocking { getPlayerRepeat() }
    fun getPlayerMutedSync(): Boolean = runBlocking { getPlayerMuted() }
    fun getPlayerVolumeSync(): Float = runBlocking { getPlayerVolume() }

    // すべてのデータをクリア
    suspend fun clearAllData() {
        // This removes every key, including the player settings, so each getter then returns its
        // default.
        dataStore.edit { it.clear() }
    }
}
