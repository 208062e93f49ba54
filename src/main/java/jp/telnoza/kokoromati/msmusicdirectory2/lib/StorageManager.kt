/*
 * Picks a storage backend for the current server and forwards every file, metadata and playback
 * request to it. At construction it asks the server directory for the server through the view
 * model and builds a LocalStorage or WebDav object from the server type. Suspending fetch methods
 * move the backend call onto the IO dispatcher. The two boolean checks block their thread with
 * runBlocking until that lookup ends, and the other methods call the backend directly on the
 * caller's thread.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.graphics.Bitmap
import android.net.Uri

import androidx.media3.exoplayer.ExoPlayer

import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class StorageManager(
    private val mmd2VM: MMD2ViewModel,
    private val serverDirectory: ServerDirectory,
) {
    companion object {
        /**
         * Lowercase extensions without a dot, covering both audio and video containers, kept in
         * the companion so they can be read without an instance.
         */
        val supportedExtensions = listOf(
            "mp3", "m4a", "wav", "flac", "aac", "ogg", "opus",
            "mp4", "mkv", "webm", "avi", "mov", "wmv", "3gp"
        )
    }

    enum class UriExist {
        FILE,
        DIRECTORY,
        NOT_EXIST
    }

    /**
     * Every non-throwing branch of init assigns this, so it needs no initializer; being a public
     * var, outside code can still replace the backend.
     */
    var storage: StorageInterface

    init {
        val mainActivity = mmd2VM.mainActivity
        val server = serverDirectory.getServer(mmd2VM)

        // A missing server makes the type null, which falls into the else branch and throws with
        // "null" in the message.
        when (server?.type) {
            "local_storage" -> {
                storage = LocalStorage(mainActivity, server, this.serverDirectory)
            }
            "webdav" -> {
                storage = WebDav(mainActivity, server, this.serverDirectory)
            }
            // 将来のサーバータイプの定義、ファイルの読み込み処理はここに追加
            else -> {
                throw Exception("想定外の server.type ${server?.type}")
            }
        }
    }

    suspend fun fetchUriExist(uri: String): UriExist {
        return withContext(Dispatchers.IO) {
            storage.fetchUriExist(uri)
        }
    }

    /**
     * Blocks the calling thread until the IO lookup finishes; DIRECTORY and NOT_EXIST both give
     * false.
     */
    fun isFileExist(uri: String): Boolean {
        return runBlocking {
            fetchUriExist(uri)
        } == UriExist.FILE
    }

    /**
     * FILE and NOT_EXIST both give false.
     */
    fun isDirectoryExist(uri: String): Boolean {
        return runBlocking {
            fetchUriExist(uri)
        } == UriExist.DIRECTORY
    }

    suspend fun fetchAllAnyFilesRecursively(file: AnyFile): List<AnyFile> {
        return withContext(Dispatchers.IO) {
            storage.fetchAllAnyFilesRecursively(file)
        }
    }

    suspend fun fetchSortedFileItems(directory: AnyFile): List<FileItem> {
        return withContext(Dispatchers.IO) {
            storage.fetchSortedFileItems(directory)
        }
    }

    suspend fun fetchAudioDuration(audioFile: AnyFile): Long {
        return withContext(Dispatchers.IO) {
            storage.fetchAudioDuration(audioFile)
        }
    }

    /**
     * Runs on the caller's thread, with no switch to the IO dispatcher.
     */
    fun fetchAlbumArt(audioFile: AnyFile): Bitmap? {
        return storage.fetchAlbumArt(audioFile)
    }

    fun deriveParentDirectory(file: AnyFile): AnyFile? {
        return storage.deriveParentDirectory(file)
    }

    fun isRootDirectory(directory: AnyFile): Boolean {
        return storage.isRootDirectory(directory)
    }

    fun getRootDirectory(): AnyFile {
        return storage.getRootDirectory()
    }

    fun createBuildedExoPlayer(): ExoPlayer {
        return storage.createBuiltExoPlayer()
    }

    fun deriveDisplayName(uri: String?): String {
        return storage.deriveDisplayName(uri)
    }

    fun deriveUriForPlay(uri: String): Uri {
        return storage.deriveUriForPlay(uri)
    }

    fun getServer(): Server {
        return storage.server
    }

    fun getDecodedPath(uri: String): String {
        return storage.getDecodedPath(uri)
    }

    fun getServerDisplayName(uri: String): String {
        return storage.getServerDisplayName(uri)
    }

    /**
     * The outcome arrives through onResult rather than a return value, and no dispatcher switch
     * happens here.
     */
    fun testConnection(onResult: (Boolean, String) -> Unit) {
        storage.testConnection(onResult)
    }
}
