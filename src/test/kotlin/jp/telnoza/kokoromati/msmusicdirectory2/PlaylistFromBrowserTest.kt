/*
 * Drives playlist building from the file browser. A shared base adds lookups scoped to one page's
 * root, row taps and long taps, and typing into the input dialog; tests then read the view model's
 * current playlist after each menu choice. One test covers replacing, appending, setting from
 * folders, a folder that fails, naming a playlist made from a multi-selection and creating a
 * directory-sync playlist. The other reads the property dialog of a file never loaded into the
 * player.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.AndroidHost

/** Helpers shared by the playlist tests. */
abstract class PlaylistTestBase : AppTestBase() {
    /** The view [id] inside the page or overlay whose root is [rootId] (ids repeat across pages). */
    fun <T : View> inPage(rootId: Int, id: Int): T = view<View>(rootId).findViewById(id)

    fun tapIn(rootId: Int, id: Int) { inPage<View>(rootId, id).performClick(); settle() }

    /**
     * Opens the row's own menu through its action button; settle lets the dialog appear before
     * choose reads it.
     */
    fun rowAction(rv: Int, name: String) { row(rv, name).findViewById<View>(R.id.actionButton).performClick(); settle() }

    fun longTap(rv: Int, name: String) { row(rv, name).performLongClick(); settle() }

    fun tapRow(rv: Int, name: String) { row(rv, name).performClick(); settle() }

    /** The text field of the input dialog on top. */
    fun inputField(): EditText {
        // Walks the view tree depth first and returns the first EditText in child order, or null
        // when the branch has none.
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Starts from the top dialog's decor view; the !! fails the test when no text field is
        // found.
        return find(latestDialog().window!!.decorView)!!
    }

    /** Types [text] into the input dialog on top and presses OK. */
    fun enter(text: String) { inputField().setText(text); clickOk() }

    /**
     * Names come from deriveDisplayName on each entry of the current playlist, in playlist order.
     */
    fun trackNames() = vm.getCurrentPlaylist().trackInfoList.map { it.deriveDisplayName(vm) }
}

class PlaylistFromBrowserTest : PlaylistTestBase() {
    private val files = R.id.recycler_view_files

    @Test
    fun setAddNewAndSyncPlaylistFromFileMenus() {
        wav("Music/a.wav", 1000); wav("Music/b.wav", 1000); wav("Music/sub/c.wav", 1000)
        wav("Music/bad:dir/d.wav", 1000) // a folder that fails to load
        AndroidHost.registerWavDurations("Music")
        launch()
        addMusicDirectory("Music")
        settleUntil { rowNames(files).containsAll(listOf("bad:dir", "sub", "a.wav", "b.wav")) }

        rowAction(files, "b.wav"); choose("プレイリスト01 に新規設定")
        assertEquals(listOf("b.wav"), trackNames())
        rowAction(files, "a.wav"); choose("プレイリスト01 に追加")
        // Adding b again does not add a second copy: the playlist stays b, a.
        rowAction(files, "b.wav"); choose("プレイリスト01 に追加")
        assertEquals(listOf("b.wav", "a.wav"), trackNames())
        // Setting a folder replaces the playlist with the files under it, here only c.wav.
        rowAction(files, "sub"); choose("プレイリスト01 に新規設定")
        assertEquals(listOf("c.wav"), trackNames())
        // a folder that fails to load leaves the playlist as it was
        rowAction(files, "bad:dir"); choose("プレイリスト01 に新規設定")
        assertTrue(toasts().last().startsWith("ファイルの読み込みに失敗しました"))
        assertEquals(listOf("c.wav"), trackNames())

        // several files: the suggested name, refused names, then a new current playlist
        longTap(files, "a.wav"); tapRow(files, "b.wav")
        tapIn(R.id.fragment_file_browser, R.id.checkItemMenuButton)
        // With files selected the directory-sync entry is not offered.
        assertFalse(dialogItems().contains("ディレクトリ同期プレイリストを作成して設定"))
        choose("プレイリストを作成して設定")
        // The suggested name is the first selected file without its extension, followed by "など".
        assertEquals("a など", inputField().text.toString())
        val nameDialog = latestDialog()
        // A blank name and the name of an existing playlist are both refused, so the same dialog
        // stays open.
        enter(" "); enter("プレイリスト01")
        assertTrue(nameDialog.isShowing)
        enter("mix")
        assertFalse(nameDialog.isShowing)
        // The new playlist is added after the existing one and becomes current.
        assertEquals(listOf("プレイリスト01", "mix"), vm.getPlaylists().map { it.name })
        assertEquals("mix", vm.getCurrentPlaylist().name)
        assertEquals(listOf("a.wav", "b.wav"), trackNames())

        // For a folder the sync entry is offered, and the name dialog proposes the folder's name.
        rowAction(files, "sub"); choose("ディレクトリ同期プレイリストを作成して設定")
        assertEquals("sub", inputField().text.toString())
        clickOk()
        val sync = vm.getCurrentPlaylist()
        assertEquals("sub", sync.name)
        assertTrue(sync.isDirectorySync)
        assertEquals("sub", sync.syncDirectory?.displayName)
        assertEquals(listOf("c.wav"), trackNames())
    }

    @Test
    fun propertyDialogShowsNameAndNotFoundForFileNotLoaded() {
        wav("Music/a.wav", 1000)
        AndroidHost.registerWavDurations("Music")
        launch()
        addMusicDirectory("Music")
        settleUntil { rowNames(files).contains("a.wav") }
        rowAction(files, "a.wav"); choose("プロパティ")
        val rows = latestDialog().findViewById<TableLayout>(R.id.bodyTableLayout).let { t ->
            (0 until t.childCount).map { t.getChildAt(it) as TableRow }
                .map { r -> (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }
        }
        val nf = activity.getString(R.string.not_found)
        // A file not yet loaded shows its file name, with not_found in the title, album and artist
        // rows.
        assertEquals(listOf(listOf("ファイル名", "a.wav"), listOf("タイトル", nf), listOf("アルバム", nf), listOf("アーティスト", nf)), rows)
    }
}
