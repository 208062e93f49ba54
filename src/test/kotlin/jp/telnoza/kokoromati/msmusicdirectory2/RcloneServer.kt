/*
 * Runs rclone as a child process serving a folder over WebDAV for the tests, logging beside that
 * folder; close stops it.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit

/** A real `rclone serve webdav` of [dir] on 127.0.0.1 at a free port; ready once constructed. */
class RcloneServer(dir: File, vararg args: String) : AutoCloseable {
    /**
     * Binding port 0 picks a free port, released at once so rclone can bind it.
     */
    val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder(
        "rclone", "serve", "webdav", dir.path, "--addr", "127.0.0.1:$port", "--config", "", *args
    ).redirectErrorStream(true).redirectOutput(File(dir.parentFile, "rclone-$port.log")).start()

    init {
        val end = System.currentTimeMillis() + 20000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            // Polls every 50 ms for up to 20 s, failing early if rclone exits.
            check(process.isAlive && System.currentTimeMillis() < end) { "rclone did not start on $port" }
            Thread.sleep(50)
        }
    }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }
}
