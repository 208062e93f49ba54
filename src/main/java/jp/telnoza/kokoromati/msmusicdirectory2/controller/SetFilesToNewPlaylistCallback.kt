/*
 * Once the fetched files arrive, ends playback and builds a new playlist named by the user input.
 * Every existing playlist is marked not current and the new one is appended. The browser gets the
 * extended list and the files, then a toast is shown and onFinished runs.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist

internal class SetFilesToNewPlaylistCallback(
    private val browser: MMD2ControllerForFileBrowser,
    private val userInput: String,
    private val isSync: Boolean,
    private val files: List<AnyFile>,
    private val isPlay: Boolean,
    private val onFinished: () -> Unit
) : (List<AnyFile>) -> Unit {
    override fun invoke(anyFiles: List<AnyFile>) {
        browser.mmd2VM.mmd2Ctrl.end()
        val newPlaylists = browser.mmd2VM.getPlaylists()
        val tmpPlaylist = Playlist(
            userInput,
            true,
            isSync,
            emptyList(),
            emptyList(),
            0,
            0L,
            null
        )
        // When syncing, the first selected file becomes the sync directory, so files must not be
        // empty here.
        if (isSync) tmpPlaylist.syncDirectory = files[0]
        // Only the list is copied: the Playlist objects are shared, so the isCurrent changes also
        // reach the playlists held by the view model.
        val p = newPlaylists.toMutableList()
        p.forEach { it.isCurrent = false }
        p += tmpPlaylist
        browser.setToPlaylist(p, tmpPlaylist, anyFiles, isPlay)
        browser.mmd2VM.myToast.show("プレイリストを作成・設定しました")
        onFinished()
    }
}
