/*
 * Holds one playlist's tracks and play position, and keeps them consistent as tracks are added,
 * removed, moved or stepped through. currentTrackIndex is a position in play order. While the view
 * model's shuffle setting is ON, it indexes shuffleList, whose values index trackInfoList;
 * otherwise it indexes trackInfoList directly. Every lookup reads that setting from the
 * MMD2ViewModel passed in, so the reset methods must be called whenever the setting flips. Any add
 * or remove rebuilds shuffleList as a fresh random order of all indices.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.model

import java.util.UUID

import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After each edit, shuffleList holds every trackInfoList index exactly once. duration returns to
 * the not-acquired constant after clear and after any add or remove.
 */
data class Playlist (
    var name: String,
    var isCurrent: Boolean,
    var isDirectorySync: Boolean,
    var trackInfoList: List<TrackInfo>,
    var shuffleList: List<Int>,
    var currentTrackIndex: Int,
    var currentPlaybackPosition: Long,
    var syncDirectory: AnyFile?,
    var duration: Long = AppConstants.DURATION_NOT_ACQUIRED_VAL,
    var id: String = UUID.randomUUID().toString()
){
    // デュレーションはコピーしない
    fun deepCopy(): Playlist = Playlist(
        name = this.name,
        isCurrent = this.isCurrent,
        isDirectorySync = this.isDirectorySync,
        trackInfoList = this.trackInfoList.map{it.copy()},
        shuffleList = this.shuffleList.toList(),
        currentTrackIndex = this.currentTrackIndex,
        currentPlaybackPosition = this.currentPlaybackPosition,
        syncDirectory = this.syncDirectory?.copy(),
        id = UUID.randomUUID().toString()
    )

    /**
     * Turns the play-order position into a trackInfoList index. For example, with shuffleList [2,
     * 0, 1] and currentTrackIndex 1, it gives 0 when shuffle is ON and 1 otherwise. With an empty
     * shuffleList it returns 0 in shuffle mode.
     */
    fun getRealCurrentTrackIndex(mmd2VM: MMD2ViewModel): Int {
        return if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.ON) {
            if (shuffleList.size == 0) 0
            else shuffleList[currentTrackIndex]
        } else {
            currentTrackIndex
        }
    }

    /**
     * Does the reverse of getRealCurrentTrackIndex. It returns false and changes nothing when the
     * index is outside trackInfoList.
     */
    fun setRealCurrentTrackIndex(mmd2VM: MMD2ViewModel, index: Int): Boolean {
        if ((index >= trackInfoList.size) || (index < 0)) return false

        if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.ON) {
             // Stores where the track sits in the shuffled order: with shuffleList [2, 0, 1],
             // index 2 becomes position 0.
             currentTrackIndex = shuffleList.indexOf(index)
        } else {
            currentTrackIndex = index
        }
        return true
    }

    /**
     * Keeps the name, id, flags and syncDirectory.
     */
    fun clear() {
        trackInfoList = listOf()
        shuffleList = listOf()
        currentTrackIndex = 0
        currentPlaybackPosition = 0
        duration = AppConstants.DURATION_NOT_ACQUIRED_VAL
    }

    fun addFiles(mmd2VM: MMD2ViewModel, anyFiles: List<AnyFile>) {
        addAndRemoveFiles(mmd2VM, anyFiles, listOf())
    }

    fun removeFiles(mmd2VM: MMD2ViewModel, ordinalNumberList: List<Int>) {
        addAndRemoveFiles(mmd2VM, listOf(), ordinalNumberList)
    }

    /**
     * Handles adding and removing in one pass so the current track can be followed through both.
     * Removal positions are trackInfoList indices.
     */
    private fun addAndRemoveFiles(mmd2VM: MMD2ViewModel, addList: List<AnyFile>, removeOrdinalNumber: List<Int>) {
        // TODO いま選択している曲の削除が絡むとややこしいので、代替処理を考える必要がある
        duration = AppConstants.DURATION_NOT_ACQUIRED_VAL
        // The current track is captured before editing so it can be found again after indices
        // shift.
        val currentTrackInfo =
            if (trackInfoList.size == 0) null
            else trackInfoList[getRealCurrentTrackIndex(mmd2VM)]

        // カレントトラックの削除がある場合はカレントトラックを先頭に移動する
        val isCurrentTrackKept = !removeOrdinalNumber.contains(getRealCurrentTrackIndex(mmd2VM))
        // If the playing track is removed, play falls back to the first entry, and no further
        // search for it is made.
        if (!isCurrentTrackKept) {
            currentTrackIndex = 0
        }

        // 並び順通りの削除
        val newTrackInfoList = trackInfoList.toMutableList()
        // Removing from the highest position down keeps the lower positions valid. For example,
        // removing [1, 3] from five tracks drops 3 first, then 1.
        removeOrdinalNumber.sortedDescending().forEach {
            // 不正なインデックスを弾く
            if (it < 0) return@forEach
            if (it >= newTrackInfoList.size) return@forEach
            newTrackInfoList.removeAt(it)
        }

        // 追加前に既に同じファイルが存在している場合は弾く
        addList.forEach { addListElement ->
            var existsAnyFileSync = false
            // A track counts as present when both serverDirectoryId and uri match. Tracks appended
            // earlier in this same call are checked too.
            newTrackInfoList.forEach { trackInfoListElement ->
                if ((trackInfoListElement.serverDirectoryId == addListElement.serverDirectoryId) && (trackInfoListElement.uri == addListElement.uri)) {
                    existsAnyFileSync = true
                }
            }
            if (!existsAnyFileSync) {
                // New tracks are appended at the end, with TrackInfo defaults for everything else.
                val info = TrackInfo(
                    uri = addListElement.uri,
                    serverDirectoryId = addListElement.serverDirectoryId,
                )
                newTrackInfoList.add(info)
            }
        }

        this.trackInfoList = newTrackInfoList

        // シャッフルリスト作成
        val newTrackIndices = mutableListOf<Int>().apply{
            for (index in 0 until newTrackInfoList.size) {
                add(index)
            }
        }
        // The previous shuffle order is discarded, so shuffle mode gets a new random order after
        // every edit.
        newTrackIndices.shuffle()
        shuffleList = newTrackIndices

        // currentIndexをm新しいリストにあわせる.
        // もしCurrentIndexに当てはまるトラック名がない場合は0をセット.
        if (isCurrentTrackKept) {
             // The saved track is found by equality in the new list. In shuffle mode, that index
             // is then converted to its position in the new order.
             currentTrackIndex = if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.ON) {
                newTrackIndices.indexOf(trackInfoList.indexOf(currentTrackInfo))
            } else {
                trackInfoList.indexOf(currentTrackInfo)
            }
            // indexOf gives -1 when the track is not found, for example when the list is now
            // empty; play then falls back to the first entry.
            if (currentTrackIndex < 0) currentTrackIndex = 0
        }
    }

    /**
     * Use when shuffle turns on. The direct index is replaced by its position in shuffleList, so
     * the same track stays current: with [2, 0, 1], index 2 becomes 0.
     */
    fun resetCurrentTrackIndexShuffleOffToOn() {
        currentTrackIndex = shuffleList.indexOf(currentTrackIndex)
    }

    /**
     * Use when shuffle turns off. The position is replaced by the index it points to: with [2, 0,
     * 1], position 0 becomes 2.
     */
    fun resetCurrentTrackIndexShuffleOnToOff() {
        currentTrackIndex = shuffleList[currentTrackIndex]
    }

    /**
     * Only checks currentTrackIndex against the track count; shuffle lookups rely on shuffleList
     * having the same size.
     */
    fun isReady(): Boolean {
        return (currentTrackIndex < trackInfoList.size) && (currentTrackIndex >= 0)
    }

    /**
     * Jumps to a trackInfoList index and restarts that track from the beginning; nothing changes
     * when the index is out of range.
     */
    fun setTrackIndex(mmd2VM: MMD2ViewModel, index: Int): Boolean {
        return if (setRealCurrentTrackIndex(mmd2VM, index)) {
            currentPlaybackPosition = 0
            true
        } else {
            false
        }
    }

    /**
     * Throws when the list is empty or currentTrackIndex is out of range.
     */
    fun getCurrentTrackUriStr(mmd2VM: MMD2ViewModel): String {
        if (!isReady()) throw Exception("this が準備できていません")
        return if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.ON) {
            trackInfoList[shuffleList[currentTrackIndex]].uri
        } else {
            trackInfoList[currentTrackIndex].uri
        }
    }

    /**
     * trackIndex is a play-order position. isReady only checks currentTrackIndex, so an
     * out-of-range trackIndex fails at the list access.
     */
    fun getSpecifyTrackInfo(mmd2VM: MMD2ViewModel, trackIndex: Int): TrackInfo {
        if (!isReady()) throw Exception("this が準備できていません")
        return if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.ON) {
            trackInfoList[shuffleList[trackIndex]]
        } else {
            trackInfoList[trackIndex]
        }
    }

    fun getCurrentTrackInfo(mmd2VM: MMD2ViewModel): TrackInfo {
        return getSpecifyTrackInfo(mmd2VM, currentTrackIndex)
    }

    fun getSyncDirectoryName(mmd2VM: MMD2ViewModel): String? {
        if (syncDirectory == null) return null
        return syncDirectory?.displayName
    }

    //--------------------
    suspend fun nextAuto(mmd2VM: MMD2ViewModel): Boolean {
        // Sync runs before the size check, so the decision uses the list as it stands after
        // syncing.
        mmd2VM.mmd2CtrlPlaylist.syncDirectory(this)
        if (trackInfoList.size == 0) return false
        // RANDOM picks any index, possibly the same one again. The index is used directly, because
        // only ON goes through shuffleList.
        if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.RANDOM) {
            currentTrackIndex = Random.nextInt(0, trackInfoList.size)
            currentPlaybackPosition = 0
            return true
        }
        // Repeat-one keeps the index and only rewinds, so the same track plays again.
        if (mmd2VM.playerRepeat.value == MMD2ViewModel.PlayerRepeat.REPEAT_1) {
            currentPlaybackPosition = 0
            return true
        }
        // At the last track, repeat ON wraps to the first; otherwise false tells the caller the
        // end was reached.
        if (currentTrackIndex + 1 >= trackInfoList.size) {
            if (mmd2VM.playerRepeat.value == MMD2ViewModel.PlayerRepeat.ON) {
                currentTrackIndex = 0
                currentPlaybackPosition = 0
                return true
            }
            return false
        }
        currentTrackIndex++
        currentPlaybackPosition = 0
        return true
    }

    /**
     * Unlike nextAuto, it ignores the repeat settings and always wraps from the last track to the
     * first.
     */
    suspend fun next(mmd2VM: MMD2ViewModel): Boolean {
        mmd2VM.mmd2CtrlPlaylist.syncDirectory(this)
        if (trackInfoList.size == 0) return false
        if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.RANDOM) {
            currentTrackIndex = Random.nextInt(0, trackInfoList.size)
            currentPlaybackPosition = 0
            return true
        }
        if (currentTrackIndex + 1 >= trackInfoList.size) {
            currentTrackIndex = 0
            currentPlaybackPosition = 0
            return true
        }
        currentTrackIndex++
        currentPlaybackPosition = 0
        return true
    }

    suspend fun prev(mmd2VM: MMD2ViewModel): Boolean {
        mmd2VM.mmd2CtrlPlaylist.syncDirectory(this)
        if (trackInfoList.size == 0) return false
        // The player position is in milliseconds and the threshold is in seconds, hence the factor
        // of 1000. Past the threshold, the current track restarts instead of going back.
        if (mmd2VM.audioPlayer.getCurrentPosition() >= AppConstants.RESTART_THRESHOLD_SECONDS * 1000) {
            currentPlaybackPosition = 0
            return true
        }
        if (mmd2VM.playerShuffle.value == MMD2ViewModel.PlayerShuffle.RANDOM) {
            currentTrackIndex = Random.nextInt(0, trackInfoList.size)
            currentPlaybackPosition = 0
            return true
        }
        // From the first track it wraps to the last.
        if (currentTrackIndex - 1 < 0) {
            currentTrackIndex = trackInfoList.size - 1
            currentPlaybackPosition = 0
            return true
        }
        currentTrackIndex--
        currentPlaybackPosition = 0
        return true
    }

    /**
     * The playback position is left unchanged.
     */
    fun setCurrentTrackIndexToZero() {
        currentTrackIndex = 0
    }

    /**
     * Runs on the IO dispatcher. Items follow trackInfoList order, not shuffle order, so
     * ordinalNumber is the index that removeFiles and moveTrackInfo take.
     */
    suspend fun createFileItems(mmd2VM: MMD2ViewModel, selectedAnyFileIdList: List<String>): List<FileItem> = withContext(Dispatchers.IO) {
        val list = mutableListOf<FileItem>()
        val activeIndex = getRealCurrentTrackIndex(mmd2VM)
        for (index in trackInfoList.indices) {
            val anyFile = AnyFile(
                uri = trackInfoList[index].uri,
                serverDirectoryId = trackInfoList[index].serverDirectoryId,
                displayName = trackInfoList[index].deriveDisplayName(mmd2VM),
                isDirectory = false,
                hasError = trackInfoList[index].hasError
            )
            // Selection is matched by the id derived from the rebuilt AnyFile, and isCurrent
            // compares against the real current index.
            list.add(
                FileItem(
                    anyFile = anyFile,
                    ordinalNumber = index,
                    duration = trackInfoList[index].duration,
                    isSelected = selectedAnyFileIdList.contains(anyFile.deriveId()),
                    isCurrent = index == activeIndex
                )
            )
        }
        list
    }

    /**
     * The current track is held as a trackInfoList index across the change and stored back through
     * setRealCurrentTrackIndex.
     */
    fun moveTrackInfo(mmd2VM: MMD2ViewModel, fromPos: Int, toPos: Int) {
        val activeIndex = getRealCurrentTrackIndex(mmd2VM)

        trackInfoList = Util.swap(trackInfoList, fromPos, toPos)
        shuffleList = Util.swap(shuffleList, fromPos, toPos)

        // 再生トラックの位置の変化に応じて再生トラックインデックスを変更.
        val newActiveIndex = if (activeIndex == fromPos) {
                toPos // 再生トラック自体を動いた
            } else {
                // For example, moving 1 to 4 with the current track at 3 gives 2; moving 4 to 1
                // with it at 3 gives 4.
                if ((fromPos < activeIndex) && (activeIndex <= toPos)) {
                    // 再生トラックより→を動いた
                    activeIndex - 1
                } else if ((toPos <= activeIndex) && (activeIndex < fromPos)) {
                    // 再生トラックより←を動いた
                    activeIndex + 1
                } else {
                    activeIndex
                }
            }
        // The result is ignored; an out-of-range index leaves currentTrackIndex as it was.
        setRealCurrentTrackIndex(mmd2VM, newActiveIndex)
    }

    /**
     * isDirectorySync is not changed here.
     */
    fun setSyncDirectoryUri(dir: AnyFile) {
        syncDirectory = dir
    }

}
