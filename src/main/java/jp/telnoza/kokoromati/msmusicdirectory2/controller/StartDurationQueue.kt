/*
 * execute queues every non-directory file with a negative duration into the channel, then closes
 * it. startDurationConsumer fetches each queued file's duration and reports it, then completion,
 * on the main thread.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class StartDurationQueue(
    private val files: List<FileItem>,
    private val channel: Channel<FileItem>
) {
    suspend fun execute() {
        for (i in files) {
            if (i.anyFile.isDirectory) continue
            if (i.duration < 0L) channel.send(i)
        }
        // Closing ends the consumer's loop, which is what lets onComplete run; without it the
        // consumer would wait forever.
        channel.close()
    }
}

suspend fun startDurationConsumer(
    channel: Channel<FileItem>,
    smCommon: StorageManager,
    onUpdate: (FileItem, Long) -> Unit,
    onComplete: () -> Unit
) {
    for(item in channel) {
        val duration = runBlocking {
            smCommon.fetchAudioDuration(item.anyFile)
        }
        // Callbacks touch the UI, so they run on the main thread
        withContext(Dispatchers.Main) {
            onUpdate(item, duration)
        }
    }
    withContext(Dispatchers.Main) {
        onComplete()
    }
}
