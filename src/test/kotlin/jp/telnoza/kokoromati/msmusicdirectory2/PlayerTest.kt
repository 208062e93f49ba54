package jp.telnoza.kokoromati.msmusicdirectory2

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import jp.telnoza.kokoromati.msmusicdirectory2.lib.AudioPlayerListenerInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.net.ServerSocket
import java.util.TimeZone

/** Helpers shared by PlayerTest, SettingsAndHelpTest and AppLifecycleTest. */
abstract class PlayerAppTestBase : AppTestBase() {
    /** Sets folder [dir] of the file browser to the current playlist through its row menu. */
    fun setFolderToPlaylist(dir: String) {
        // The row appears only once the folder has loaded, so the test waits for it before
        // tapping.
        settleUntil(message = "row $dir") { dir in rowNames(R.id.recycler_view_files) }
        row(R.id.recycler_view_files, dir).findViewById<View>(R.id.actionButton).performClick()
        settle()
        // The entry title embeds the current playlist name.
        choose("${vm.getCurrentPlaylistName()} に新規設定")
    }

    /** The drawable resource shown by image view [id]. */
    fun icon(id: Int) = shadowOf(view<ImageView>(id).drawable).createdFromResId
    fun text(id: Int) = view<TextView>(id).text.toString()

    /** Moves the seek bar as a user's drag does (fromUser = true). */
    fun SeekBar.drag(progress: Int) {
        // Calls the private setProgressInternal(progress, fromUser = true, animate = false) so
        // listeners see a user change; setProgress would report fromUser false.
        ReflectionHelpers.callInstanceMethod<Any>(this, "setProgressInternal",
            from(Int::class.javaPrimitiveType, progress), from(Boolean::class.javaPrimitiveType, true),
            from(Boolean::class.javaPrimitiveType, false))
    }

    /** Adds a WebDAV server on 127.0.0.1:[port] through the drawer's server dialog. */
    fun addWebDavServer(port: Int) {
        drawer(R.id.action_add_webdav_server)
        latestDialog().findViewById<EditText>(R.id.editHost).setText("127.0.0.1")
        latestDialog().findViewById<EditText>(R.id.editPort).setText("$port")
        clickOk()
    }

    /** A local port with nothing listening on it. */
    fun closedPort() = ServerSocket(0).use { it.localPort }
}

class PlayerTest : PlayerAppTestBase() {
    /** Track names shown on the player page after each player change. */
    private val seen = mutableListOf<String>()

    private fun click(id: Int) = view<View>(id).performClick()
    /**
     * Counts every 再生終了 toast so far; toTheEnd compares counts rather than reading the last toast.
     */
    private fun ends() = toasts().count { it == "再生終了" }

    /** Does [action], then waits for the end of the playlist (one more toast 再生終了). */
    private fun toTheEnd(action: () -> Unit) {
        // Counted before the action, so an earlier end toast cannot satisfy the wait.
        val before = ends()
        action()
        settleUntil(message = "再生終了") { ends() > before }
    }

    @Test
    fun playbackControls() {
        wav("Music/long/z.wav", 61000)
        for (n in listOf("a", "b", "c")) wav("Music/album/$n.wav", 300)
        launch()
        addMusicDirectory("Music")
        setFolderToPlaylist("long")
        tap(R.id.tabPlayerButton)
        // prepared and paused at 0: skips move by 30 s and stay inside the track
        settleUntil { vm.audioPlayer.getDuration() == 61000L }
        tap(R.id.button_skip_forward); tap(R.id.button_skip_forward)
        // 0 + 30000 + 30000.
        assertEquals(60000L, vm.audioPlayer.getCurrentPosition())
        tap(R.id.button_skip_forward)
        // A refused skip keeps the position and shows no toast, hence only three toasts below.
        assertEquals(60000L, vm.audioPlayer.getCurrentPosition())
        tap(R.id.button_skip_back)
        assertEquals(30000L, vm.audioPlayer.getCurrentPosition())
        assertEquals(listOf("30秒進む", "30秒進む", "30秒戻る"), toasts().takeLast(3))

        tap(R.id.tabFileBrowserButton)
        setFolderToPlaylist("album")
        tap(R.id.tabPlayerButton)
        // Posting defers the read to the main looper, after the change has reached the page.
        vm.audioPlayer.addListener(object : AudioPlayerListenerInterface {
            override fun onChange(value: String?) {
                Handler(Looper.getMainLooper()).post { seen += text(R.id.text_player_currenttrack) }
            }
        })
        assertEquals("a.wav", text(R.id.text_player_currenttrack))
        // resume, pause, resume: the list plays through and stops at its end
        click(R.id.button_play)
        assertEquals(R.drawable.ic_pause, icon(R.id.button_play))
        click(R.id.button_play)
        assertEquals(R.drawable.ic_play, icon(R.id.button_play))
        toTheEnd { click(R.id.button_play) }
        assertEquals(listOf("再生再開", "再生一時停止", "再生再開", "再生終了"), toasts().takeLast(4))
        // distinct() drops repeats from one track firing several changes; "" is the empty title
        // once the list has ended.
        assertEquals(listOf("a.wav", "b.wav", "c.wav", ""), seen.distinct())
        assertEquals(R.drawable.ic_play, icon(R.id.button_play))
        // next from the first track; prev from the first wraps to the last
        seen.clear()
        toTheEnd { tap(R.id.button_next) }
        toTheEnd { tap(R.id.button_prev) }
        assertEquals(listOf("次の曲へ", "再生終了", "前の曲へ", "再生終了"), toasts().takeLast(4))
        // Drops only consecutive repeats, so c.wav can appear twice (once per playthrough), unlike
        // with distinct().
        assertEquals(listOf("b.wav", "c.wav", "", "c.wav", ""), seen.filterIndexed { i, s -> i == 0 || seen[i - 1] != s })
        // repeat ON wraps to the first track, REPEAT_1 replays one track, OFF stops at the end
        tap(R.id.button_repeat)
        assertEquals(R.drawable.ic_repeat_on, icon(R.id.button_repeat))
        seen.clear()
        tap(R.id.button_play)
        // Holds once c.wav was seen before a later a.wav, i.e. the list wrapped from last to
        // first.
        settleUntil { seen.indexOf("c.wav") in 0 until seen.lastIndexOf("a.wav") }
        tap(R.id.button_repeat)
        assertEquals(R.drawable.ic_repeat_1, icon(R.id.button_repeat))
        seen.clear()
        // Three changes after REPEAT_1, all with the same name, show one track replaying.
        settleUntil { seen.size >= 3 }
        assertEquals(1, seen.distinct().size)
        // Turning repeat OFF lets the running list play to its end.
        toTheEnd { tap(R.id.button_repeat) }
        assertEquals(R.drawable.ic_repeat_off, icon(R.id.button_repeat))
        assertTrue(toasts().containsAll(listOf("リピートON", "１曲リピートON", "リピートOFF")))
        // shuffle OFF -> ON -> RANDOM -> OFF
        for ((toast, res) in listOf("シャッフルON" to R.drawable.ic_shuffle_on,
                "ランダムON" to R.drawable.ic_random, "シャッフルOFF" to R.drawable.ic_shuffle_off)) {
            tap(R.id.button_shuffle)
            assertEquals(toast, toasts().last())
            assertEquals(res, icon(R.id.button_shuffle))
        }
    }

    @Test
    fun pauseRightAfterStartingATrackPauses() {
        for (n in listOf("a", "b")) wav("Music/album/$n.wav", 20000)
        launch()
        addMusicDirectory("Music")
        setFolderToPlaylist("album")
        tap(R.id.tabPlayListButton)
        // the new player is still buffering when pause is tapped
        row(R.id.playListRecyclerView, "b.wav").performClick()
        // Tapped straight after the row click, without settling, while the new track is still
        // loading.
        click(R.id.easyPlayOrPauseButton)
        // The pause must still hold after the track has finished loading.
        settle(2000)
        assertTrue(vm.mmd2Ctrl.isPausing())
        assertEquals("b.wav", vm.audioPlayer.getNameMusicFile())
        assertFalse(toasts().contains("再生終了"))
    }

    @Test
    fun volumeDialogSetsLevelAndMute() {
        launch()
        tap(R.id.tabPlayerButton)
        tap(R.id.button_volume)
        val dialog = latestDialog()
        val bar = dialog.findViewById<SeekBar>(R.id.seekbar_volume)
        val mute = dialog.findViewById<ImageView>(R.id.button_mute)
        fun muteIcon() = shadowOf(mute.drawable).createdFromResId
        // The dialog starts at full volume: progress 100 is level 1.0.
        assertEquals(100, bar.progress)
        // Level is progress / 100, so 50 gives 0.5.
        bar.drag(50); settle()
        assertEquals(0.5f, vm.playerVolume.value)
        mute.performClick(); settle()
        assertEquals(true, vm.playerMuted.value)
        assertEquals(0.5f, vm.playerVolume.value)
        assertEquals(R.drawable.ic_volume_mute, muteIcon())
        assertEquals(R.drawable.ic_volume_mute, icon(R.id.button_volume))
        mute.performClick(); settle()
        assertEquals(false, vm.playerMuted.value)
        assertEquals(R.drawable.ic_volume, icon(R.id.button_volume))
        // level 0 mutes; unmuting lifts it to 0.1
        bar.drag(0); settle()
        assertEquals(true, vm.playerMuted.value)
        assertEquals(R.drawable.ic_volume_mute, icon(R.id.button_volume))
        mute.performClick(); settle()
        assertEquals(false, vm.playerMuted.value)
        // Unmuting from level 0 raises it to the 0.1 floor, shown as progress 10.
        assertEquals(0.1f, vm.playerVolume.value)
        assertEquals(10, bar.progress)
        assertEquals(R.drawable.ic_volume, muteIcon())
    }

    @Test
    fun playerPageTextsAndDefaultAlbumArt() {
        val zone = TimeZone.getDefault()
        // a zone whose offset in 1970 differs from today's (Britain kept summer time all year)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        try {
            wav("Music/album/song.wav", 1000)
            launch()
            tap(R.id.tabPlayerButton)
            // ids shared with other pages: looked up inside the player page
            fun <T : View> page(id: Int) = view<View>(R.id.fragment_player).findViewById<T>(id)
            assertEquals(View.VISIBLE, page<View>(R.id.firstDescOverlay).visibility)
            assertEquals("ファイルブラウザから\nプレイリストに対して\n音楽ファイルを追加してください",
                page<TextView>(R.id.firstDesc).text.toString())
            tap(R.id.tabFileBrowserButton)
            addMusicDirectory("Music")
            setFolderToPlaylist("album")
            tap(R.id.tabPlayerButton)
            assertEquals(View.GONE, page<View>(R.id.firstDescOverlay).visibility)
            assertEquals("song.wav", text(R.id.text_player_currenttrack))
            assertEquals("プレイリスト01", text(R.id.text_playlist))
            // Under Europe/London the hours still read 00, so the text does not depend on the
            // zone's 1970 offset.
            settleUntil(message = "time text") { text(R.id.text_player_duration) == "00:00:00 / 00:00:01" }
            assertEquals(R.drawable.art_default_album_art_01, icon(R.id.image_album_art))
            // the property dialog of the loaded track
            tap(R.id.button_property)
            val table = latestDialog().findViewById<android.widget.TableLayout>(R.id.bodyTableLayout)
            // The first table row holds the file name in its second column.
            assertEquals("song.wav", ((table.getChildAt(0) as android.widget.TableRow).getChildAt(1) as TextView).text.toString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun mutedAndVolumeRules() {
        launch()
        var changes = 0
        // Every reported change increments changes, so calls that change nothing can be told
        // apart.
        fun set(muted: Boolean?, volume: Float?) = vm.setPlayerMutedAndVolume(muted, volume) { changes++ }
        fun state() = vm.playerMuted.value to vm.playerVolume.value
        set(null, 0.05f)
        set(true, null)
        assertEquals(true to 0.05f, state()) // mute keeps the stored level
        set(false, null)
        assertEquals(false to 0.1f, state()) // unmute floor
        set(null, 0f)
        assertEquals(true to 0f, state()) // level 0 mutes
        set(false, 0f)
        assertEquals(false to 0.1f, state()) // unmute in the same call wins over level 0
        // Each of the five calls above changed muted, volume or both, and each reported once.
        assertEquals(5, changes)
        set(false, 0.1f)
        set(null, null)
        assertEquals(5, changes) // the current values again: no change reported
    }

    @Test
    fun skipStaysInsideTheTrack() {
        wav("Music/album/two.wav", 2000)
        launch()
        val player = vm.audioPlayer
        assertFalse(player.skip(1)) // nothing loaded
        addMusicDirectory("Music")
        setFolderToPlaylist("album")
        settleUntil { player.getDuration() == 2000L }
        assertFalse(player.skip(-1))
        assertFalse(player.skip(2)) // the end itself is outside
        // The skip argument is in seconds: 1 moves 1000 ms.
        assertTrue(player.skip(1))
        assertEquals(1000L, player.getCurrentPosition())
        assertTrue(player.skip(-1)) // back to 0 is inside
        assertEquals(0L, player.getCurrentPosition())
        assertEquals(listOf("1秒進む", "1秒戻る"), toasts().takeLast(2))
    }
}

