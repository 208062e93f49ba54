/*
 * Tests WebDAV servers against real rclone instances and a fake HTTP server. It adds a server
 * through the dialog with its field checks, then browses, edits, runs connection tests with right
 * and wrong credentials, deletes, and checks that local storage cannot be deleted. The fake server
 * answers with a non-XML 207 and can hold connection tests open, so a test can close the activity
 * mid-request. A last test feeds hand-made multistatus XML to the parser.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.GPArrangeFragment
import jp.telnoza.kokoromati.msmusicdirectory2.lib.WebDav
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class WebDavServerTest : AppTestBase() {
    private val files = R.id.recycler_view_files
    /**
     * Expected text for a rejected login, shown as a toast and inside the failed connection-test
     * summary.
     */
    private val authError = "認証エラー（ユーザー名/パスワードを確認してください）"
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Fields are looked up in the most recent dialog, so this serves both the add and the edit
     * dialog.
     */
    private fun field(id: Int) = latestDialog().findViewById<EditText>(id)
    private fun spinnerItems() = view<Spinner>(R.id.serverNameSpinner).let { s -> (0 until s.count).map { s.getItemAtPosition(it).toString() } }

    /**
     * Fresh temporary folder with two directories, three audio-named files and readme.txt, which
     * the listings below leave out.
     */
    private fun davDir(): File = tmp.newFolder().also { dir ->
        listOf("alpha/in.mp3", "Zeta/z.mp3", "b.mp3", "A.flac", "readme.txt").forEach {
            File(dir, it).apply { parentFile!!.mkdirs() }.writeText("x")
        }
    }

    /**
     * Port is Any so an out-of-range number such as 70000 can be typed as text.
     */
    private fun fill(name: String, port: Any, user: String = "", pass: String = "") {
        field(R.id.editName).setText(name)
        field(R.id.editHost).setText("127.0.0.1")
        field(R.id.editPort).setText(port.toString())
        field(R.id.editUsername).setText(user)
        field(R.id.editPassword).setText(pass)
    }

    /** Waits for a new toast after running [action]. */
    private fun newToast(action: () -> Unit): String {
        // Counting first means only a toast raised by action is returned, even if its text matches
        // an earlier one.
        val before = toasts().size
        action()
        settleUntil(message = "toast") { toasts().size > before }
        return toasts().last()
    }

    @Test
    fun addsAWebDavServerAndBrowsesIt(): Unit = RcloneServer(davDir()).use { dav ->
        launch()
        drawer(R.id.action_add_webdav_server)
        val dialog = latestDialog()
        assertEquals("WebDAVサーバー02", field(R.id.editName).text.toString())
        fill("", dav.port)
        clickOk()
        // Validation errors appear on the field and keep the dialog open.
        assertEquals("サーバー名は必須です", field(R.id.editName).error)
        assertTrue(dialog.isShowing)
        // 70000 is beyond the 0 to 65535 port range.
        fill("My DAV", 70000)
        clickOk()
        assertEquals("ポート番号が正しくありません", field(R.id.editPort).error)
        assertTrue(dialog.isShowing)
        fill("My DAV", dav.port)
        clickOk()
        assertFalse(dialog.isShowing)
        assertEquals("WebDAVサーバーを追加しました", toasts().last())
        assertEquals(listOf("ローカルストレージ", "My DAV"), vm.getServers().map { it.name })

        settleUntil(message = "root listing") { rowNames(files) == listOf("alpha", "Zeta", "A.flac", "b.mp3") }
        assertEquals(View.VISIBLE, view<View>(R.id.serverMenu).visibility)
        assertEquals(listOf("ローカルストレージ", "My DAV"), spinnerItems())
        row(files, "alpha").performClick()
        settleUntil(message = "alpha") { rowNames(files) == listOf("in.mp3") && text(R.id.currentDirectoryTextView) == "alpha" }
        // Inside a WebDAV directory the parent line shows the server root "/".
        assertEquals("/", text(R.id.parentDirectoryTextView))
    }

    @Test
    fun editsTestsAndDeletesServers(): Unit = RcloneServer(davDir()).use { open ->
        RcloneServer(davDir(), "--user", "u", "--pass", "p").use { locked ->
            launch()
            drawer(R.id.action_add_webdav_server)
            fill("DAV", open.port)
            clickOk()
            settleUntil(message = "listing") { rowNames(files).size == 4 }

            tap(R.id.serverMenuButton)
            choose("現在のサーバーを編集")
            assertEquals(listOf("DAV", "127.0.0.1", "${open.port}"),
                listOf(R.id.editName, R.id.editHost, R.id.editPort).map { field(it).text.toString() })
            field(R.id.editName).setText("Music DAV")
            clickOk()
            assertEquals("WebDAVサーバーを編集しました", toasts().last())
            assertEquals(listOf("ローカルストレージ", "Music DAV"), spinnerItems())
            tap(R.id.serverMenuButton)
            assertEquals("接続成功", newToast { choose("現在のサーバーを接続テスト") })

            tap(R.id.serverMenuButton)
            choose("サーバー追加")
            // The locked server was started with user u and pass p, so "wrong" must fail.
            fill("Locked", locked.port, "u", "wrong")
            // The dialog's own test button reports result and summary, and the dialog stays open
            // for OK.
            assertEquals("結果：失敗\n概要：$authError", newToast { latestDialog().findViewById<Button>(R.id.testButton).performClick() })
            // Saving still succeeds after a failed test; the listing then fails and shows the
            // not-found header.
            clickOk()
            settleUntil(message = "header error") { text(R.id.currentDirectoryTextView) == "<見つかりません>" }
            assertEquals(authError, toasts().last())
            tap(R.id.serverMenuButton)
            assertEquals(authError, newToast { choose("現在のサーバーを接続テスト") })

            val lockedServer = vm.getCurrentServer()!!
            tap(R.id.serverMenuButton)
            choose("現在のサーバーを削除")
            clickOk()
            assertEquals("Locked を削除しました", toasts().last())
            assertEquals(listOf("ローカルストレージ", "Music DAV"), vm.getServers().map { it.name })
            // Deleting a server also drops its music directories, leaving one.
            assertTrue(vm.getServerDirectories().none { it.serverId == lockedServer.id })
            assertEquals(1, vm.getServerDirectories().size)

            tap(R.id.serverMenuButton)
            choose("並べ替え・整理")
            val arrange = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as GPArrangeFragment
            val rv: RecyclerView = arrange.binding.recyclerView
            assertEquals(listOf("ローカルストレージ", "Music DAV"),
                (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })
            // Selects the local storage row, then tries to delete it from the item menu.
            rv.getChildAt(0).performLongClick()
            settle()
            arrange.binding.checkItemMenuButton.performClick()
            settle()
            choose("削除")
            assertEquals("ローカルストレージ は削除できません", newToast { clickOk() })
            assertEquals(2, vm.getServers().size)
        }
    }

    @Test
    fun aReplyThatIsNotXmlAndAnAppClosedDuringTheConnectionTest(): Unit = NotXmlServer().use { dav ->
        launch()
        drawer(R.id.action_add_webdav_server)
        fill("Proxy", dav.port)
        clickOk()
        // the listing ends, empty, instead of loading for ever
        settleUntil(message = "listing ends") { text(R.id.currentDirectoryTextView) == "ルートディレクトリ" }
        // A 207 with a non-XML body yields an empty listing.
        assertEquals(listOf<String>(), rowNames(files))

        // the app is closed while the connection test of the next listing waits for its answer
        dav.hold = CountDownLatch(1)
        drawer(R.id.action_add_webdav_server)
        fill("Proxy 2", dav.port)
        clickOk()
        // Waits until the server holds the Depth 0 request, so the activity is torn down while it
        // is pending.
        settleUntil(message = "connection test") { dav.held.get() > 0 }
        controller.pause().stop().destroy()
        // Releasing the latch lets the held reply arrive after the activity is gone; settle(1000)
        // gives its handling time to run.
        dav.hold.countDown()
        settle(1000)
    }

    @Test
    fun parsesWebDavListings() {
        val server = Server("d", "webdav", "127.0.0.1", 1, "http", "", "")
        val webDav = WebDav(RuntimeEnvironment.getApplication(), server, ServerDirectory("/", server.id))
        // Builds one multistatus entry; an empty name gives an empty displayname element and null
        // leaves it out.
        fun response(href: String, dir: Boolean, name: String? = null) = "<D:response><D:href>$href</D:href><D:propstat><D:prop>" +
            (name?.let { "<D:displayname>$it</D:displayname>" } ?: "") +
            "<D:resourcetype>${if (dir) "<D:collection/>" else ""}</D:resourcetype></D:prop></D:propstat></D:response>"
        val xml = """<?xml version="1.0"?><D:multistatus xmlns:D="DAV:">""" +
            response("/m/Zeta/", true) + response("/m/B.mp3", false) + response("/m/a%20song.flac", false, "") +
            response("/m/x/", true, "alpha") + response("/m/%E6%9B%B2.wav", false) + "</D:multistatus>"
        // Names come from a non-empty displayname, otherwise from the href's last segment
        // percent-decoded as UTF-8. Trailing slashes are dropped, collections are directories, and
        // the result is sorted directories first, then ignoring case.
        assertEquals(listOf("alpha" to true, "Zeta" to true, "a song.flac" to false, "B.mp3" to false, "曲.wav" to false),
            webDav.parseWebDavXml(xml).map { it.displayName to it.isDirectory })
    }
}

/**
 * Answers every request on 127.0.0.1 with a 207 whose body is not XML, as a proxy's page may be;
 * connection tests (Depth 0) wait while [hold] is closed.
 */
private class NotXmlServer : AutoCloseable {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val port = socket.localPort
    /**
     * Volatile because the test swaps the latch while request threads read it; the default count
     * of 0 lets every request through.
     */
    @Volatile var hold = CountDownLatch(0)
    /**
     * Number of requests that have started waiting on hold.
     */
    val held = AtomicInteger()

    init {
        thread(isDaemon = true) {
            while (true) {
                // close() makes accept throw, which ends this loop.
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    client.use {
                        val request = mutableListOf<String>()
                        val reader = it.getInputStream().bufferedReader()
                        // Reads header lines up to the blank line or end of stream; any request
                        // body is not read.
                        while (true) request += reader.readLine()?.takeIf { line -> line.isNotEmpty() } ?: break
                        // Only a request with exactly the header line "Depth: 0" waits, and held
                        // is raised before waiting so the test can see it.
                        if ("Depth: 0" in request && hold.count > 0) { held.incrementAndGet(); hold.await() }
                        // The body is ASCII, so its character count equals the Content-Length in
                        // bytes.
                        val body = "<html><body>proxy</html>"
                        it.getOutputStream().write(("HTTP/1.1 207 Multi-Status\r\nContent-Type: text/xml\r\n" +
                            "Content-Length: ${body.length}\r\nConnection: close\r\n\r\n$body").toByteArray())
                    }
                }
            }
        }
    }

    override fun close() = socket.close()
}
