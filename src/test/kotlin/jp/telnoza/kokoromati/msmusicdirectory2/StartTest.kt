/*
 * Checks the first launch and page navigation. A fresh start creates one default playlist and a
 * local storage server and shows the start overlay. The tab buttons and drawer items move the
 * pager and recolour the active tab.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTestBase() {
    @Test
    fun firstRunMakesOnePlaylistAndLocalStorageAndShowsTheOverlay() {
        launch()
        assertEquals(listOf("プレイリスト01"), vm.getPlaylists().map { it.name })
        assertEquals(listOf("local_storage"), vm.getServers().map { it.type })
        assertEquals(View.VISIBLE, view<View>(R.id.initOverlay).visibility)
    }

    @Test
    fun tabsAndDrawerSwitchPagesAndMarkTheActiveTab() {
        launch()
        val pager = view<ViewPager2>(R.id.viewPager)
        tap(R.id.tabPlayerButton)
        // Pager pages are file browser 0, playlist 1, player 2.
        assertEquals(2, pager.currentItem)
        // Only the chosen tab's text takes the active colour; the others use the inactive one.
        assertEquals(ContextCompat.getColor(activity, R.color.tab_active), view<TextView>(R.id.tabPlayerText).currentTextColor)
        assertEquals(ContextCompat.getColor(activity, R.color.tab_inactive), view<TextView>(R.id.tabFileBrowserText).currentTextColor)
        tap(R.id.tabPlayListButton)
        assertEquals(1, pager.currentItem)
        drawer(R.id.action_filebrowser)
        assertEquals(0, pager.currentItem)
        drawer(R.id.action_player)
        assertEquals(2, pager.currentItem)
    }
}
