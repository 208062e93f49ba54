/*
 * Describes one storage backend for a Server. It builds paths, names and play URIs from uri
 * strings, walks a directory tree through AnyFile, and reads audio duration and album art. The
 * suspend fetch methods must be called from a coroutine. fetchAlbumArt may throw IOException, and
 * testConnection reports success and a message through its callback.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.graphics.Bitmap
import android.net.Uri
import androidx.media3.exoplayer.ExoPlayer
import java.io.IOException
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server

interface StorageInterface {
    val server: Server
    fun getDecodedPath(uri: String): String
    fun getServerDisplayName(uri: String): String
    fun deriveDisplayName(uri: String?): String
    fun getRootDirectory(): AnyFile
    fun isRootDirectory(directory: AnyFile): Boolean
    fun deriveParentDirectory(file: AnyFile): AnyFile?
    fun deriveUriForPlay(uri: String): Uri

    suspend fun fetchSortedFileItems(directory: AnyFile): List<FileItem>
    suspend fun fetchAllAnyFilesRecursively(file: AnyFile): List<AnyFile>
    suspend fun fetchAudioDuration(audioFile: AnyFile): Long
    suspend fun fetchUriExist(uri: String): StorageManager.UriExist

    @Throws(IOException::class)
    fun fetchAlbumArt(audioFile: AnyFile): Bitmap?
    fun testConnection(onResult: (Boolean, String) -> Unit)

    fun createBuiltExoPlayer(): ExoPlayer

}
