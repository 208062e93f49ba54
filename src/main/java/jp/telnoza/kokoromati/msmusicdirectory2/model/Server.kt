package jp.telnoza.kokoromati.msmusicdirectory2.model

import java.util.UUID

// Server: stores server information
data class Server(
    var name: String,  // User can set it as they like.
    var type: String,
    var host: String,
    var port: Int,
    var protocol: String,
    var username: String?,
    var password: String?,

    var id: String = UUID.randomUUID().toString() // Unique identifier

) {
    /**
     * Copies every field but gives the copy a fresh id, so it is a separate server, not an alias
     * of this one.
     */
    fun deepCopy(): Server {
        return Server(name, type, host, port, protocol, username, password,
            UUID.randomUUID().toString())
    }
}
