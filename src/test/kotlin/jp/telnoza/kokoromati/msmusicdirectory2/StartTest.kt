package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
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
}
