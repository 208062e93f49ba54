/*
 * Describes one track by URI inside a server directory, with a duration that starts as a
 * not-acquired constant and an error flag. The directory is looked up by serverDirectoryId, its
 * StorageManager resolves the display name, and deriveAnyFile wraps these as a non-directory
 * AnyFile.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.model

import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

data class TrackInfo(
    var uri: String,
    var serverDirectoryId: String,
    var duration: Long = AppConstants.DURATION_NOT_ACQUIRED_VAL,
    var hasError: Boolean = false
){
    /**
     * Yields null when serverDirectoryId matches no known directory.
     */
    fun createStorageManager(mmd2VM: MMD2ViewModel): StorageManager? {
        val serverDirectory = mmd2VM.getServerDirectoryFromId(serverDirectoryId)
        if (serverDirectory == null) return null
        return StorageManager(mmd2VM, serverDirectory)
    }

    fun deriveDisplayName(mmd2VM: MMD2ViewModel): String {
        val storageManager = createStorageManager(mmd2VM)

        // A missing directory and a null name from the manager both fall back to the not-found
        // string, so the result is never null.
        return if (storageManager == null) {
            mmd2VM.mainActivity.getString(R.string.not_found)
        } else {
            val name = storageManager.deriveDisplayName(uri)
            if (name != null) {
                name
            } else {
                mmd2VM.mainActivity.getString(R.string.not_found)
            }
        }
    }
    /**
     * Always marks the result as a file and carries over hasError.
     */
    fun deriveAnyFile(mmd2VM: MMD2ViewModel): AnyFile {
        return AnyFile(
            uri = uri, serverDirectoryId = serverDirectoryId,
            displayName = deriveDisplayName(mmd2VM), isDirectory = false, hasError = hasError
        )
    }
}
