/*
 * Exercises local-storage music directories end to end: adding one and browsing its listing and
 * durations, and removing, switching and reordering several through the spinner and arrange
 * screen. It also tests the parsing of storage-access tree URIs. A last test calls the file
 * browser controller directly to check which removals by position it refuses.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import jp.telnoza.kokoromati.msmusicdirectory2.datastore.PreferencesRepository
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.GPArrangeFragment
import jp.telnoza.kokoromati.msmusicdirectory2.lib.LocalStorage
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubs.AndroidHost
import java.io.File

class StorageBrowseTest : AppTestBase() {
    private val files = R.id.recycler_view_files
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun duration(name: String) = row(files, name).findViewById<TextView>(R.id.text_view_duration).text.toString()
    /**
     * Reduces each directory uri to the text after its last encoded colon, e.g. ...primary%3AMusic
     * gives "Music".
     */
    private fun dirs(list: List<ServerDirectory> = vm.getServerDirectories()) = list.map { it.uri.substringAfterLast("%3A") }

    @Test
    fun addsAndBrowsesAMusicDirectory() {
        wav("Music/Album/x.wav", 1000); wav("Music/a.wav", 1000); wav("Music/B.wav", 2000)
        File(storage, "Music/Zed").mkdirs(); File(storage, "Music/notes.txt").writeText("text")
        AndroidHost.registerWavDurations("Music")
        launch()
        addMusicDirectory("Music")
        // Directories come first, then files, each sorted ignoring case; notes.txt is not listed.
        settleUntil(message = "root listing") { rowNames(files) == listOf("Album", "Zed", "a.wav", "B.wav") }
        // The root shows a fixed header text rather than the folder name.
        settleUntil(message = "root header") { text(R.id.currentDirectoryTextView) == "ルートディレクトリ" }
        assertEquals(View.GONE, view<View>(R.id.initOverlay).visibility)
        // Durations fill in after the listing: the files written with 2000 and 1000 show 00:00:02
        // and 00:00:01.
        settleUntil(message = "durations") { duration("B.wav") == "00:00:02" }
        assertEquals("00:00:01", duration("a.wav"))

        row(files, "Album").performClick()
        settleUntil(message = "Album") { rowNames(files) == listOf("x.wav") && text(R.id.currentDirectoryTextView) == "Album" }
        // The parent line names the music directory itself.
        assertEquals("Music", text(R.id.parentDirectoryTextView))
        // Tapping the header goes up one level.
        tap(R.id.fileBrowserHeader)
        settleUntil(message = "back at root") {
            rowNames(files).size == 4 && text(R.id.currentDirectoryTextView) == "ルートディレクトリ"
        }
    }

    @Test
    fun removesSwitchesAndArrangesMusicDirectories() {
        val names = listOf("A", "B", "C")
        names.forEach { wav("$it/$it.wav", 500); AndroidHost.registerWavDurations(it) }
        launch()
        names.forEach { addMusicDirectory(it) }
        // The last directory added becomes the current one.
        settleUntil(message = "C listed") { rowNames(files) == listOf("C.wav") }
        assertEquals(View.VISIBLE, view<View>(R.id.serverDirectoryArea).visibility)
        val spinner = view<Spinner>(R.id.serverDirectorySpinner)
        // The spinner lists one entry per directory, in the order added.
        assertEquals(names.map { "メインストレージ - $it" }, (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        spinner.setSelection(0)
        settleUntil(message = "A listed") { rowNames(files) == listOf("A.wav") }

        tap(R.id.serverDirectoryMenuButton)
        // Removing the current directory asks for confirmation, then the next one, B, becomes
        // current.
        choose("現在の音楽ディレクトリを削除")
        assertEquals("音楽ディレクトリ削除", org.robolectric.Shadows.shadowOf(latestDialog()).title)
        clickOk()
        settleUntil(message = "B listed") { rowNames(files) == listOf("B.wav") }
        assertEquals(listOf("B", "C"), dirs())

        tap(R.id.serverDirectoryMenuButton)
        choose("並べ替え・整理")
        val arrange = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as GPArrangeFragment
        val rv = arrange.binding.recyclerView
        fun rows() = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
        assertEquals(listOf("メインストレージ - B", "メインストレージ - C"), rows())

        // Drag B below C through the fragment's ItemTouchHelper callback.
        drag(rv, 0, 1)
        assertEquals(listOf("メインストレージ - C", "メインストレージ - B"), rows())
        // The new order reaches the view model at once, not only the list on screen.
        assertEquals(listOf("C", "B"), dirs())

        // A long click selects the row for the check-item menu.
        rv.getChildAt(1).performLongClick()
        settle()
        arrange.binding.checkItemMenuButton.performClick()
        settle()
        choose("削除")
        clickOk()
        settleUntil(message = "B removed") { rows() == listOf("メインストレージ - C") }
        assertEquals(listOf("C"), dirs())
        // Reading back through PreferencesRepository shows the removal reached stored preferences.
        assertEquals(listOf("C"), dirs(PreferencesRepository(activity).getServerDirectoriesSync()))

        arrange.binding.close.performClick()
        // Closing the arrange screen returns to the browser on the remaining directory.
        settleUntil(message = "browser back") { view<View>(R.id.viewPager).visibility == View.VISIBLE && rowNames(files) == listOf("C.wav") }
    }

    @Test
    fun localStorageTreeUriRules() {
        val root = "content://com.android.externalstorage.documents/tree/primary%3AMusic"
        val ls = LocalStorage(RuntimeEnvironment.getApplication(),
            Server("l", "local_storage", "", 0, "", "", ""), ServerDirectory("$root/document/primary%3AMusic", "l", "s"))
        val tree = "$root/document/primary%3AMusic%2FAlbum%2FDisc%201"
        // checkUri splits a URI into volume, tree root and encoded document path; the bare tree
        // URI gives an empty root and the folder as the path.
        assertEquals(LocalStorage.UriInfo(LocalStorage.TREE_URI_PATTERN, "primary", "Music", "Music%2FAlbum%2FDisc%201"),
            ls.checkUri(tree, LocalStorage.TREE_URI_PATTERN))
        assertEquals(LocalStorage.UriInfo(LocalStorage.DOCUMENT_URI_PATTERN, "primary", "", "Music"),
            ls.checkUri(root, LocalStorage.DOCUMENT_URI_PATTERN))
        // A URI checked against the other pattern, one with no colon part, or a path with a second
        // encoded colon must throw.
        for ((uri, pattern) in listOf(tree to LocalStorage.DOCUMENT_URI_PATTERN, root to LocalStorage.TREE_URI_PATTERN,
                "content://x/tree/primary" to LocalStorage.TREE_URI_PATTERN, "primary%3AMusic%3Ax" to LocalStorage.TREE_URI_PATTERN)) {
            assertThrows(uri, Exception::class.java) { ls.checkUri(uri, pattern) }
        }
        // The parent drops the last encoded segment and is named after the new last one.
        val parent = ls.deriveParentDirectory(AnyFile(tree, "s"))
        assertEquals(AnyFile("$root/document/primary%3AMusic%2FAlbum", "s", "Album", true), parent)
        assertEquals("Music/Album/Disc 1", ls.getDecodedPath(tree))
        assertEquals("Disc 1", ls.deriveDisplayName(tree))
        // A URI with no document part gets the not-found placeholder instead of a name.
        assertEquals("<見つかりません>", ls.deriveDisplayName(root))
    }

    @Test
    fun removingByOrderKeepsLocalStorageAndTakesAServersDirectories() {
        launch()
        val ctrl = vm.mmd2CtrlFileBrowser
        val local = vm.getServerLocalStorage()
        val dav = Server("dav", "webdav", "127.0.0.1", 1, "http", "", "")
        vm.saveServersSync(listOf(local, dav))
        val d1 = ServerDirectory("content://com.android.externalstorage.documents/tree/primary%3AA/document/primary%3AA", local.id)
        val d2 = ServerDirectory(d1.uri.replace("A", "B"), local.id)
        val davRoot = ServerDirectory("/", dav.id)
        vm.saveServerDirectoriesSync(listOf(d1, davRoot, d2))

        // A batch that includes local storage is refused whole: the WebDAV server at position 1
        // stays too.
        ctrl.removeServerByOrder(listOf(0, 1))
        settle()
        // Removing the WebDAV server's directory on its own is refused, with its own toast.
        ctrl.removeServerDirectoryByOrder(listOf(1))
        settle()
        assertEquals(listOf(local, dav), vm.getServers())
        assertEquals(listOf(d1, davRoot, d2), vm.getServerDirectories())
        assertEquals(listOf("ローカルストレージ は削除できません", "この音楽ディレクトリは削除できません"), toasts().takeLast(2))

        // Removing the server also removes its directories, and these calls change the lists
        // without a settle.
        ctrl.removeServerByOrder(listOf(1))
        assertEquals(listOf(local), vm.getServers())
        assertEquals(listOf(d1, d2), vm.getServerDirectories())
        ctrl.removeServerDirectoryByOrder(listOf(0))
        assertEquals(listOf(d2), vm.getServerDirectories())
    }
}
