/*
 * Links the playlist screen and the set of playlists to an MMD2ViewModel. It mirrors the current
 * playlist into a FileAdapter, measures missing track lengths in the background, and builds the
 * track-count and time label. It also adds, duplicates, renames, switches and deletes playlists
 * through input and confirm dialogs. Changes that affect playback call mmd2Ctrl.end() before the
 * playlists are saved, and where playback must resume they call mmd2Ctrl.prepare() afterwards. The
 * current playlist is chosen by the isCurrent flags in the saved list, so methods that change it
 * clear every flag first. Directory sync rebuilds a playlist from every file under its sync
 * directory and keeps the playing track when its URI is still there.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Collections
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.FileAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist
import jp.telnoza.kokoromati.msmusicdirectory2.model.TrackInfo
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * Keeps no playlist data of its own: each method reads the playlists from mmd2VM when called, and
 * the only state held here is durationQueueScope.
 */
class MMD2ControllerForPlaylist(private val mmd2VM: MMD2ViewModel) {
    ////////////////////
    // プレイリスト機能
    ////////////////////
    // プレイリスト内のアイテム位置入れ替え
    fun moveCurrentPlaylistTrackInfo(fileAdapter: FileAdapter, fromPosition: Int, toPosition: Int) {
        // 現在のListを一時的なMutableListにコピー
        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        // Collections.swap exchanges just the two entries, e.g. from 1 to 3 turns [a,b,c,d] into
        // [a,d,c,b]; both indices must be inside the list or it throws IndexOutOfBoundsException.
        val currentList = fileAdapter.currentList.toMutableList()
        Collections.swap(currentList, fromPosition, toPosition)
        // A new list object is submitted so the adapter can diff it against the shown rows and
        // redraw the two that changed.
        fileAdapter.submitList(currentList)  // 新しいリストを submitList で更新
        // プレイリストのitemsも入れ替え
        currentPlaylist.moveTrackInfo(mmd2VM, fromPosition, toPosition)
    }

    // プレイリストの表示のうち再生位置ハイライトとエラー表示のみ変更
    fun refreshPlayListRecyclerViewWithoutChangingItems(fileAdapter: FileAdapter) {
        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        // Rows are paired with tracks by index, so a count mismatch means the adapter is not
        // showing this playlist one-to-one; the display is then left alone and a full
        // refreshPlayListRecyclerView is needed.
        if(currentPlaylist.trackInfoList.size != fileAdapter.currentList.size) {
            Log.d("MMD2", "refreshPlayListRecyclerViewWithoutChangingItems サイズ不一致")
            return
        }
        // Each row index is compared with this value, so one row is highlighted when it is in
        // range and none otherwise.
        val realCurrentTrackIndex = currentPlaylist.getRealCurrentTrackIndex(mmd2VM)
        val currentFileItems = fileAdapter.currentList.toMutableList()
        // ordinalNumber is rewritten to the row index on every pass, so numbering stays
        // consecutive after rows were moved.
        for(index in currentFileItems.indices) {
            // anyFile is copied too, so a changed hasError differs from the shown item and is redrawn.
            currentFileItems[index] = currentFileItems[index].copy(
                anyFile = currentFileItems[index].anyFile.copy(hasError = currentPlaylist.trackInfoList[index].hasError),
                ordinalNumber = index,
                isCurrent = realCurrentTrackIndex == index
            )
        }
        fileAdapter.submitList(currentFileItems)
    }


    // プレイリストの中身をRecyclerViewに表示する(プレイリストの内部テーブル→RecyclerView,時間の非同期取得もキューで)
    // 引数は onRefreshPlaylistInfo(プレイリスト情報の再描画), onFinish(finally用)
    var durationQueueScope: CoroutineScope? = null
    /**
     * Runs in viewModelScope, whose dispatcher is the main thread, so adapter and layout manager
     * calls here happen on the UI thread. Order: stop any running duration queue, show loading,
     * build rows, restore scroll, redraw the label, clear loading, then start a new queue whose
     * end calls onFinish. The durationQueueScope field above holds that queue's scope, or null
     * when none is running.
     */
    fun refreshPlayListRecyclerView(
        fileAdapter: FileAdapter,
        isGetSelectedItem: Boolean,
        linearLayoutManager: LinearLayoutManager,
        onRefreshPlaylistInfo: () -> Unit,
        onFinish: () -> Unit
    ) {
        mmd2VM.viewModelScope.launch {
            val playlist = mmd2VM.getCurrentPlaylist()

            cancelDurationQueue()  // キューが走ってたらキャンセルしてから
            mmd2VM.setIsLoading(true)
            // Selected ids are read before the rows are rebuilt so createFileItems can mark the
            // same files selected again; with isGetSelectedItem false no selection carries over.
            val selectedAnyFileIdList =
                if (isGetSelectedItem) fileAdapter.getSelectedAnyFileIdList()
                else listOf()  // サポート外項目で必要になる(currentListに対して勝手にクリアされちゃう)
            var fileItems = playlist.createFileItems(
                mmd2VM, selectedAnyFileIdList
            )
            // Besides the rows, selectFileItem returns a scroll target: 0 or more asks to scroll
            // to that row, a negative value asks for none.
            val (selectedFileItems, scrollToPosition) = mmd2VM.mmd2Ctrl.selectFileItem(
                fileAdapter, fileItems, mmd2VM.selectAnyFileListForPlaylist
            )
            fileItems = selectedFileItems

            // スクロール位置復元/スクロール
            var position = 0
            var positionOffset = 0
            // A saved position is a (row, pixel offset) pair kept per playlist id; with none saved
            // the list opens at row 0, offset 0. Example: saved (12, -40) with scrollToPosition 5
            // ends as row 5, offset 0.
            val currentPlaylistScrollPosition = mmd2VM.getScrollPositionById(playlist.id)
            if (currentPlaylistScrollPosition != null) {
                position = currentPlaylistScrollPosition.first
                positionOffset = currentPlaylistScrollPosition.second
            }
            // スクロールコールバックの発動(Rename時にも必要なので)スクロール要求があった場合にも
            if (scrollToPosition >= 0) {
                position = scrollToPosition
                positionOffset = 0
            }

            // Scrolling happens in the submit callback so it runs once the adapter holds the new
            // rows, not against the old list.
            fileAdapter.submitListWithAlwaysCallback(fileItems) {
                linearLayoutManager.scrollToPositionWithOffset(
                    position,
                    positionOffset
                )
            }

            onRefreshPlaylistInfo()
            // Loading ends before any length is measured, so rows with unknown lengths are shown
            // at once and updated later.
            mmd2VM.setIsLoading(false)

            // fileItems is handed over as it is now; onUpdate puts one updated copy into a fresh
            // list per track, and because all other elements stay the same objects, indexOf still
            // finds every item not yet updated. Both callbacks run on Main, so their reassignments
            // of fileItems never overlap.
            startDurationQueue(
                mmd2VM = mmd2VM,
                trackInfos = playlist.trackInfoList, items = fileItems,
                onUpdate = { trackInfo, item, duration ->
                    // mainThreadで: 再生時間取得後の処理
                    trackInfo.duration = duration
                    fileItems = fileItems.toMutableList().also { list ->
                        list[list.indexOf(item)] = item.copy(duration = duration)
                    }
                },
                onComplete = {
                    // mainThreadで: リスト表示更新など
                    fileAdapter.submitListWithAlwaysCallback(fileItems) {
                        // Rows show their new lengths only here, after every queued track is done,
                        // and the label is redrawn once that list is in place.
                        onRefreshPlaylistInfo()
                    }
                },
                onFinish = onFinish
            )
        }
    }

    /**
     * Producer and consumer share an unlimited channel on one IO scope: the producer queues the
     * tracks whose duration is negative and closes the channel, and the consumer measures them one
     * by one. onFinish is called directly in the mismatch case and otherwise from the consumer's
     * finally block, which also runs when the queue is cancelled mid-way.
     */
    private fun startDurationQueue(
        mmd2VM: MMD2ViewModel,
        trackInfos: List<TrackInfo>,
        items: List<FileItem>,
        onUpdate: (TrackInfo, FileItem, Long) -> Unit,
        onComplete: () -> Unit,
        onFinish: () -> Unit
    ) {
        // Tracks and rows are paired by index, so unequal sizes stop here with an error message
        // and no queue.
        if (trackInfos.size != items.size) {
            mmd2VM.setErrorMessage("曲長の取得に失敗しました")
            Log.d("MMD2", "startDurationQueue 想定外の状態")
            onFinish()
            return
        }

        // Any earlier queue is cancelled before its scope reference is overwritten.
        durationQueueScope?.cancel()

        // UNLIMITED lets the producer send every track without waiting for the consumer.
        val queue = Channel<Pair<TrackInfo, FileItem>>(Channel.UNLIMITED)
        val scope = CoroutineScope(Dispatchers.IO)
        durationQueueScope = scope

        // プロデューサー: キュー投入 (IOスレッドで)
        scope.launch {
            for(idx in items.indices) {
                // A negative duration marks a track not yet measured; tracks with a known length
                // are not queued again.
                if (trackInfos[idx].duration < 0L) {
                    queue.send(Pair(trackInfos[idx], items[idx]))
                }
            }
            // Closing the channel lets the consumer's for loop end after the last element and go
            // on to onComplete.
            queue.close()
        }

        // コンシューマー: キュー処理 (IOスレッドで)
        durationQueueScope?.launch {
            try {
                for ((trackInfo, item) in queue) {
                    // Directories and files with no storage manager are skipped and keep their old
                    // duration.
                    if (item.anyFile.isDirectory) continue
                    val storageManager =
                        item.anyFile.createStorageManager(mmd2VM) ?: continue
                    // runBlocking holds this IO thread until fetchAudioDuration returns, so tracks
                    // are measured strictly one after another.
                    val duration = runBlocking {
                        storageManager.fetchAudioDuration(item.anyFile)
                    }
                    // The result is handed to Main, where the TrackInfo and the row list are
                    // updated.
                    withContext(Dispatchers.Main) {
                        onUpdate(trackInfo, item, duration)
                    }
                }
                withContext(Dispatchers.Main) {
                    onComplete()
                }
            } finally {
                // Runs after onComplete on success, and also when cancellation or an error ends
                // the loop, so the caller's finish step is not skipped.
                onFinish()
            }
        }
    }

    // プレイリストの曲長取得キューをキャンセルする
    fun cancelDurationQueue() {
        // Does nothing when no queue exists; resetting to null marks that no queue is running.
        durationQueueScope?.cancel()
        durationQueueScope = null
    }

    // ラベルにプレイリスト情報を描画する(テキスト)
    fun getPlaylistInfoFirst(): String {
        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        // Gives an immediate text: the stored total when known, otherwise a placeholder that
        // getPlaylistInfoLast later replaces.
        if (currentPlaylist.duration != AppConstants.DURATION_NOT_ACQUIRED_VAL) {  // 再生時にすでに曲長が取れている場合
            return getPlaylistInfo(currentPlaylist, currentPlaylist.duration)
        } else {
            return "曲数：?　時間：<曲長を取得中…>"
        }
    }

    fun getPlaylistInfoLast(callback: (String) -> Unit) {
        val currentPlaylist = mmd2VM.getCurrentPlaylist()
        if (currentPlaylist.duration != AppConstants.DURATION_NOT_ACQUIRED_VAL) {  // 再生時にすでに曲長が取れている場合
            callback(getPlaylistInfo(currentPlaylist, currentPlaylist.duration))
        } else {  // mp3を開いたりプレイリストを初回表示時は再生時に曲長取れないのでここで非同期取得
            // The fetched total is stored on the playlist, so later calls to either method take
            // the synchronous branch.
            mmd2VM.getTotalDurationAsync(currentPlaylist.trackInfoList) { duration ->
                currentPlaylist.duration = duration  // ついでに再生時間を保存
                callback(getPlaylistInfo(currentPlaylist, duration))
            }
        }
    }

    private fun getPlaylistInfo(
        currentPlaylist: Playlist,
        totalDuration: Long
    ): String {
        // Three cases: a non-negative total is formatted, the not-acquired marker gets its own
        // text, and any other negative value is shown as not obtainable.
        val durationStr =
            if (totalDuration >= 0) Util.getDurationStr(totalDuration)
            else if (totalDuration == AppConstants.DURATION_NOT_ACQUIRED_VAL) AppConstants.DURATION_NOT_ACQUIRED
            else AppConstants.DURATION_CANNOT_GET
        return "曲数：${currentPlaylist.trackInfoList.size}　時間：${durationStr}"
    }

    // プレイリストの追加
    fun addPlaylist(onSuccess: () -> Unit) {
        val(playlists, _) = mmd2VM.getPlaylistsAndCurrentPlaylist()

        // The prefill counts the existing playlists plus one, e.g. three playlists give プレイリスト04;
        // an empty taskId is passed to validate as thisId, since the new playlist has no id yet.
        mmd2VM.mmd2Ctrl.createSimpleInputDialog(
            title = "プレイリスト追加",
            message = "追加するプレイリスト名を入力してください",
            prefill = createDefaultPlaylistName(playlists.size + 1),
            taskId = "",
            validate = validate
        ) { newName ->
            // 再生中の場合保存してから
            mmd2VM.mmd2Ctrl.end()

            // プレイリストを追加
            val newPlaylist = Playlist(newName, true, false, listOf(), listOf(), 0, 0L, null)  // 未保存
            val newPlaylists = playlists.toMutableList()
            // newPlaylistsすべてcurrentをfalseに
            for(playlist in newPlaylists) playlist.isCurrent = false
            // Every existing playlist loses isCurrent before the new one is appended, and the
            // whole list is saved in one call.
            newPlaylists.add(newPlaylist)
            mmd2VM.savePlaylists(newPlaylists)

            mmd2VM.myToast.show("プレイリストを追加しました")
            onSuccess()
        }
    }

    // ディレクトリ同期プレイリストの追加
    fun addDirectorySyncPlaylist(onSuccess: () -> Unit) {
        val(playlists, _) = mmd2VM.getPlaylistsAndCurrentPlaylist()

        // Same steps as addPlaylist; only the dialog texts and the third Playlist constructor
        // argument differ.
        mmd2VM.mmd2Ctrl.createSimpleInputDialog(
            title = "ディレクトリ同期プレイリスト追加",
            message = "追加するプレイリスト名を入力してください",
            prefill = createDefaultPlaylistName(playlists.size + 1),
            taskId = "",
            validate = validate
        ) { newName ->
            // 再生中の場合保存してから
            mmd2VM.mmd2Ctrl.end()

            // プレイリストを追加
            val newPlaylist = Playlist(newName, true, true, listOf(), listOf(), 0, 0L, null)  // 未保存
            val newPlaylists = playlists.toMutableList()
            // newPlaylistsすべてcurrentをfalseに
            for(playlist in newPlaylists) playlist.isCurrent = false
            newPlaylists.add(newPlaylist)
            mmd2VM.savePlaylists(newPlaylists)

            mmd2VM.myToast.show("プレイリストを追加しました")
            onSuccess()
        }
    }

    // プレイリストの削除
    fun removePlaylist(delTargetPlaylist: Playlist?, onSuccess: () -> Unit) {
        val (playlists, currentPlaylist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        // A null argument deletes the current playlist.
        val targetPlaylist = delTargetPlaylist ?: currentPlaylist
        // The dialog is built on mainActivity; nothing is removed until OK is pressed.
        val dialog = AlertDialog.Builder(mmd2VM.mainActivity).apply {
            setTitle("プレイリスト削除")
            setMessage("${targetPlaylist.name} を削除しますか？")
            setPositiveButton("OK") { _, _ ->
                // currentPlaylist削除りフレッシュ用
                var currentPlaylistIndex = mmd2VM.getCurrentPlaylistIndex()
                // When the current playlist itself is deleted, selection falls back to index 0;
                // deleting one placed before it moves the current playlist up by one, so that the
                // same playlist stays current after the removal.
                if (targetPlaylist == currentPlaylist) {
                    currentPlaylistIndex = 0
                } else if (playlists.indexOf(targetPlaylist) < currentPlaylistIndex) {
                    currentPlaylistIndex--
                }
                // 再生中の場合保存してから
                mmd2VM.mmd2Ctrl.end()

                // 削除処理
                val newPlaylists = playlists.toMutableList()
                newPlaylists.remove(targetPlaylist)
                // An empty result gets one new default playlist named プレイリスト01, so the saved list
                // is not empty here.
                if (newPlaylists.size == 0) {
                    newPlaylists.add(Playlist(createDefaultPlaylistName(1), true, false, listOf(), listOf(), 0, 0L, null))
                } else {
                    for (playlist in newPlaylists) playlist.isCurrent = false
                    // Example: in [A,B,C] with C current, deleting A gives index 1, which is C in
                    // [B,C].
                    newPlaylists[currentPlaylistIndex].isCurrent = true
                }
                mmd2VM.savePlaylists(newPlaylists)
                // prepare() sets up playback from the playlist that is now current.
                mmd2VM.mmd2Ctrl.prepare()

                mmd2VM.myToast.show("プレイリストを削除しました")

                onSuccess()
            }
            setNegativeButton("キャンセル") { dialog, _ -> dialog.dismiss() }
        }.create()
        dialog.show()  // これを忘れずに！
    }

    // プレイリストの複製
    fun duplicatePlaylist(specifiedPlaylist: Playlist?, onSuccess: () -> Unit) {
        val (playlists, currentPlaylist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        val targetPlaylist = specifiedPlaylist ?: currentPlaylist

        // The copy is made before the dialog opens so its id can go to validate as taskId.
        val newPlaylist = targetPlaylist.deepCopy()  // 新しいIdで作られる
        mmd2VM.mmd2Ctrl.createSimpleInputDialog(
            title = "プレイリスト複製",
            message = "作成するプレイリスト名を入力してください",
            prefill = newPlaylist.name,
            taskId = newPlaylist.id,
            validate = validate
        ) { newName ->
            // currentPlaylist線画選用
            var currentPlaylistIndex = mmd2VM.getCurrentPlaylistIndex()
            // A copy of the current playlist becomes current itself, because playlists.size is the
            // index it gets once appended. A copy of a specified playlist keeps the old index,
            // which still points at the same playlist, since appending shifts nothing.
            if(specifiedPlaylist == null) currentPlaylistIndex = playlists.size  // 新しく作ったプレイリストが選択されるように

            // 再生中の場合保存してから
            mmd2VM.mmd2Ctrl.end()

            // プレイリストを追加
            val newPlaylists = playlists.toMutableList()
            // newPlaylistsすべてcurrentをfalseに
            for(playlist in newPlaylists) playlist.isCurrent = false
            // The accepted name replaces the copied name before the copy joins the list.
            newPlaylist.name = newName
            newPlaylists.add(newPlaylist)
            newPlaylists[currentPlaylistIndex].isCurrent = true
            mmd2VM.savePlaylists(newPlaylists)

            // 再生リストの復帰
            mmd2VM.mmd2Ctrl.prepare()

            mmd2VM.myToast.show("プレイリストを複製しました")
            onSuccess()
        }
    }

    // プレイリスト名の変更
    fun renamePlaylist(specifiedPlaylist: Playlist?, onSuccess: () -> Unit) {
        val(playlists, currentPlaylist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        val targetPlaylist = specifiedPlaylist ?: currentPlaylist

        mmd2VM.mmd2Ctrl.createSimpleInputDialog(
            title = "プレイリスト名変更",
            message = "新しいプレイリスト名を入力してください",
            prefill = targetPlaylist.name,
            taskId = targetPlaylist.id,
            validate = validate
        ) { newName ->
            targetPlaylist.name = newName
            // The name is changed on the object itself and the same list is saved; this stores the
            // change when targetPlaylist is one of playlists. Neither end() nor prepare() is
            // called, as the current playlist does not change.
            mmd2VM.savePlaylists(playlists)

            mmd2VM.myToast.show("プレイリスト名を変更しました")
            onSuccess()
        }
    }

    // プレイリスト名重複と名前有無かチェックするバリデータ
    private val validate = { editText: EditText, thisId: String ->
        val inputText = editText.text.toString().trim()
        if (inputText.isEmpty()) {
            // Input is trimmed first, so spaces alone count as empty; setting editText.error shows
            // the message on the field, and false rejects the input.
            editText.error = "プレイリスト名は必須です"
            false
        } else if (mmd2VM.mmd2Ctrl.isExistPlaylistName(inputText, thisId)) {
            // thisId is passed to isExistPlaylistName together with the trimmed name.
            editText.error = "プレイリスト名が重複しています"
            false
        } else {
            true
        }
    }


    // 新規プレイリスト追加時のデフォルト名生成
    fun createDefaultPlaylistName(num: Int): String {
        // %02d pads to two digits: 1 gives プレイリスト01, 12 gives プレイリスト12, 123 gives プレイリスト123.
        return "プレイリスト%02d".format(num)
    }

    // 選択項目をプレイリストから削除する
    fun removeFromPlaylist(ordinalNumberList: List<Int>) {
        val(playlists, currentPlaylist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        // もし再生中の曲を削除するなら先にMPを解放
        if(ordinalNumberList.contains(currentPlaylist.getRealCurrentTrackIndex(mmd2VM))) {
            // Playback ends only when the playing track, by its real index, is one of those
            // removed.
            mmd2VM.mmd2Ctrl.end()
        }
        currentPlaylist.removeFiles(mmd2VM, ordinalNumberList)
        // removeFiles edits the playlist object directly, then the list holding it is saved.
        mmd2VM.savePlaylists(playlists)

        mmd2VM.myToast.show("プレイリストから削除しました")
    }


    // プレイリストの切替
    fun changePlaylist(newPlaylistIndex: Int) {
        // newPlaylistIndex is a position in playlists; invalid or unchanged indices return before
        // playback is touched.
        val(playlists, currentPlaylist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        // 範囲外の座標はinvalid
        if(newPlaylistIndex < 0 || newPlaylistIndex >= playlists.size) return
        // 同じだったら何もしない
        if(playlists.indexOf(currentPlaylist) == newPlaylistIndex) return

        // 再生中の場合保存してから(このときにcurrentTrackIndexが更新されるように、オブザーバーの一時ストップをする)
        mmd2VM.audioPlayer.withNotifyListenerDisabled {
            mmd2VM.mmd2Ctrl.end()
        }

        // プレイリストをnewPlaylistIndexを selected(isCurrent) にして保存
        val newPlaylists = playlists.toMutableList()
        for(playlist in newPlaylists) playlist.isCurrent = false
        // Just one playlist is flagged current before saving, and prepare() then loads from it.
        newPlaylists[newPlaylistIndex].isCurrent = true
        mmd2VM.savePlaylists(newPlaylists)

        // 選択プレイリスト+現在位置から次の曲をセット
        mmd2VM.mmd2Ctrl.prepare()
    }

    // プレイリストの削除(複数取れるように)
    fun removePlaylistByOrder(orderList: List<Int>) {
        // Indices in orderList refer to playlists as it was before any removal.
        val(playlists, currentPlaylist) = mmd2VM.getPlaylistsAndCurrentPlaylist()
        var isRefreshCurrentPlaylist = false
        // end() is called at most once, as soon as the current playlist is found among the
        // targets.
        for(index in orderList) {
            if(playlists[index] == currentPlaylist) {
                // もし再生中のプレイリストを削除するなら先にMPを解放
                mmd2VM.mmd2Ctrl.end()
                isRefreshCurrentPlaylist = true
                break
            }
        }
        val newPlaylists = playlists.toMutableList()
        // Removing from the highest index down keeps lower indices valid: for [0,2] on [A,B,C,D],
        // removing 2 then 0 leaves [B,D].
        for(i in orderList.sortedDescending()) {
            // Indices outside the list are skipped.
            if(i in 0 until newPlaylists.size) newPlaylists.removeAt(i)
        }
        if (newPlaylists.size == 0) {
            newPlaylists.add(Playlist(createDefaultPlaylistName(1), true, false, listOf(), listOf(), 0, 0L, null))
        } else {
            // If the current playlist survived, its flag is left as it is; if it was removed, the
            // first remaining playlist becomes current.
            if(isRefreshCurrentPlaylist) {
                for (playlist in newPlaylists) playlist.isCurrent = false
                newPlaylists[0].isCurrent = true
            }
        }
        mmd2VM.savePlaylists(newPlaylists)
    }


    ////////////////////////
    // ディレクトリ同期機能
    ////////////////////////
    // ディレクトリ同期プレイリストの同期実行
    // 成功/失敗を返す
    suspend fun syncDirectory(playlist: Playlist): Boolean {
        // Runs on IO and returns false without touching the playlist when it is not a sync
        // playlist or has no directory.
        return withContext(Dispatchers.IO) {
            if (!playlist.isDirectorySync || playlist.syncDirectory == null) {
                return@withContext false
            }

            // Loading is set only after those checks; the finally block clears it on every later
            // return, including failures.
            mmd2VM.setIsLoading(true)
            try {
                // A null storage manager from createStorageManager makes the !! below throw, and
                // the catch turns that into false.
                val syncDir = playlist.syncDirectory!!

                // ストレージ接続確認をEntityメソッドで実行
                val storageManager = syncDir.createStorageManager(mmd2VM)!!

                // A missing directory is reported through setErrorMessage and false before the
                // playlist is cleared.
                if (!storageManager.isDirectoryExist(syncDir.uri)) {
                    mmd2VM.setErrorMessage("同期ディレクトリ ${syncDir.displayName} は存在しません")
                    return@withContext false  // CoroutinesでトーストはNG
                }

                // 現在の再生位置を覚えておく
                val currentTrackUri = if (playlist.trackInfoList.size > 0)
                    // The playing track is remembered by URI, because indices change when the list
                    // is rebuilt.
                    playlist.trackInfoList[playlist.getRealCurrentTrackIndex(mmd2VM)].uri
                else null

                // プレイリストをクリア
                playlist.clear()

                // ディレクトリから全ファイルを再帰的に取得
                val allFiles = mmd2VM.mmd2CtrlFileBrowser.fetchAllAnyFilesRecursively(listOf(syncDir)) ?: return@withContext false

                // プレイリストにファイルを追加
                playlist.addFiles(mmd2VM, allFiles)
                // Index 0 is the fallback, and the loop below moves it to the first track with the
                // remembered URI; e.g. if that URI is now sixth, setRealCurrentTrackIndex gets 5.
                // If fetchAllAnyFilesRecursively returned null, false was already returned with
                // the playlist left cleared.
                playlist.currentTrackIndex = 0

                // 再生位置を復元
                for (i in 0 until playlist.trackInfoList.size) {
                    if (currentTrackUri == playlist.trackInfoList[i].uri) {
                        playlist.setRealCurrentTrackIndex(mmd2VM, i)
                        break
                    }
                }

                // プレイリストを保存(メインスレッドで)
                Handler(Looper.getMainLooper()).post {
                    // The save is posted to the main thread and not awaited, so true can be
                    // returned before it runs; it saves mmd2VM.getPlaylists() as read at that
                    // moment.
                    mmd2VM.savePlaylists(mmd2VM.getPlaylists())
                }

                return@withContext true
            } catch (e: Exception) {
                // Any exception, including the null storage manager case, becomes an error message
                // and false.
                e.printStackTrace()
                mmd2VM.setErrorMessage("ディレクトリ同期に失敗しました: ${e.message}")
                return@withContext false
            } finally {
                mmd2VM.setIsLoading(false)
            }
        }
    }

}
