/*
 * Cycles the player's shuffle and repeat modes stored in the view model. Each toggle reads the
 * current mode, saves the next one in a three-step cycle, shows a toast naming the new mode and
 * notifies the audio player's listeners under the key "player".
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel.PlayerRepeat
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel.PlayerShuffle

class MMD2ControllerForPlayer(private val mmd2VM: MMD2ViewModel)
{
    /**
     * Order is OFF → ON → RANDOM → OFF. Only the first two steps reset the playlist's current
     * track index; RANDOM → OFF leaves the index as it is.
     */
    fun toggleShuffle(){
        val playlist = mmd2VM.getCurrentPlaylist()
        val playerShuffle = mmd2VM.playerShuffle.value

        val playerShuffleStr = when(playerShuffle){
            PlayerShuffle.OFF -> {
                mmd2VM.savePlayerShuffle(PlayerShuffle.ON)
                playlist.resetCurrentTrackIndexShuffleOffToOn()
                "シャッフルON"
            }
            PlayerShuffle.ON -> {
                mmd2VM.savePlayerShuffle(PlayerShuffle.RANDOM)
                playlist.resetCurrentTrackIndexShuffleOnToOff()
                "ランダムON"
            }
            PlayerShuffle.RANDOM -> {
                mmd2VM.savePlayerShuffle(PlayerShuffle.OFF)
                "シャッフルOFF"
            }
            // A null mode saves nothing but still shows a toast and notifies listeners.
            null -> "Unknown"
        }

        mmd2VM.myToast.show(playerShuffleStr)
        mmd2VM.audioPlayer.notifyListener("player")
    }

    /**
     * Order is OFF → ON → REPEAT_1 → OFF. A null mode saves nothing and shows "Unknown".
     */
    fun toggleRepeat()
    {
        val playerRepeat = mmd2VM.playerRepeat.value
        val playerRepeatStr = when(playerRepeat){
            PlayerRepeat.OFF -> {
                mmd2VM.savePlayerRepeat(PlayerRepeat.ON)
                "リピートON"
            }
            PlayerRepeat.ON -> {
                mmd2VM.savePlayerRepeat(PlayerRepeat.REPEAT_1)
                "１曲リピートON"
            }
            PlayerRepeat.REPEAT_1 -> {
                mmd2VM.savePlayerRepeat(PlayerRepeat.OFF)
                "リピートOFF"
            }
            null -> "Unknown"
        }

        mmd2VM.myToast.show(playerRepeatStr)
        mmd2VM.audioPlayer.notifyListener("player")
    }
}
