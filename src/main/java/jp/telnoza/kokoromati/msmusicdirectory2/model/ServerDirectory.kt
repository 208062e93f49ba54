/*
 * Ties a directory URI to a server through serverId and builds its display text via the view
 * model. deriveDisplayName first resolves the server and returns a broken-link string if it is
 * gone; only then does it create a StorageManager for the server name and decoded path.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.model

import java.util.UUID

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

// ServerDirectory: stores directory information. It requires serverId.
data class ServerDirectory(
    var uri: String,
    var serverId: String,
    var id: String = UUID.randomUUID().toString() // Unique identifier
) {
    fun createStorageManager(
        mmd2VM: MMD2ViewModel,
    ): StorageManager? {
        return StorageManager(mmd2VM, this)
    }

    /**
     * Returns null when the view model has no server with this serverId.
     */
    fun getServer(mmd2VM: MMD2ViewModel): Server? {
        return mmd2VM.getServerFromId(serverId)
    }

    fun deriveDisplayName(mmd2VM: MMD2ViewModel): String {

        val server = getServer(mmd2VM)
        if (server == null) {
            return mmd2VM.mainActivity.getString(R.string.broken_link)
        }


        val storageManager = createStorageManager(mmd2VM)

        // Result reads "server name - decoded path"; a missing server name becomes the not-found
        // string.
        val currentPathText =
            "${
                storageManager?.getServerDisplayName(uri)
                    ?: mmd2VM.mainActivity.getString(R.string.not_found)
            } - ${storageManager?.getDecodedPath(uri)}"
        return currentPathText
    }
}
