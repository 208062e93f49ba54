/*
 * Supplies the playlist behaviour for a generic arrange screen: it turns the view model's
 * playlists into GPArrangeItem rows, opens dialogs for single-row and selected-row actions, and
 * mirrors drag moves into the view model. Each row's order is its playlist's index in
 * mmd2VM.getPlaylists(), so row positions and playlist indices must stay aligned. Actions that
 * change playlists end by rebuilding the rows through refreshRecyclerView.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.app.AlertDialog
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.GPArrangeAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.model.GPArrangeItem
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel
import java.util.Collections

class GPArrangePlaylist(private val mmd2VM: MMD2ViewModel) : GPArrangeInterface {
    override val title: String get() = "プレイリストの並べ替え・整理"
    override val desc: String get() = "プレイリストを並べ替え・リネーム・削除できます"


    override fun onClose() {
        // Closing the arrange screen navigates back to the playlist fragment.
        mmd2VM.mainActivity.changeFragment(R.id.action_playlist)
    }
    override fun onActionButton(adapter: GPArrangeAdapter, item: GPArrangeItem) {
        // playlist Menu
        val playlist = mmd2VM.getPlaylistById(item.id) ?: run {
            mmd2VM.setErrorMessage("プレイリストが見つかりませんでした")
            return
        }
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        // Passed to each controller call so the rows are rebuilt from the updated playlists once
        // an action succeeds.
        val onSuccess = { refreshRecyclerView(adapter) }
        builder.setTitle("プレイリスト操作メニュー").setItems(
            arrayOf("削除", "複製", "リネーム")
        ) { _, i ->
            when (i) {
                0 -> mmd2VM.mmd2CtrlPlaylist.removePlaylist(playlist, onSuccess)
                1 -> mmd2VM.mmd2CtrlPlaylist.duplicatePlaylist(playlist, onSuccess)
                2 -> mmd2VM.mmd2CtrlPlaylist.renamePlaylist(playlist, onSuccess)
            }
        }

        val dialog = builder.create()
        dialog.show()
    }
    override fun onSelectedItemMenuButton(adapter: GPArrangeAdapter, selectedOrderList: List<Int>) {
        // Pairs each label with its action so the dialog's clicked index selects the action
        // straight from menuList.
        data class MenuItem(val title: String, val action: () -> Unit)

        val menuList = mutableListOf<MenuItem>()

        menuList.add(MenuItem("削除") {
            /**
             * Deletion runs only after confirmation; with three selected orders the message reads
             * x 3.
             */
            mmd2VM.mmd2Ctrl.createSimpleConfirmDialog("プレイリスト削除", "プレイリスト x ${selectedOrderList.size} を削除しますか？") {
                mmd2VM.mmd2CtrlPlaylist.removePlaylistByOrder(selectedOrderList)
                adapter.exitSelectionMode()
                refreshRecyclerView(adapter)
                mmd2VM.myToast.show("プレイリスト x ${selectedOrderList.size} を削除しました")
            }
        })

        // Create AlertDialog
        val ss = menuList.map { it.title }.toTypedArray()
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("選択アイテム操作メニュー").setItems(
            ss
        ) { _, i ->
            menuList[i].action()
        }

        val dialog = builder.create()
        dialog.show()
    }
    // For RecyclerView
    override fun onItemClick(adapter: GPArrangeAdapter, item: GPArrangeItem) { }
    override fun moveItem(adapter: GPArrangeAdapter, fromPosition: Int, toPosition: Int) {
        val list = adapter.currentList.toMutableList()
        // This swaps rather than shifts: a move from 1 to 3 exchanges those two rows and leaves
        // row 2 in place. The view model's playlists receive the same from and to indices.
        Collections.swap(list, fromPosition, toPosition)
        adapter.submitList(list)

        val newPlaylists = Util.swap(mmd2VM.getPlaylists(), fromPosition, toPosition)
        mmd2VM.setPlaylists(newPlaylists)
    }
    override fun refreshRecyclerViewWithoutChangingItems(adapter: GPArrangeAdapter) {
        val list = adapter.currentList.toMutableList()
        // Only order is rewritten to the current position, so after a 0↔2 swap the row now at
        // index 0 gets order 0.
        list.forEachIndexed { i, item ->
            list[i] = item.copy(order = i)
        }
        adapter.submitList(list)
    }
    override fun refreshRecyclerView(adapter: GPArrangeAdapter) {
        adapter.submitList(createItems())
    }


    // create Items
    fun createItems(): List<GPArrangeItem> {
        return mutableListOf<GPArrangeItem>().apply {
            val playlists = mmd2VM.getPlaylists()
            for (i in playlists.indices) {
                val playlist = playlists[i]
                // The position is the playlist's index in mmd2VM.getPlaylists(), which is what the
                // drag and selection handlers treat as its order.
                add(GPArrangeItem(playlist.id, playlist.name, "", R.drawable.ic_playlist, i))
            }
        }
    }
}
