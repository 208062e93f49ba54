/*
 * Plays one audio track at a time through a single ExoPlayer, tracks whether it is playing or
 * paused, and sends change notices to registered listeners. _playAudio releases any previous
 * player first, gets a storage manager for the track from mmd2VM, builds and prepares a new
 * player, sets the state flags, seeks, notifies, and only then stores the player and applies the
 * view model's volume. mmd2VM is lateinit, so it must be assigned before playing, skipping,
 * reporting errors or reading metadata. release clears the player, current file, album art and
 * metadata together, and the stop, end and error paths then clear both flags and notify.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.graphics.Bitmap
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import java.text.SimpleDateFormat

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.TrackInfo
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class AudioPlayer {
    lateinit var mmd2VM: MMD2ViewModel
    /**
     * Both flags are false when no track is loaded; _playAudio sets exactly one of them to true.
     */
    private var _isPlaying = false
    private var _isPausing = false
    val isPlaying: Boolean
        get() = _isPlaying
    val isPausing: Boolean
        get() = _isPausing

    private var exoPlayer: ExoPlayer? = null
    /**
     * Nothing in this class sets this, but release clears it; while it is null the getMetadata
     * methods return an empty string.
     */
    var mediaMetadata: MediaMetadata? = null

    var albumArt: Bitmap? = null
        private set
    private var currentFile: AnyFile? = null

    val musicFile: AnyFile?
        get() = currentFile

    fun playAudio(trackInfo: TrackInfo, userListener: Player.Listener? = null): Boolean {
        return _playAudio(trackInfo, true, 0, userListener)
    }

    fun prepareAudio(trackInfo: TrackInfo, currentPos: Long, userListener: Player.Listener? = null): Boolean {
        return _playAudio(trackInfo, false, currentPos, userListener)
    }

    /**
     * Returns false after _PlayError has handled any exception; with isPlay false the track is
     * cued, paused, at currentPos.
     */
    private fun _playAudio(trackInfo: TrackInfo, isPlay: Boolean, currentPos: Long, userListener: Player.Listener? = null): Boolean {
        // Runs before the try block, so the old player is released even when the new track fails
        // to load.
        release()
        try {
            // A missing storage manager becomes an exception, which the catch turns into a play
            // error and a false result.
            val storageManager = trackInfo.createStorageManager(mmd2VM) ?: throw Exception("音楽ディレクトリが削除されています")
            Log.d("MMD2 _playAudio", "trackInfo: $trackInfo")
            currentFile = trackInfo.deriveAnyFile(mmd2VM)
            val musicUri = storageManager.deriveUriForPlay(trackInfo.uri)
            albumArt = storageManager.fetchAlbumArt(AnyFile(musicUri.toString(), trackInfo.serverDirectoryId))
            val newExoPlayer = storageManager.createBuildedExoPlayer()
            val mediaItem = MediaItem.fromUri(musicUri)
            newExoPlayer.setMediaItem(mediaItem)
            newExoPlayer.prepare()
            newExoPlayer.playWhenReady = true
            if (isPlay) {
                _isPlaying = true
                _isPausing = false
            } else {
                _isPlaying = false
                _isPausing = true
                // playWhenReady was just set to true, and pause() clears it again, so the prepared
                // player stays silent.
                newExoPlayer.pause()
            }
            newExoPlayer.seekTo(currentPos)
            // exoPlayer is still null at this point, so a listener that reads position or duration
            // during this notice gets 0.
            notifyListener()
            exoPlayer = newExoPlayer
            // Runs after exoPlayer is assigned, because setVolume does nothing while it is null.
            mmd2VM.applyVolumeToAudioPlayer()

            // 再生終了イベントの処理
            val playbackListener = userListener ?: object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_ENDED) {
                        release()
                        mmd2VM.myToast.show("再生終了")
                        _isPlaying = false
                        _isPausing = false
                        notifyListener()
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    _PlayError(trackInfo, error.message)
                }
            }
            exoPlayer?.addListener(playbackListener)
            return true
        } catch (e: Exception) {
            _PlayError(trackInfo, e.message)
            return false
        }
    }

    /**
     * Marks the track as failed, shows the message and leaves the player released with both flags
     * false.
     */
    fun _PlayError(trackInfo: TrackInfo, message: String?) {
        trackInfo.hasError = true
        mmd2VM.setErrorMessage("再生エラー: ${message}")
        release()
        _isPlaying = false
        _isPausing = false
        notifyListener()
    }

    fun pauseAudio() {
        exoPlayer?.let {
            // playWhenReady, not isPlaying: a track that is still buffering is paused too
            if (it.playWhenReady) {
                it.pause()
                _isPlaying = false
                _isPausing = true
                notifyListener()
            }
        }
    }

    fun resumeAudio() {
        exoPlayer?.let {
            // Also calls play() when the track is buffering with playWhenReady already true.
            if (!it.isPlaying) {
                it.play()
                _isPlaying = true
                _isPausing = false
                notifyListener()
            }
        }
    }

    fun stopAudio() {
        exoPlayer?.let {
            // A paused player is left loaded, because stop only acts while it is actually playing.
            if (it.isPlaying) {
                it.stop()
                release()
                _isPlaying = false
                _isPausing = false
                notifyListener()
            }
        }
    }

    /**
     * Unlike stopAudio, this releases the player whether it is playing, paused or buffering.
     */
    fun endAudio() {
        exoPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            release()
            _isPlaying = false
            _isPausing = false
            notifyListener()
        }
    }

    fun setVolume(volume: Float) {
        exoPlayer?.setVolume(volume)
    }

    /**
     * Does not touch the state flags, so each caller resets them after this.
     */
    fun release() {
        exoPlayer?.release()
        exoPlayer = null
        currentFile = null
        albumArt = null
        mediaMetadata = null
    }

    fun seekTo(pos: Long) {
        exoPlayer?.seekTo(pos)
    }

    fun skip(sec: Long): Boolean {
        // Example: at 10000 ms with a duration of 60000, sec 30 seeks to 40000, but sec -15 gives
        // -5000, which is out of range and returns false.
        val destTime = getCurrentPosition() + sec * 1000
        if (destTime in 0..<getDuration()) {
            seekTo(destTime)
            mmd2VM.myToast.show(if (sec > 0) "${sec}秒進む" else "${-sec}秒戻る")
            return true
        } else {
            return false
        }
    }

    /**
     * A HashSet registers each listener once and calls listeners in no fixed order.
     */
    private val listenerSet = java.util.HashSet<AudioPlayerListenerInterface>()
    fun addListener(l: AudioPlayerListenerInterface) {
        listenerSet.add(l)
    }
    fun removeListener(l: AudioPlayerListenerInterface) {
        listenerSet.remove(l)
    }
    private var isNotifyListenerEnabled = true
    fun notifyListener(value: String? = null) {
        if (! isNotifyListenerEnabled) return
        for (e in listenerSet) {
            e.onChange(value)
        }
    }

    fun getCurrentPosition(): Long {
        exoPlayer?.let {
            return it.currentPosition
        }
        return 0
    }

    fun getDuration(): Long {
        exoPlayer?.let {
            return it.duration
        }
        return 0
    }

    fun getTimeAndDuration(): CharSequence {
        val timeZone = java.util.TimeZone.getTimeZone("UTC")
        val format = SimpleDateFormat("HH:mm:ss")
        // Formatting in UTC shows elapsed time in every zone. Example: 3725000 ms prints
        // 01:02:05. Lengths of 24 hours or more wrap around.
        format.timeZone = timeZone
        return format.format(getCurrentPosition()) + " / " + format.format(getDuration())
    }

    fun getNameMusicFile(): String {
        currentFile?.let {
            return it.displayName
        }
        return ""
    }

    fun getMetadataTitle(): String {
        mediaMetadata?.let {
            return _getMetadata(it.title)
        }
        return ""
    }

    fun getMetadataAlbum(): String {
        mediaMetadata?.let {
            return _getMetadata(it.albumTitle)
        }
        return ""
    }

    fun getMetadataArtist(): String {
        mediaMetadata?.let {
            return _getMetadata(it.albumArtist)
        }
        return ""
    }

    /**
     * Falls back to the not_found string when cs is null or Util.fixString returns null.
     */
    private fun _getMetadata(cs: CharSequence?): String {
        var ret = mmd2VM.mainActivity.getString(R.string.not_found)
        if (cs != null) {
            Util.fixString(cs.toString())?.let {
                ret = it
            }
        }
        return ret
    }

    /**
     * The earlier setting is restored in finally, so nesting and exceptions are handled; notices
     * sent during the block are dropped, not queued.
     */
    fun <T> withNotifyListenerDisabled(block: () -> T): T {
        val prev = isNotifyListenerEnabled
        isNotifyListenerEnabled = false
        try {
            return block()
        } finally {
            isNotifyListenerEnabled = prev
        }
    }
}
