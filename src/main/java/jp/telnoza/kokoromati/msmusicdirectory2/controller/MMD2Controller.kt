/*
 * Routes playback, saving, default data, dialogs and file selection through one view model, using
 * its audioPlayer and current playlist for all audio work. The play, playSpecify and prepare calls
 * all pass through _play, which attaches a Player.Listener that moves to the next track on end,
 * flags errors and pushes metadata and seek bar updates. Track stepping with next, prev and the
 * auto-advance in the listener runs inside the view model's coroutine scope. Saving first copies
 * the player's position into the current playlist. The seek bar refreshes itself every second on
 * the main thread through a single replaceable Runnable.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.FileAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist
import jp.telnoza.kokoromati.msmusicdirectory2.model.Server
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import kotlinx.coroutines.launch

/**
 * Apart from the seek bar timer, this class keeps no playback state of its own; everything it
 * reads and changes lives in mmd2VM.
 */
class MMD2Controller(
    private val mmd2VM: MMD2ViewModel,
) {
    /**
     * Bound to the main looper so the posted seek bar refreshes run on the UI thread, where the
     * fragment's views can be touched.
     */
    private val handler = Handler(Looper.getMainLooper()) // Handlerをクラスメンバーとして保持
    /**
     * Only one pending refresh is tracked; updateSeekBar removes it before posting the next, so
     * repeated calls do not stack timers.
     */
    private var runnable: Runnable? = null // Runnableをクラスメンバーとして保持


    //region 再生系処理

    /** 再生・途中再開 */
    fun play() {
        // The order matters: a paused player resumes from its position instead of reloading the
        // track through _play, and a playing player ignores the call.
        if (isPausing()) {
            // 再開
            mmd2VM.audioPlayer.resumeAudio()
            mmd2VM.myToast.show("再生再開")
            return
        }
        if (isPlaying()) {
            return
        }
        _play()
    }

    /** 指定トラックを再生 */
    fun playSpecify(trackIndex: Int) {
        // _play runs only when setTrackIndex accepts the index; otherwise nothing happens.
        if (mmd2VM.getCurrentPlaylist().setTrackIndex(mmd2VM, trackIndex)) {
            _play()
        }
    }

    /** ステップ1：曲は選択されているがプレイヤーは準備してなくて再生ボタン押されてない状態 */
    fun prepare(): Boolean {
        // If a track is already loaded, whether paused or playing, the method reports success
        // without touching the player.
        if (isPausing()) return true
        if (isPlaying()) return true
        // 再生準備
        val res = _play(true)
        // プレイヤーリストが空のときは手動で通知
        if (mmd2VM.getCurrentPlaylist().trackInfoList.isEmpty()) {
            // With an empty track list, _play returns false before reaching the player, so no
            // listener fires; this call makes the screen refresh anyway.
            mmd2VM.audioPlayer.notifyListener()
        }
        return res
    }

    /** 本当の再生 */
    private fun _play(isPrepare: Boolean = false): Boolean {
        // The playlist is captured once, and the listener's closures keep using this instance.
        val playlist = mmd2VM.getCurrentPlaylist()
        if (!playlist.isReady()) {
            return false
        }
        val trackInfo = playlist.getCurrentTrackInfo(mmd2VM)
        // Clearing the flag gives a track that failed before another try; onPlayerError sets it
        // again if the track fails.
        trackInfo.hasError = false

        // Each call builds a new listener that closes over this playlist and trackInfo, so its
        // callbacks act on the track started here.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_READY -> {
                        // Reaching STATE_READY starts the one-second seek bar loop.
                        updateSeekBar()
                    }
                    Player.STATE_ENDED -> {
                        // 再生終了
                        mmd2VM.viewModelScope.launch {
                            // nextAuto decides whether to advance. On true, _play recurses with
                            // the new current track and builds another listener. On false, audio
                            // ends, the index returns to 0 and the screen is notified.
                            if (playlist.nextAuto(mmd2VM)) {
                                // 次の曲を再生
                                _play()
                            } else {
                                // トラックリスト終了
                                mmd2VM.audioPlayer.endAudio()
                                playlist.setCurrentTrackIndexToZero()
                                mmd2VM.myToast.show("再生終了") // TODO repeat offのときに表示
                                mmd2VM.audioPlayer.notifyListener() // 画面更新のため手動で通知
                            }
                        }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // An error marks the track and ends audio; it does not advance to the next track.
                trackInfo.hasError = true
                mmd2VM.audioPlayer.endAudio()
                mmd2VM.setErrorMessage("再生エラー：${error}")
                mmd2VM.audioPlayer.notifyListener() // 画面更新のため手動で通知

            }

            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
                super.onMediaMetadataChanged(mediaMetadata)
                // The metadata is stored before the "player" notification so listeners can read it
                // from audioPlayer.
                mmd2VM.audioPlayer.mediaMetadata = mediaMetadata
                // 画面に通知
                mmd2VM.audioPlayer.notifyListener(value = "player")
            }
        }

        if (isPrepare) {
            // Only prepare mode passes the saved playback position, so a restored session starts
            // where it was saved; playAudio receives no position.
            return mmd2VM.audioPlayer.prepareAudio(trackInfo, playlist.currentPlaybackPosition, listener)
        } else {
            return mmd2VM.audioPlayer.playAudio(trackInfo, listener)
        }
    }

    fun pause() {
        // When the player is already paused, this returns with no toast.
        if (isPausing()) return
        mmd2VM.audioPlayer.pauseAudio()
        mmd2VM.myToast.show("再生一時停止")
    }

    fun togglePlayPause() {
        // When the player is neither playing nor paused, this does nothing.
        if (isPausing()) {
            play()
        } else if(isPlaying()) {
            pause()
        }
    }

    fun stop() {
        // Unlike end, this does not save the playback position into the playlist.
        mmd2VM.audioPlayer.stopAudio()
        mmd2VM.myToast.show("再生停止") // TODO 必要か
    }
    /**
     * The position is saved into the current playlist before endAudio, so a later prepare can
     * resume from it.
     */
    fun end() {
        if (mmd2VM.audioPlayer.isPlaying) {
            mmd2VM.myToast.show("再生終了") // TODO 必要か
        }
        // 現在の再生位置保存
        mmd2VM.getCurrentPlaylist().currentPlaybackPosition = mmd2VM.audioPlayer.getCurrentPosition()
        mmd2VM.audioPlayer.endAudio()
    }

    fun next() {
        val playlist = mmd2VM.getCurrentPlaylist()
        // The boolean from playlist.next chooses between playing the new track and showing the
        // no-next-track toast.
        mmd2VM.viewModelScope.launch {
            if (playlist.next(mmd2VM)) {
                _play()
                mmd2VM.myToast.show("次の曲へ") // TODO 次の曲名出せるようにしたい
            } else {
                mmd2VM.myToast.show("次の曲がありません")
            }
        }
    }
    fun prev() {
        val playlist = mmd2VM.getCurrentPlaylist()
        // This mirrors next, using playlist.prev.
        mmd2VM.viewModelScope.launch {
            if (playlist.prev(mmd2VM)) {
                _play()
                mmd2VM.myToast.show("前の曲へ") // TODO 前の曲名出せるようにしたい
            } else {
                mmd2VM.myToast.show("前の曲がありません")
            }
        }
    }


    fun isPlaying(): Boolean {
        return mmd2VM.audioPlayer.isPlaying
    }

    fun isPausing(): Boolean {
        return mmd2VM.audioPlayer.isPausing
    }

    //endregion 再生系処理


    //region その他処理

    /** playlistsの保存 */
    fun savePlaylists() {
        _savePlaylists(false)
    }
    fun savePlaylistsSync() {
        _savePlaylists(true)
    }
    /**
     * Only the playlist flagged isCurrent gets the live position; the others keep their stored
     * values. isNow picks savePlaylistsSync over savePlaylists.
     */
    private fun _savePlaylists(isNow: Boolean) {
        val newPlaylists = mmd2VM.getPlaylists()
        for (playlist in newPlaylists) {
            if (playlist.isCurrent) {
                playlist.currentPlaybackPosition = mmd2VM.audioPlayer.getCurrentPosition()
            }
        }
        if (isNow) {
            mmd2VM.savePlaylistsSync(newPlaylists)
        } else {
            mmd2VM.savePlaylists(newPlaylists)
        }
    }

    /** デフォルト値設定 */
    fun initData() {
        // The default playlist is named by createDefaultPlaylistName(1), has no tracks and no
        // shuffle order, and starts at index 0 and position 0; the last positional argument is
        // passed as null.
        val initPlaylist = Playlist(
            name = mmd2VM.mmd2CtrlPlaylist.createDefaultPlaylistName(1),
            isCurrent = true,
            isDirectorySync = false,
            trackInfoList = emptyList(),
            shuffleList = emptyList(),
            currentTrackIndex = 0,
            currentPlaybackPosition = 0L,
            null,
        )
        // The single default server is of type "local_storage", with an empty host, protocol and
        // credentials and port 0.
        val initServer = Server(
            name = mmd2VM.mainActivity.getString(R.string.local_storage_server_name),
            type = "local_storage",
            host = "",
            port = 0,
            protocol = "",
            username = "",
            password = "",
        )
        // 各データ保存
        mmd2VM.savePlaylists(mutableListOf(initPlaylist))
        mmd2VM.saveServers(mutableListOf(initServer))
        mmd2VM.saveServerDirectories(emptyList())
        // シャッフル、リピート
        mmd2VM.savePlayerShuffle(MMD2ViewModel.PlayerShuffle.OFF)
        // Shuffle and repeat both start OFF; the player is unmuted at full volume 1f.
        mmd2VM.savePlayerRepeat(MMD2ViewModel.PlayerRepeat.OFF)
        mmd2VM.savePlayerMuted(false)
        mmd2VM.savePlayerVolume(1f)
        // カレントフォルダ
        mmd2VM.setCurrentDirectory(null)
        // The current directory is set to null before the cache map is cleared.
        mmd2VM.clearChacheMap()
    }

    /** データリセット */
    fun resetData() {
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("確認")
        builder.setMessage("リセットすると初期状態に戻ります。リセットを実行しますか？")
        // OK ends audio before wiping data, writes the defaults again through initData, then opens
        // the file browser.
        builder.setPositiveButton("OK") { dialog, which ->
            mmd2VM.audioPlayer.endAudio()
            mmd2VM.resetAllData()
            initData()
            mmd2VM.mainActivity.changeFragmentOrRefresh(R.id.action_filebrowser)
            mmd2VM.myToast.show("リセットしました")
        }
        builder.setNegativeButton("キャンセル") { dialog, which ->
            // ダイアログを閉じる処理
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    //endregion その他処理


    //region PlayerFragment処理

    fun updateSeekBar() {
        // With no player fragment, this returns without posting a new Runnable, so the refresh
        // loop stops.
        val playerFragment = mmd2VM.mainActivity.playerFragment ?: return
        val currentPosition = mmd2VM.audioPlayer.getCurrentPosition() // ミリ秒
        val duration = mmd2VM.audioPlayer.getDuration() // ミリ秒

        // durationが0のときは0除算を避ける
        val progress = if (duration == 0L) {
            // A duration of 0 gives progress 0. Otherwise, for 45000 ms played of 180000 ms,
            // 45000*100/180000 = 25; multiplying before dividing keeps whole percent values in
            // Long arithmetic.
            0
        } else {
            (currentPosition * 100 / duration).toInt() // パーセンテージ
        }

        playerFragment.binding.seekbarPlayer.progress = progress
        // 時間を更新
        playerFragment.binding.textPlayerDuration.text = mmd2VM.audioPlayer.getTimeAndDuration()

        // The old callback is removed before the new one is posted, so at most one refresh is
        // pending.
        runnable?.let { handler.removeCallbacks(it) }
        runnable = Runnable {
            updateSeekBar()
        }
        handler.postDelayed(runnable!!, 1000) // 1秒ごとに更新する
    }

    //endregion PlayerFragment


    //region ダイアログ

    // 確認ダイアログ
    fun createSimpleConfirmDialog(
        title: String,
        desc: String,
        callback: () -> Unit,
    ) {
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle(title)
        builder.setMessage(desc)
        // The callback runs only on OK; Cancel just dismisses the dialog.
        builder.setPositiveButton("OK") { _, _ ->
            callback()
        }
        builder.setNegativeButton("キャンセル") { dialog, which ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    // 入力ダイアログ
    fun createSimpleInputDialog(
        title: String,
        message: String,
        prefill: String,
        taskId: String,
        validate: (text: EditText, id: String) -> Boolean,
        callback: (newValue: String) -> Unit,
    ) {
        val layout = LinearLayout(mmd2VM.mainActivity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(32, 32, 32, 32)

        val textView = TextView(mmd2VM.mainActivity)
        textView.text = message
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val editText = EditText(mmd2VM.mainActivity)
        editText.setText(prefill)
        editText.inputType = InputType.TYPE_CLASS_TEXT

        layout.addView(textView)
        layout.addView(editText)

        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
            .setTitle(title)
            .setView(layout)
            .setNegativeButton("キャンセル") { dialog, _ ->
                dialog.cancel()
            }

        val dialog = builder.create()
        // The positive button's click handler is replaced once the dialog is shown, so the dialog
        // stays open when validate returns false; on success the callback receives the trimmed
        // text.
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                // バリデーションチェック
                if (validate(editText, taskId)) {
                    callback(editText.text.toString().trim())
                    dialog.dismiss()
                }
            }
        }
        // The empty handler only creates the OK button; it has to exist before show so getButton
        // in the show listener finds it.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { _, _ ->
            // ボタンクリックイベントを手動で処理するためここは空にする
        }
        dialog.show()
    }

    /** プレイリスト名が存在するかチェック */
    fun isExistPlaylistName(name: String, thisId: String): Boolean {
        for (playlist in mmd2VM.getPlaylists()) {
            // Skipping the item's own id lets a rename keep the same name without counting as a
            // duplicate.
            if (playlist.id != thisId && playlist.name == name) {
                return true
            }
        }
        return false
    }
    /** サーバー名が存在するかチェック */
    fun isExistServerName(name: String, thisId: String): Boolean {
        for (server in mmd2VM.getServers()) {
            // Same rule as for playlists: the server with thisId is ignored.
            if (server.id != thisId && server.name == name) {
                return true
            }
        }
        return false
    }


    //endregion ダイアログ


    //region 他クラス利用したデータ変換


    /**
     * 選択対象のファイルを選択状態にしたリストと、選択対象の位置を返す関数
     *
     * @return Pair<fileList, targetIdx>
     */
    fun selectFileItem(
        fileAdapter: FileAdapter,
        list: List<FileItem>,
        selectList: MutableList<AnyFile>,
    ): Pair<List<FileItem>, Int> {
        // An empty selection returns the list unchanged with index -1 and does not touch the
        // adapter.
        if (selectList.isEmpty()) return Pair(list, -1)

        // Items are matched by deriveId, so an item counts as selected when its derived id is in
        // the set.
        val targetIdSet = selectList.map { it.deriveId()}.toSet()
        var hasSelected = false
        // 選択状態を反映したリストを作成
        val fileList = list.map { item ->
            val isSelected = item.anyFile.deriveId() in targetIdSet
            if (isSelected) {
                hasSelected = true
            }
            item.copy(isSelected = isSelected)
        }
        // Selection mode is entered only when at least one item matched.
        if (hasSelected) {
            fileAdapter.enterSelectionMode()
        }
        // 選択対象の位置を取得
        val targetId = selectList[0].deriveId()
        // The index is that of the last item whose id equals the first selected entry's id, or -1
        // when none matches.
        val targetIdx = fileList.indexOfLast { it.anyFile.deriveId() == targetId }
        // The caller's list is cleared so the same selection is applied only once.
        selectList.clear()
        return Pair(fileList, targetIdx)
    }

    //endregion 他クラス利用したデータ変換

}
