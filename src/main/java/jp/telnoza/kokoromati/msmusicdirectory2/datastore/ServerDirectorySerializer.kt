/*
 * Converts server directories to and from JSON text with Gson.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.datastore

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory

object ServerDirectorySerializer {
    private val gson = Gson()

    fun serialize(serverDirectories: List<ServerDirectory>): String = gson.toJson(serverDirectories)

    fun deserialize(serverDirectoriesJson: String): List<ServerDirectory> {
        // Gson returns null for empty input or a JSON null, so callers get an empty list instead.
        return gson.fromJson(serverDirectoriesJson, object : TypeToken<List<ServerDirectory>>() {}.type) ?: emptyList()
    }
}
