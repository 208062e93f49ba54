package jp.telnoza.kokoromati.msmusicdirectory2.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import jp.telnoza.kokoromati.msmusicdirectory2.lib.AudioPlayer

/**
 * Holds the one AudioPlayer of the app; MainActivity binds to it and reads it through the binder.
 */
class MusicService : Service() {
    val audioPlayer = AudioPlayer()

    /**
     * The binder returns this service itself, so a client in the same process reaches audioPlayer
     * directly.
     */
    inner class MusicBinder : Binder() {
        val service: MusicService get() = this@MusicService
    }

    private val binder = MusicBinder()

    override fun onBind(intent: Intent): IBinder = binder
}
