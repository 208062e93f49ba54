/*
 * Converts playlists to and from one JSON string with Gson.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.datastore

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist

object PlaylistSerializer {
    private val gson = Gson()

    fun serialize(playlists: List<Playlist>): String = gson.toJson(playlists)

    fun deserialize(playlistsJson: String): List<Playlist> {
        // The TypeToken subclass keeps the element type past erasure; empty or null JSON yields
        // null, mapped to an empty list.
        return gson.fromJson(playlistsJson, object : TypeToken<List<Playlist>>() {}.type) ?: emptyList()
    }
}
