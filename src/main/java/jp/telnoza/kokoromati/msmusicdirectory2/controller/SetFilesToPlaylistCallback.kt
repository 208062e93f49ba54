/*
 * Once the fetched files arrive, either appends them to the playlist or, when not adding, ends
 * playback and clears the playlist first so the files replace its content. It then passes them to
 * the browser, shows a toast matching the mode and calls onFinished.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.Playlist

private class SetFilesToPlaylistCallback(
    private val isAdd: Boolean,
    private val browser: MMD2ControllerForFileBrowser,
    private val playlist: Playlist,
    private val playlists: List<Playlist>,
    private val isPlay: Boolean,
    private val onFinished: () -> Unit
) : (List<AnyFile>) -> Unit {
    override fun invoke(anyFiles: List<AnyFile>) {
        if (!isAdd) {
            browser.mmd2VM.mmd2Ctrl.end()
            playlist.clear()
        }
        browser.setToPlaylist(playlists, playlist, anyFiles, isPlay)
        browser.mmd2VM.myToast.show(
            if (isAdd) "プレイリストに追加しました"
            else "プレイリストに設定しました"
        )
        onFinished()
    }
}
