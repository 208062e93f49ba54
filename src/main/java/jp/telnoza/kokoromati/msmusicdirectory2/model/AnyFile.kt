/*
 * Holds one file or directory entry as a URI string plus the id of the server directory it came
 * from. It can be built from a DocumentFile or turned back into one. The view model is used to
 * resolve the id into a ServerDirectory or a StorageManager.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.model

import android.content.Context
import android.net.Uri
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import java.net.URLDecoder
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

data class AnyFile(
    var uri       : String,
    var serverDirectoryId : String,
    var displayName    : String   = "",
    var isDirectory    : Boolean  = false,
    var hasError       : Boolean  = false
) {
    companion object {
        fun fromDocumentFile(df: DocumentFile, serverDirectoryId: String): AnyFile {
            return AnyFile(
                uri            = df.uri.toString(),
                displayName    = "${df.name}",
                serverDirectoryId        = serverDirectoryId,
                isDirectory    = df.isDirectory
            )
        }
    }
    val parsedUri: Uri
        get() = uri.toUri()

    fun toDocumentFile(context: Context): DocumentFile? =
        DocumentFile.fromSingleUri(context, parsedUri)

    fun createStorageManager(
        mmd2VM: MMD2ViewModel
    ): StorageManager? {
        // Returns null when the view model knows no directory with this id.
        val selectedDirectory = mmd2VM.getServerDirectoryFromId(serverDirectoryId) ?: return null
        return StorageManager(mmd2VM, selectedDirectory)
    }

    fun getDecodedUri(): String {
        // Percent-decodes the URI and also turns '+' into a space.
        return URLDecoder.decode(uri)
    }

    fun deriveId(): String {
        // Joins directory id and URI with a comma, so the same URI under two directories gives two
        // different ids.
        return "${serverDirectoryId},${uri}"
    }

    fun getServerDirectory(
        mmd2VM: MMD2ViewModel
    ): ServerDirectory? {
        return mmd2VM.getServerDirectoryFromId(serverDirectoryId)
    }
}
