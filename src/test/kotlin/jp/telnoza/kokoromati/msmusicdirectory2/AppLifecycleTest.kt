/*
 * Checks what survives the activity being destroyed and launched again, and how errors and loading
 * appear. The restart tests build state through taps, walk the activity down, register the music
 * service again, launch a new activity and compare the view model and views with what was set. The
 * last test reads a connection failure from the toasts and drives the loading overlay straight
 * through the view model.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import android.view.View
import android.widget.SeekBar
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel.PlayerRepeat
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel.PlayerShuffle
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.AndroidHost
import java.io.File

class AppLifecycleTest : PlayerAppTestBase() {
    @Test
    fun dataIsKeptAcrossARestart() {
        wav("Music/album/a.wav", 60000); wav("Music/album/b.wav", 60000)
        launch()
        addMusicDirectory("Music")
        setFolderToPlaylist("album")
        tap(R.id.tabPlayerButton)
        tap(R.id.button_shuffle)
        tap(R.id.button_repeat)
        tap(R.id.button_volume)
        // The dialog bar set to 40 is read back after the restart as a volume of 0.4f.
        latestDialog().findViewById<SeekBar>(R.id.seekbar_volume).drag(40)
        clickOk()
        view<SeekBar>(R.id.seekbar_player).drag(50)
        // A drag to 50 is expected to land halfway into the 60 s track, shown as 00:00:30 /
        // 00:01:00; the wait lets the seek finish before teardown.
        settleUntil(message = "seek") { text(R.id.text_player_duration) == "00:00:30 / 00:01:00" }
        // pause, stop and destroy walk the activity down through its lifecycle; the service is
        // registered again before the second launch.
        controller.pause().stop().destroy()
        AndroidHost.registerMusicService()

        launch()
        assertEquals(listOf("プレイリスト01"), vm.getPlaylists().map { it.name })
        assertEquals(1, vm.getServerDirectories().size)
        assertEquals(PlayerShuffle.ON, vm.playerShuffle.value)
        assertEquals(PlayerRepeat.ON, vm.playerRepeat.value)
        assertEquals(0.4f, vm.playerVolume.value)
        assertEquals(listOf("album"), rowNames(R.id.recycler_view_files))
        tap(R.id.tabPlayListButton)
        assertEquals(listOf("a.wav", "b.wav"), rowNames(R.id.playListRecyclerView))
        tap(R.id.tabPlayerButton)
        assertEquals(R.drawable.ic_shuffle_on, icon(R.id.button_shuffle))
        assertEquals(R.drawable.ic_repeat_on, icon(R.id.button_repeat))
        // The playback position must come back after the restart too, not only the settings.
        settleUntil(message = "position") { text(R.id.text_player_duration) == "00:00:30 / 00:01:00" }
    }

    @Test
    fun arrangedOrderOfMusicDirectoriesAndServersIsKeptAcrossARestart() {
        File(storage, "A").mkdirs(); File(storage, "B").mkdirs()
        launch()
        addMusicDirectory("A"); addMusicDirectory("B")
        addWebDavServer(closedPort())
        for (menuButton in listOf(R.id.serverDirectoryMenuButton, R.id.serverMenuButton)) {
            tap(menuButton); choose("並べ替え・整理")
            drag(view(R.id.recyclerView), 0, 1)
            tap(R.id.close)
        }
        // Directories are compared by the part of their uri after the last %3A, servers by their
        // type.
        fun order() = vm.getServerDirectories().map { it.uri.substringAfterLast("%3A") } to vm.getServers().map { it.type }
        // Each drag moved the first row below the second, so B comes before A and webdav before
        // local_storage.
        assertEquals(listOf("B", "A", "/") to listOf("webdav", "local_storage"), order())
        controller.pause().stop().destroy()
        AndroidHost.registerMusicService()

        launch()
        assertEquals(listOf("B", "A", "/") to listOf("webdav", "local_storage"), order())
    }

    @Test
    fun errorsShowAsToastsAndLoadingShowsTheOverlay() {
        launch()
        val port = closedPort()
        addWebDavServer(port)
        // closedPort has nothing listening, so the connection fails and the toast names that host
        // and port.
        settleUntil(message = "error toast") {
            toasts().any { it.startsWith("ネットワークエラー") && "127.0.0.1:$port" in it }
        }
        assertEquals(View.GONE, view<View>(R.id.loadingOverlay).visibility)
        // setIsLoading is called directly, so only the overlay's link to the loading flag is
        // tested.
        vm.setIsLoading(true)
        settle()
        assertEquals(View.VISIBLE, view<View>(R.id.loadingOverlay).visibility)
        vm.setIsLoading(false)
        settle()
        assertEquals(View.GONE, view<View>(R.id.loadingOverlay).visibility)
    }
}
