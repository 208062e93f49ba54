/*
 * Converts the server list to and from JSON with Gson.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.datastore

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server

object ServerSerializer {
    private val gson = Gson()

    fun serialize(servers: List<Server>): String = gson.toJson(servers)

    fun deserialize(serversJson: String): List<Server> {
        // The TypeToken captures List<Server>, so Gson builds Server objects rather than maps.
        return gson.fromJson(serversJson, object : TypeToken<List<Server>>() {}.type) ?: emptyList()
    }
}
