/*
 * Drives an arrange screen for the music directories held by the view model. createItems turns
 * each stored ServerDirectory into a GPArrangeItem whose order is its list index, and the adapter
 * shows those items. A drag swaps the same two positions in both the adapter list and the view
 * model's list, so the two keep the same order. Deletes go through the file browser controller,
 * and then the list is rebuilt from the view model. A row's id links it back to its directory, and
 * its order links a selection back to a list position.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.app.AlertDialog
import java.util.Collections
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.GPArrangeAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.model.GPArrangeItem
import jp.telnoza.kokoromati.msmusicdirectory2.model.ServerDirectory
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class GPArrangeServerDirectory(val mmd2VM: MMD2ViewModel): GPArrangeInterface {

    override val title get() = "音楽ディレクトリの並べ替え・整理"
    override val desc get() = "音楽ディレクトリを並べ替え・削除できます"

    override fun onClose() {
        mmd2VM.mainActivity.changeFragment(R.id.action_filebrowser)
    }

    override fun onItemClick(adapter: GPArrangeAdapter, item: GPArrangeItem) { }

    override fun onActionButton(adapter: GPArrangeAdapter, item: GPArrangeItem) {
        // The row's id is looked up again in the view model; if the directory is no longer there,
        // an error message is set and no menu opens.
        val serverDirectory = mmd2VM.getServerDirectoryFromId(item.id)
        if (serverDirectory == null) {
            mmd2VM.setErrorMessage("音楽ディレクトリが見つかりませんでした")
            return
        }
        // Wrapped as a lambda so the controller can call it after the removal to rebuild the rows.
        val refreshRecyclerView = {
            refreshRecyclerView(adapter)
        }

        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("音楽ディレクトリ操作メニュー")
            .setItems(arrayOf("削除")) { _, index ->
                if (index == 0) {
                    mmd2VM.mmd2CtrlFileBrowser.removeServerDirectory(
                        serverDirectory,
                        refreshRecyclerView
                    )
                }
            }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * selectedOrderList holds the order values of the chosen rows, which createItems and
     * refreshRecyclerViewWithoutChangingItems set to list positions.
     */
    override fun onSelectedItemMenuButton(adapter: GPArrangeAdapter, selectedOrderList: List<Int>) {
        data class MenuItem(val title: String, val action: () -> Unit)

        val menuItems = mutableListOf<MenuItem>()
        menuItems.add(MenuItem("削除") {
            mmd2VM.mmd2Ctrl.createSimpleConfirmDialog(
                "音楽ディレクトリ削除",
                "音楽ディレクトリ x ${selectedOrderList.size} を削除しますか？"
            ) {
                // Runs only after the user confirms, then leaves selection mode and rebuilds the
                // rows from the view model so they show what remains.
                mmd2VM.mmd2CtrlFileBrowser.removeServerDirectoryByOrder(selectedOrderList)
                adapter.exitSelectionMode()
                refreshRecyclerView(adapter)
                mmd2VM.myToast.show("音楽ディレクトリ x ${selectedOrderList.size} を削除しました")
            }
         })

        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("選択アイテム操作メニュー")
            .setItems(menuItems.map { it.title }.toTypedArray()) { _, index ->
                menuItems[index].action()
            }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Exchanges two positions rather than shifting the rows between them, so [A, B, C] with 0 and
     * 2 becomes [C, B, A]; the order fields are left as they were.
     */
    override fun moveItem(adapter: GPArrangeAdapter, fromPosition: Int, toPosition: Int) {
        // Works on a copy so the adapter's current list is not changed before the new one is
        // submitted.
        val currentList = adapter.currentList.toMutableList()
        Collections.swap(currentList, fromPosition, toPosition)
        adapter.submitList(currentList)
        mmd2VM.setServerDirectories(Util.swap(mmd2VM.getServerDirectories(), fromPosition, toPosition))
    }

    override fun refreshRecyclerViewWithoutChangingItems(adapter: GPArrangeAdapter) {
        // Renumbers order to each row's present index without reading the view model, so rows
        // whose orders read 2, 1, 0 after swaps become 0, 1, 2.
        var updatedList = adapter.currentList.toMutableList().mapIndexed { index, item ->
            item.copy(order = index)
        }
        adapter.submitList(updatedList)
    }

    override fun refreshRecyclerView(adapter: GPArrangeAdapter) {
        val newList = createItems()
        adapter.submitList(newList)
    }

    fun createItems(): MutableList<GPArrangeItem> {
        val items = mutableListOf<GPArrangeItem>()
        for ((index, serverDirectory) in mmd2VM.getServerDirectories().withIndex()) {
            // The shown name is worked out by the directory itself from the view model, and the
            // description is always empty.
            val title = serverDirectory.deriveDisplayName(mmd2VM)
            items.add(
                GPArrangeItem(
                    id = serverDirectory.id,
                    name = title,
                    desc = "",
                    icon = R.drawable.ic_folder_music,
                    order = index
                )
            )
        }
        return items
    }
}
