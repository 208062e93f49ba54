/*
 * Host wiring (not part of the app): does, under Robolectric, what Android would do around the
 * app: the storage volume (ExternalStorageDocumentsProvider), the binding of MusicService, the
 * system folder picker's answer, and the media metadata of WAV files on that volume.
 */
package stubs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.DocumentsContract
import jp.telnoza.kokoromati.msmusicdirectory2.service.MusicService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.RandomAccessFile

object AndroidHost {
    /** Serves [rootDir] as the device's primary storage volume. */
    fun installStorage(rootDir: File) {
        rootDir.mkdirs()
        ExternalStorageDocumentsProvider.rootDir = rootDir
        Robolectric.buildContentProvider(ExternalStorageDocumentsProvider::class.java).create(ExternalStorageDocumentsProvider.AUTHORITY)
    }

    /**
     * bindService on MusicService gets the binder of a created MusicService. Called again after the
     * activity is destroyed: as on Android, a service that is only bound ends with its last unbind,
     * and the next start binds a new one.
     */
    fun registerMusicService() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        val component = ComponentName(app, MusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent(app, MusicService::class.java)))
        // As on Android, unbindService does not call onServiceDisconnected (Robolectric does by default)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    }

    /** The tree URI that the folder picker hands back for a folder of the volume. */
    fun treeUri(path: String): Uri =
        DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, "primary:$path")

    /** The system folder picker's part: answers the activity's pending request with [path]. */
    fun answerFolderPicker(activity: Activity, path: String) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(treeUri(path)))
    }

    /**
     * Registers the length of every WAV file below [path] (read from its header) with the
     * metadata retriever, for the document URIs the app builds under the tree of [treePath].
     */
    fun registerWavDurations(treePath: String, path: String = treePath) {
        val app = RuntimeEnvironment.getApplication()
        val tree = treeUri(treePath)
        File(ExternalStorageDocumentsProvider.rootDir, path).walk().filter { it.isFile && it.name.endsWith(".wav") }.forEach { file ->
            val documentId = "primary:" + file.relativeTo(ExternalStorageDocumentsProvider.rootDir).path
            val uri = DocumentsContract.buildDocumentUriUsingTree(tree, documentId)
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, wavDurationMs(file).toString())
        }
    }

    private fun wavDurationMs(file: File): Long = RandomAccessFile(file, "r").use { raf ->
        // RIFF header: byte rate at offset 28, then chunks from offset 12 until "data"
        raf.seek(28)
        val byteRate = Integer.reverseBytes(raf.readInt()).toLong()
        var offset = 12L
        while (offset + 8 <= raf.length()) {
            raf.seek(offset)
            val id = ByteArray(4).also { raf.readFully(it) }.toString(Charsets.US_ASCII)
            val size = Integer.reverseBytes(raf.readInt()).toLong() and 0xffffffffL
            if (id == "data") return size * 1000 / byteRate
            offset += 8 + size + (size and 1)
        }
        0L
    }
}
