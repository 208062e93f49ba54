package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import kotlinx.coroutines.channels.Channel

internal class StartDurationQueue(
    private val files: List<FileItem>,
    private val channel: Channel<FileItem>
) {
    /**
     * Only files with a negative duration are queued; directories are skipped.
     */
    suspend fun execute() {
        for (i in files) {
            if (i.anyFile.isDirectory) continue
            if (i.duration < 0L) channel.send(i)
        }
        // The channel closes after the last send, so receivers' loops end even when nothing was
        // queued.
        channel.close()
    }
}
