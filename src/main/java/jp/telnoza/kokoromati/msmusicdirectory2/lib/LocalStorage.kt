/*
 * Implements StorageInterface on the Android Storage Access Framework, with the server directory's
 * tree URI as the root. Listings come from querying a directory's "/children", keeping directories
 * and files with supported extensions, sorting directories first, and wrapping each entry as an
 * AnyFile through DocumentFile. Most methods first pass their URI through checkUri, which splits
 * on the encoded colon "%3A" and throws unless the URI has the expected shape. Duration and
 * embedded art are read with a MediaMetadataRetriever that is released after each use.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import androidx.documentfile.provider.DocumentFile
import androidx.media3.exoplayer.ExoPlayer

import java.io.IOException
import java.net.URLDecoder

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager.UriExist
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * context supplies the content resolver, string resources and retriever sources; serverDirectory
 * supplies the root URI and the id stamped on every AnyFile built here.
 */
class LocalStorage (
    private val context: Context,
    override val server: Server,
    private val serverDirectory: ServerDirectory,
) : StorageInterface {

    /**
     * Values stored in UriInfo.pattern and compared against the expectedPattern argument of
     * checkUri.
     */
    companion object {
        const val TREE_URI_PATTERN = 1
        const val DOCUMENT_URI_PATTERN = 2
    }

    /**
     * Result of checkUri: storageType is the last segment before the first "%3A", rootDir is the
     * text before "/" in the middle part (empty for the two-part pattern), and path is the
     * still-encoded text after the last "%3A".
     */
    data class UriInfo(
        val pattern: Int,
        val storageType: String,
        val rootDir: String,
        val path: String
    )

    /**
     * Only the first row's MIME type is read, and any exception from the query is swallowed.
     */
    override suspend fun fetchUriExist(uri: String) : UriExist {
        val contentResolver = context.contentResolver
        val projection = arrayOf(MediaStore.Files.FileColumns.MIME_TYPE)
        var result: UriExist = UriExist.NOT_EXIST

        try {
            contentResolver.query(Uri.parse(uri), projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // A row with a null type is treated as a directory, and no row or a failed
                    // query leaves NOT_EXIST.
                    val mimeType = cursor.getString(0)
                    if (mimeType == null) {
                        result = UriExist.DIRECTORY
                    } else if (mimeType == DocumentsContract.Document.MIME_TYPE_DIR) {
                        result = UriExist.DIRECTORY
                    } else {
                        result = UriExist.FILE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result = UriExist.NOT_EXIST
        }

        return result
    }

    /**
     * Expands directories depth first, so the result holds only non-directory files, in listing
     * order; an empty directory contributes nothing.
     */
    override suspend fun fetchAllAnyFilesRecursively(file: AnyFile): List<AnyFile> = withContext(Dispatchers.IO) {
        checkUri(file.uri, TREE_URI_PATTERN)

        val allFiles = mutableListOf<AnyFile>()

        // ファイルの場合はそのまま返す
        if (file.isDirectory.not()) {
            allFiles += file
            return@withContext allFiles
        }

        // Unsupported files are dropped here, while every subdirectory is kept for further
        // recursion.
        val files = fetchFilesInDirectory(
            directoryUri = file.parsedUri,
            supportedExtensions = StorageManager.supportedExtensions
        )
        // The loop variable shadows the parameter, so inside the loop `file` is a listing map, not
        // an AnyFile.
        for (file in files) {
            // Entries for which DocumentFile cannot be built are skipped; each recursive call runs
            // checkUri again on the child URI.
            val childDocument = DocumentFile.fromSingleUri(context, Uri.parse(file["uri"].toString()))
            val child = childDocument?.let {
                AnyFile.fromDocumentFile(it, serverDirectory.id)
            }

            child?.let {
                allFiles += fetchAllAnyFilesRecursively(it)
            }
        }

        return@withContext allFiles
    }

    /**
     * Returns direct children only, without recursing.
     */
    override suspend fun fetchSortedFileItems(directory: AnyFile): List<FileItem> = withContext(Dispatchers.IO) {
        checkUri(directory.uri, TREE_URI_PATTERN)

        val items = mutableListOf<FileItem>()

       var idx = 0
        val filenameAndUriList = fetchFilesInDirectory(directory.parsedUri, StorageManager.supportedExtensions)
        for (filenameAndUri in filenameAndUriList) {
            val document = DocumentFile.fromSingleUri(context, Uri.parse(filenameAndUri["uri"].toString())) ?: continue
            val file = AnyFile.fromDocumentFile(document, serverDirectory.id)

            // idx grows only when an item is added, so skipped entries leave no gap; for example,
            // three children with the second unresolvable get indexes 0 and 1.
            items.add(FileItem(file, idx))
            idx++
        }

        items
    }

    /**
     * Returns the duration as the retriever reports it, or -1 when the source cannot be set, the
     * key is missing (the !! throws and is caught) or the text is not numeric.
     */
    override suspend fun fetchAudioDuration(audioFile: AnyFile): Long = withContext(Dispatchers.IO) {
        checkUri(audioFile.uri, TREE_URI_PATTERN)

        val mmr = MediaMetadataRetriever()
        var duration = -1L
        try {
            mmr.setDataSource(context, audioFile.parsedUri)
            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
            duration = durationStr.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mmr.release()
        }
        duration
    }

    @Throws(IOException::class)
    override fun fetchAlbumArt(audioFile: AnyFile): Bitmap? {
        // checkUri sits outside the try, so a URI of the wrong shape still throws to the caller.
        checkUri(audioFile.uri, TREE_URI_PATTERN)

        val mmr = MediaMetadataRetriever()
        // Null when there is no embedded picture, when decoding fails, or on any exception.
        val albumArtBitmap = try {
            mmr.setDataSource(context, audioFile.parsedUri)
            val albumImage = mmr.embeddedPicture
            albumImage?.let {
                BitmapFactory.decodeByteArray(it, 0, it.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            mmr.release()
        }
        return albumArtBitmap
    }

    override fun deriveParentDirectory(file: AnyFile): AnyFile {
        checkUri(file.uri, TREE_URI_PATTERN)

        // The greedy group keeps everything up to the last "%2F"; for example,
        // "...document/primary%3AMusic%2FAlbum%2Fa.mp3" becomes
        // "...document/primary%3AMusic%2FAlbum", and a URI with no "%2F" stays unchanged.
        val parentUri = file.uri.replace(Regex("^(.+)%2F.+?$"), "$1")

        return AnyFile(
            uri = parentUri,
            isDirectory = true,
            displayName = deriveDisplayName(parentUri),
            serverDirectoryId = serverDirectory.id
        )
    }

    override fun isRootDirectory(directory: AnyFile): Boolean {
        checkUri(directory.uri, TREE_URI_PATTERN)

        // Compares raw strings, so the URI must match serverDirectory.uri character for character,
        // including its encoding.
        return directory.uri == serverDirectory.uri
    }

    /**
     * Each map holds "name", "uri" (a Uri) and "isDirectory". The extension is the lowercased text
     * after the last dot, so a name with no dot yields "". Sorting by the negated flag puts
     * directories (false) before files, then orders case-insensitively by name.
     */
    private fun fetchFilesInDirectory(directoryUri: Uri, supportedExtensions: List<String>? = null): List<Map<String, Any>> {
        val filesList = mutableListOf<Map<String, Any>>()

        val contentResolver = context.contentResolver
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_MIME_TYPE
        )

        // A null cursor yields an empty list; the cursor is closed by use.
        contentResolver.query(Uri.parse("$directoryUri/children"), projection, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
            val mimeTypeIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE)
            val documentIdIndex = cursor.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)

            while (cursor.moveToNext()) {
                val displayName = cursor.getString(nameIndex)
                val mimeType = cursor.getString(mimeTypeIndex)
                val documentId = cursor.getString(documentIdIndex)
                val isDirectory = mimeType == DocumentsContract.Document.MIME_TYPE_DIR
                val fileUri = DocumentsContract.buildDocumentUriUsingTree(directoryUri, documentId)

                if (isDirectory || supportedExtensions == null) {
                    filesList.add(mapOf("name" to displayName, "uri" to fileUri, "isDirectory" to isDirectory))
                } else {
                    val fileExtension = displayName.substringAfterLast('.', "").lowercase()
                    if (supportedExtensions.contains(fileExtension)) {
                        filesList.add(mapOf("name" to displayName, "uri" to fileUri, "isDirectory" to isDirectory))
                    }
                }

            }
        }
        return filesList.sortedWith(compareBy (
            { !(it["isDirectory"] as Boolean) },
            { (it["name"] as String).lowercase() }
        ))
    }

    override fun getRootDirectory(): AnyFile {
        val uri = serverDirectory.uri
        checkUri(uri, TREE_URI_PATTERN)
        val displayName = deriveDisplayName(uri)
        return AnyFile(
            uri = uri,
            isDirectory = true,
            displayName = displayName,
            serverDirectoryId = serverDirectory.id,
        )
    }

    override fun createBuiltExoPlayer(): ExoPlayer {
        return ExoPlayer.Builder(context).build()
    }

    /**
     * Expects the two-part form, such as ".../tree/primary%3AMusic%2FSub". The regex cuts the tree
     * segment back to its first folder and keeps the full document path. For example,
     * ".../tree/primary%3AMusic%2FSub/document/primary%3AMusic%2FSub" becomes
     * ".../tree/primary%3AMusic/document/primary%3AMusic%2FSub".
     */
    fun convertUriStrWhenLoad(uri: String) : String {
        checkUri(uri, DOCUMENT_URI_PATTERN)
        return DocumentFile.fromTreeUri(context, Uri.parse(uri))!!
            .uri.toString()
            .replace(Regex("(content://com.android.externalstorage.documents/tree/.+?%3A.+?)%2F.+(/document/.+?%3A.+)"), "$1$2")
    }


    /**
     * Traced example: ".../tree/primary%3AMusic/document/primary%3AMusic%2Fa.mp3" splits into
     * three parts, giving storageType "primary", rootDir "Music", path "Music%2Fa.mp3" and
     * TREE_URI_PATTERN. ".../tree/primary%3AMusic" has two parts and gives DOCUMENT_URI_PATTERN.
     * Any other part count, a failed match or a pattern mismatch throws.
     */
    fun checkUri(uri: String, expectedPattern: Int) : UriInfo {
        val divUriPart = uri.split("%3A")

        val rootDir: String
        val directories: String
        var pattern: Int

        // TREE = 1 DOCUMENT = 2
        when (divUriPart.size) {
            2 -> {
                directories = divUriPart[1]
                rootDir = ""
                pattern = DOCUMENT_URI_PATTERN
            }
            3 -> {
                directories = divUriPart[2]
                val matchResult = Regex("^([^/]+)/").find(divUriPart[1])
                rootDir = matchResult?.groups?.get(1)?.value ?: throw Exception("想定外 uri : $uri")
                pattern = TREE_URI_PATTERN
            }
            else -> {
                throw Exception("想定外 uri : $uri")
            }
        }

        val matchResult2 = Regex("/([^/]+)$").find(divUriPart[0])
        val storageType = matchResult2?.groups?.get(1)?.value ?: throw Exception("想定外 uri : $uri")

        if (expectedPattern != pattern) {
            throw Exception("想定外 uri : $uri, 想定パターン:$expectedPattern, 実際のパターン:$pattern")
        }

        return UriInfo(pattern, storageType, rootDir, directories)
    }

    override fun deriveDisplayName(uri: String?): String {
        if (uri == null) {
            return context.getString(R.string.not_found);
        }
        try {
            checkUri(uri, TREE_URI_PATTERN)

            // Drops everything up to the last "%2F" and then decodes; for example,
            // "Music%2FMy%20Album" becomes "My Album".
            val fullDirectories = uri.split("%3A")[2]
            return java.net.URLDecoder.decode(fullDirectories.replace(Regex("^.*%2F"), ""), "UTF-8")
        } catch (e: Exception) {
            // Any failure, including a URI of the wrong shape, is logged and mapped to the
            // not_found string rather than thrown.
            Log.d("MMD2 LocalStorage", e.message.toString())
            return context.getString(R.string.not_found);
        }
    }

    override fun deriveUriForPlay(uri: String): android.net.Uri {
        checkUri(uri, TREE_URI_PATTERN)
        return android.net.Uri.parse(uri)
    }

    override fun getDecodedPath(uri: String): String {
        val uriInfo = checkUri(uri, TREE_URI_PATTERN)
        // Decodes the path part only; for example, "Music%2Fa.mp3" becomes "Music/a.mp3".
        return URLDecoder.decode(uriInfo.path)
    }

    override fun getServerDisplayName(uri: String): String {
        val uriInfo = checkUri(uri, TREE_URI_PATTERN)
        // Only the storage id "primary" is labelled main storage; any other id is labelled SD
        // card.
        return if (uriInfo.storageType == "primary") {
            "メインストレージ"
        } else {
            "SDカード"
        }
    }

    /**
     * Calls back at once on the caller's thread and reports success in every case.
     */
    override fun testConnection(onResult: (Boolean, String) -> Unit) {
        onResult(true, "接続成功");
    }
}
