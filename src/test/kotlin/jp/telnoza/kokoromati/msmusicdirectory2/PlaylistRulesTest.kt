/*
 * Checks the playlist rules against a launched view model. It covers how the current index maps
 * through the shuffle list, how adding, removing and moving tracks keep the current track, and how
 * next, prev and nextAuto wrap under each repeat and shuffle mode. It also tests Util helpers and
 * total-duration math. Shuffle and repeat modes live in the view model's saved settings, so tests
 * set them through helpers that wait for the write before the playlist is queried.
 */
package jp.telnoza.kokoromati.msmusicdirectory2

import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist
import jp.telnoza.kokoromati.msmusicdirectory2.model.TrackInfo
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel.PlayerRepeat
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel.PlayerShuffle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.charset.Charset

class PlaylistRulesTest : AppTestBase() {
    /**
     * Builds a playlist whose track uris are the given names, all on "sd". By default the shuffle
     * list is the identity order, so shuffle ON and OFF pick the same track.
     */
    private fun playlist(vararg names: String, shuffle: List<Int> = names.indices.toList(), current: Int = 0) =
        Playlist("p", true, false, names.map { TrackInfo(it, "sd") }, shuffle, current, 0L, null)

    // the DataStore write runs part of its work on the main looper: let it finish
    private fun shuffle(m: PlayerShuffle) { vm.savePlayerShuffle(m); settle(100) }
    private fun repeat(m: PlayerRepeat) { vm.savePlayerRepeat(m); settle(100) }
    /**
     * next, prev and nextAuto are suspend functions; this runs one on the test thread and returns
     * its result.
     */
    private fun <T> Playlist.go(f: suspend Playlist.() -> T): T = runBlocking { f() }

    private fun Playlist.current() = getCurrentTrackInfo(vm).uri
    private fun Playlist.uris() = trackInfoList.map { it.uri }
    /**
     * Sorting the shuffle list must give 0 until size, so every track index appears exactly once.
     */
    private fun Playlist.assertShuffleIsPermutation() = assertEquals(trackInfoList.indices.toList(), shuffleList.sorted())

    @Test
    fun shuffleIndexMapping() {
        launch()
        // With shuffle ON, currentTrackIndex is a position in the shuffle list: position 1 holds
        // track 0, "A".
        val p = playlist("A", "B", "C", shuffle = listOf(2, 0, 1), current = 1)
        shuffle(PlayerShuffle.ON)
        assertEquals(0, p.getRealCurrentTrackIndex(vm))
        // Track 1 sits at shuffle position 2, so the stored index becomes 2; indices 3 and -1 are
        // refused and leave it there.
        assertTrue(p.setRealCurrentTrackIndex(vm, 1))
        assertEquals(2, p.currentTrackIndex)
        assertFalse(p.setRealCurrentTrackIndex(vm, 3))
        assertFalse(p.setRealCurrentTrackIndex(vm, -1))
        assertEquals(2, p.currentTrackIndex)
        // Turning shuffle off converts the position to its track: shuffleList[2] = 1.
        p.resetCurrentTrackIndexShuffleOnToOff()
        assertEquals(1, p.currentTrackIndex)
        p.currentTrackIndex = 0
        // Turning shuffle on converts track 0 back to the position holding it, 1.
        p.resetCurrentTrackIndexShuffleOffToOn()
        assertEquals(1, p.currentTrackIndex)
        shuffle(PlayerShuffle.OFF)
        assertEquals(1, p.getRealCurrentTrackIndex(vm))
        assertTrue(p.setRealCurrentTrackIndex(vm, 2))
        assertEquals(2, p.currentTrackIndex)
    }

    @Test
    fun addAndRemoveKeepTheCurrentTrack() {
        launch()
        for (mode in listOf(PlayerShuffle.OFF, PlayerShuffle.ON)) {
            shuffle(mode)
            // Under both modes the current track is "C": index 2 directly, or shuffleList[2] = 2.
            val p = playlist("A", "B", "C", "D", shuffle = listOf(3, 1, 2, 0), current = 2)
            val c = p.current()
            // Indices -1 and 9 are ignored; only D and A are removed.
            p.removeFiles(vm, listOf(3, 0, -1, 9))
            assertEquals("$mode", listOf("B", "C"), p.uris())
            assertEquals("$mode", c, p.current())
            // Files are appended in order, and a uri already present is added again, whatever its
            // second value.
            p.addFiles(vm, listOf(AnyFile("A", "sd"), AnyFile("C", "sd"), AnyFile("C", "other")))
            assertEquals("$mode", listOf("B", "C", "A", "C"), p.uris())
            assertEquals("$mode", c, p.current())
            p.assertShuffleIsPermutation()
            // Removing the current track itself moves the index to 0.
            p.removeFiles(vm, listOf(p.getRealCurrentTrackIndex(vm)))
            assertEquals("$mode", 0, p.currentTrackIndex)
            assertEquals("$mode", 3, p.trackInfoList.size)
        }
    }

    @Test
    fun moveTrackInfoKeepsTheCurrentTrack() {
        launch()
        for (mode in listOf(PlayerShuffle.OFF, PlayerShuffle.ON)) {
            shuffle(mode)
            // The start index differs by mode so both begin on "C": shuffleList[0] = 2 when ON.
            val p = playlist("A", "B", "C", "D", shuffle = listOf(2, 0, 1, 3), current = if (mode == PlayerShuffle.ON) 0 else 2)
            assertEquals("C", p.current())
            // Each pair moves one track, e.g. 0 to 3 turns A,B,C,D into B,C,D,A; after all five
            // the order is A,D,B,C.
            for ((from, to) in listOf(0 to 3, 3 to 0, 2 to 0, 0 to 2, 3 to 1)) {
                p.moveTrackInfo(vm, from, to)
                assertEquals("$mode $from->$to", "C", p.current())
            }
            assertEquals(listOf("A", "D", "B", "C"), p.uris())
        }
    }

    @Test
    fun nextPrevAndNextAutoWrapAndRepeat() {
        launch()
        val p = playlist("A", "B", "C", current = 2)
        assertFalse(p.go { nextAuto(vm) }) // repeat OFF stops at the end
        assertEquals(2, p.currentTrackIndex)
        // next wraps from the last track to the first even with repeat OFF, and prev wraps back
        // from 0 to 2.
        assertTrue(p.go { next(vm) })
        assertEquals(0, p.currentTrackIndex)
        assertTrue(p.go { prev(vm) })
        assertEquals(2, p.currentTrackIndex)
        assertTrue(p.go { prev(vm) })
        assertEquals(1, p.currentTrackIndex)
        repeat(PlayerRepeat.ON)
        p.currentTrackIndex = 2
        assertTrue(p.go { nextAuto(vm) })
        assertEquals(0, p.currentTrackIndex)
        repeat(PlayerRepeat.REPEAT_1)
        p.currentPlaybackPosition = 500
        // REPEAT_1 keeps the same track and rewinds its position to 0, while next below still
        // advances.
        assertTrue(p.go { nextAuto(vm) })
        assertEquals(0, p.currentTrackIndex)
        assertEquals(0L, p.currentPlaybackPosition)
        assertTrue(p.go { next(vm) })
        assertEquals(1, p.currentTrackIndex)
        shuffle(PlayerShuffle.RANDOM)
        // Under RANDOM every call must succeed, and 60 rounds are expected to land on each of the
        // three indices at least once.
        val seen = (1..60).map { assertTrue(p.go { nextAuto(vm) && next(vm) && prev(vm) }); p.currentTrackIndex }.toSet()
        assertEquals(setOf(0, 1, 2), seen)
        assertFalse(playlist().go { next(vm) })
        assertFalse(playlist().go { prev(vm) })
        assertFalse(playlist().go { nextAuto(vm) })
    }

    @Test
    fun utilSwapMovesAndFixStringRepairsMojibake() {
        val list = listOf("a", "b", "c", "d")
        // swap moves the element at the first index to the second and shifts the rest between,
        // returning a new list; the input stays untouched.
        assertEquals(listOf("b", "c", "a", "d"), Util.swap(list, 0, 2))
        assertEquals(listOf("a", "d", "b", "c"), Util.swap(list, 3, 1))
        assertEquals(listOf("a", "b", "c", "d"), list)
        val title = "日本語のタイトル"
        // Shift_JIS bytes read as ISO-8859-1 give the garbled form fixString must turn back;
        // ASCII, correct text and null pass through unchanged.
        val mojibake = String(title.toByteArray(Charset.forName("Shift_JIS")), Charsets.ISO_8859_1)
        assertEquals(title, Util.fixString(mojibake))
        assertEquals("Plain title", Util.fixString("Plain title"))
        assertEquals(title, Util.fixString(title))
        assertNull(Util.fixString(null))
    }

    @Test
    fun totalDurationIsUnknownCannotGetOrTheSum() {
        launch()
        fun total(vararg d: Long): Long {
            var result: Long? = null
            vm.getTotalDurationAsync(d.map { TrackInfo("u", "sd", it) }) { result = it }
            settleUntil { result != null }
            return result!!
        }
        assertEquals(3000L, total(1000, 2000))
        // Entries of -2 are left out of the sum, a single -1 makes the whole total -1, and only -2
        // entries give -2.
        assertEquals(1000L, total(1000, -2))
        assertEquals(-1L, total(1000, -2, -1))
        assertEquals(-2L, total(-2, -2))
    }
}
