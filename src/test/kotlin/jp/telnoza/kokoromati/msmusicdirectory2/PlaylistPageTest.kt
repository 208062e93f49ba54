/*
 * Exercises the playlist page and the playlist arrange screen through the shared playlist helpers.
 * Tests build playlists from the file browser or the page menu, then check that rows, the spinner,
 * the info text and the view model's playlists agree after each switch, edit, reorder, deletion
 * and sync refresh. Another test follows a track's error mark from an unplayable file to a
 * rewritten one. Rows on the arrange screen are read through their own name view inside its
 * recycler.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import jp.telnoza.kokoromati.msmusicdirectory2.fragment.PlayListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.AndroidHost
import java.io.File

class PlaylistPageTest : PlaylistTestBase() {
    private val list = R.id.playListRecyclerView
    private val page = R.id.fragment_play_list

    /**
     * Opens the page's own menu button, then picks the entry titled item in the dialog.
     */
    private fun menu(item: String) { tapIn(page, R.id.playlistMenuButton); choose(item) }

    /**
     * Reads every entry of the spinner's adapter, not just the selected one.
     */
    private fun spinnerNames(): List<String> = view<Spinner>(R.id.playListNameSpinner).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun names() = vm.getPlaylists().map { it.name }

    @Test
    fun playlistPageSwitchesEditsReordersAndSyncs() {
        for (n in listOf("a", "b", "c")) wav("Music/$n.wav", 1000)
        wav("Music/sync/d.wav", 1000)
        AndroidHost.registerWavDurations("Music")
        launch()
        addMusicDirectory("Music")
        val files = R.id.recycler_view_files
        settleUntil { rowNames(files).contains("c.wav") }
        // The long tap starts multi-selection and the following taps add rows to it.
        longTap(files, "a.wav"); tapRow(files, "b.wav"); tapRow(files, "c.wav")
        tapIn(R.id.fragment_file_browser, R.id.checkItemMenuButton); choose("プレイリスト01 に新規設定")

        tap(R.id.tabPlayListButton)
        settleUntil { rowNames(list) == listOf("a.wav", "b.wav", "c.wav") }
        // Three 1 s files give 3 tracks and a total of 00:00:03.
        settleUntil { view<TextView>(R.id.playListInfo).text == "曲数：3　時間：00:00:03" }

        // a is loaded (paused) in the player; dragging c over it to the top keeps a current
        assertEquals("a.wav", vm.audioPlayer.musicFile?.displayName)
        // Moves row 2 to row 0 one slot at a time, so c passes b and then a.
        drag(view(list), 2, 0)
        assertEquals(listOf("c.wav", "a.wav", "b.wav"), rowNames(list))
        assertEquals(rowNames(list), trackNames())
        assertEquals("a.wav", vm.getCurrentPlaylist().getCurrentTrackInfo(vm).deriveDisplayName(vm))
        // The current track's name is drawn in orange, so the color follows a to its new row.
        assertEquals(ContextCompat.getColor(activity, R.color.orange), row(list, "a.wav").findViewById<TextView>(R.id.text_view_name).currentTextColor)
        assertTrue(vm.audioPlayer.isPausing)
        assertEquals("a.wav", vm.audioPlayer.musicFile?.displayName)

        longTap(list, "c.wav"); tapRow(list, "b.wav")
        tapIn(page, R.id.checkItemMenuButton); choose("プレイリストから削除")
        settleUntil { rowNames(list) == listOf("a.wav") }
        assertEquals(listOf("a.wav"), trackNames())

        menu("プレイリスト追加")
        // A new playlist is offered the next number as its name.
        assertEquals("プレイリスト02", inputField().text.toString())
        clickOk()
        assertEquals("プレイリスト02", vm.getCurrentPlaylist().name)
        // An empty current playlist shows the first-description layout.
        assertEquals(View.VISIBLE, view<View>(R.id.firstDescSwipeRefreshLayout).visibility)
        // Selecting spinner position 0 switches the current playlist back to the first one.
        view<Spinner>(R.id.playListNameSpinner).setSelection(0)
        settleUntil { vm.getCurrentPlaylist().name == "プレイリスト01" && rowNames(list) == listOf("a.wav") }

        menu("現在のプレイリストを複製")
        clickOk()
        // OK with the suggested name adds nothing, so the dialog is answered again with a new
        // name.
        assertEquals(2, vm.getPlaylists().size) // a duplicate name is refused
        enter("copy")
        assertEquals("copy", vm.getCurrentPlaylist().name)
        assertEquals(listOf("a.wav"), trackNames())
        menu("現在のプレイリストをリネーム")
        enter("プレイリスト02")
        assertTrue(latestDialog().isShowing) // a duplicate name is refused
        enter("renamed")
        // Renaming keeps the playlist at the end of the list.
        assertEquals(listOf("プレイリスト01", "プレイリスト02", "renamed"), names())
        assertEquals(names(), spinnerNames())
        menu("現在のプレイリストを削除"); clickOk()
        assertEquals(listOf("プレイリスト01", "プレイリスト02"), names())
        // With the current playlist deleted, the first one becomes current.
        assertEquals("プレイリスト01", vm.getCurrentPlaylist().name)

        // a directory-sync playlist picks up a file added to its folder
        menu("ディレクトリ同期プレイリスト追加"); enter("synced")
        tap(R.id.tabFileBrowserButton)
        rowAction(files, "sync"); choose("synced に設定")
        tap(R.id.tabPlayListButton)
        settleUntil { rowNames(list) == listOf("d.wav") }
        wav("Music/sync/e.wav", 1000)
        AndroidHost.registerWavDurations("Music")
        // The refresh is called directly on the single PlayListFragment so the new file is read at
        // once.
        activity.supportFragmentManager.fragments.filterIsInstance<PlayListFragment>().single().refreshCurrentPlaylistForce()
        settleUntil { rowNames(list) == listOf("d.wav", "e.wav") }
        // Two 1 s files give 2 tracks and a total of 00:00:02.
        settleUntil { view<TextView>(R.id.playListInfo).text == "曲数：2　時間：00:00:02" }
    }

    @Test
    fun errorMarkFollowsTheTrack() {
        // Text saved under a .wav name cannot be played, so its track gets hasError.
        File(storage, "Music/a.wav").apply { parentFile!!.mkdirs() }.writeText("not audio")
        launch()
        addMusicDirectory("Music")
        settleUntil { rowNames(R.id.recycler_view_files) == listOf("a.wav") }
        rowAction(R.id.recycler_view_files, "a.wav"); choose("プレイリスト01 に新規設定")
        settleUntil { vm.getCurrentPlaylist().trackInfoList[0].hasError }
        tap(R.id.tabPlayListButton)
        fun iconTint() = row(list, "a.wav").findViewById<ImageView>(R.id.image_view_icon).imageTintList?.defaultColor
        // The error mark is the icon tint, compared through its tint list's default color.
        settleUntil { iconTint() == ContextCompat.getColor(activity, R.color.error) }

        // the file is mended and played again from its row: the error mark goes
        wav("Music/a.wav", 1000)
        // Tapping the row plays the rewritten file; the load clears hasError and the tint turns
        // orange.
        tapRow(list, "a.wav")
        assertFalse(vm.getCurrentPlaylist().trackInfoList[0].hasError)
        assertEquals(ContextCompat.getColor(activity, R.color.orange), iconTint())
    }

    /**
     * Arrange-screen rows keep their name in R.id.name rather than text_view_name, so they need
     * their own lookup.
     */
    private fun gpRows(): List<String> = inPage<RecyclerView>(R.id.fragment_gp_arrange, R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    private fun gpRow(name: String): View = inPage<RecyclerView>(R.id.fragment_gp_arrange, R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name).text == name }
    }

    @Test
    fun arrangePlaylistsReordersEditsDeletesAndCloses() {
        launch()
        tap(R.id.tabPlayListButton)
        menu("プレイリスト追加"); clickOk()
        menu("プレイリスト追加"); clickOk()
        menu("並べ替え・整理")
        settleUntil { gpRows() == listOf("プレイリスト01", "プレイリスト02", "プレイリスト03") }

        // Dragging the first row down one place changes the stored order as well as the rows.
        drag(inPage(R.id.fragment_gp_arrange, R.id.recyclerView), 0, 1)
        assertEquals(listOf("プレイリスト02", "プレイリスト01", "プレイリスト03"), names())
        assertEquals(names(), gpRows())

        gpRow("プレイリスト03").findViewById<View>(R.id.actionButton).performClick(); settle()
        assertEquals(listOf("削除", "複製", "リネーム"), dialogItems())
        choose("リネーム"); enter("third")
        gpRow("プレイリスト01").findViewById<View>(R.id.actionButton).performClick(); settle()
        choose("複製"); enter("copy")
        // The duplicate goes to the end while the renamed playlist keeps its place.
        settleUntil { gpRows() == listOf("プレイリスト02", "プレイリスト01", "third", "copy") }
        // deleting a playlist placed before the current one keeps the current one
        assertEquals("third", vm.getCurrentPlaylist().name)
        // プレイリスト02 sits before third; deleting it must leave third current.
        gpRow("プレイリスト02").findViewById<View>(R.id.actionButton).performClick(); settle()
        choose("削除"); clickOk()
        settleUntil { gpRows() == listOf("プレイリスト01", "third", "copy") }
        assertEquals("third", vm.getCurrentPlaylist().name)

        // The long tap starts selection on プレイリスト01 and the tap adds third, so the menu deletes
        // both at once.
        gpRow("プレイリスト01").performLongClick(); settle()
        gpRow("third").performClick(); settle()
        tapIn(R.id.fragment_gp_arrange, R.id.checkItemMenuButton); choose("削除"); clickOk()
        settleUntil { gpRows() == listOf("copy") }
        assertEquals(listOf("copy"), names())
        // The toast reports how many playlists were deleted, here 2.
        assertTrue(toasts().contains("プレイリスト x 2 を削除しました"))

        // Closing the arrange screen shows the view pager again on item 1, with the spinner
        // matching the stored list.
        tapIn(R.id.fragment_gp_arrange, R.id.close)
        assertEquals(View.VISIBLE, view<View>(R.id.viewPager).visibility)
        assertEquals(1, view<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(names(), spinnerNames())
    }
}
