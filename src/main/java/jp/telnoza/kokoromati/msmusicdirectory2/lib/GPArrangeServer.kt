/*
 * Shows the servers stored in MMD2ViewModel on a generic arrange screen by implementing
 * GPArrangeInterface. createItems turns mmd2VM.getServers() into rows whose order equals their
 * list index, and refreshRecyclerView submits those rows to the adapter. moveItem swaps rows in
 * the adapter and the stored server list at the same positions, so the two stay aligned by index.
 * The per-row and multi-selection menus send deletion and editing to mmd2CtrlFileBrowser and then
 * rebuild the rows from the updated servers. Closing returns to the file browser fragment.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.app.AlertDialog

import java.util.Collections

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.adapter.GPArrangeAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.model.GPArrangeItem
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class GPArrangeServer constructor(
    val mmd2VM: MMD2ViewModel
) : GPArrangeInterface {
    override fun onItemClick(adapter: GPArrangeAdapter, item: GPArrangeItem) {
        // ignore
    }

    override val title: String get() {
        return "サーバーの並べ替え・整理"
    }

    override val desc: String get() {
        return "サーバーを並べ替え・編集・削除できます"
    }

    override fun onClose() {
        mmd2VM.mainActivity.changeFragment(R.id.action_filebrowser)
    }

    override fun onActionButton(adapter: GPArrangeAdapter, item: GPArrangeItem) {
        val id = item.id
        val server = mmd2VM.getServerFromId(id)
        // getServerFromId can return null when the row's id no longer matches a stored server, and
        // then only an error is shown.
        if (server == null) {
            mmd2VM.setErrorMessage("サーバーが見つかりませんでした")
            return
        }

        // A local function lets the delete and edit calls take a function reference that already
        // captures this adapter.
        fun refresh() {
            refreshRecyclerView(adapter)
        }
        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("サーバー操作メニュー")
            .setItems(arrayOf("削除", "編集")) { _, which ->
                when (which) {
                    // which is the index into the item array, so 0 means delete and 1 means edit,
                    // and any other value does nothing.
                    0 -> mmd2VM.mmd2CtrlFileBrowser.removeServer(server, ::refresh)
                    1 -> mmd2VM.mmd2CtrlFileBrowser.editServer(server, ::refresh)
                }
            }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onSelectedItemMenuButton(adapter: GPArrangeAdapter, selectedOrderList: List<Int>) {
        // Pairing each label with its action lets the index the dialog reports select the action
        // directly.
        data class MenuItem(val title: String, val action: () -> Unit)

        val menuItemList = mutableListOf<MenuItem>()

        menuItemList.add(
            MenuItem("削除") {
                mmd2VM.mmd2Ctrl.createSimpleConfirmDialog("サーバー削除", "サーバー x ${selectedOrderList.size} を削除しますか？") {
                    // This runs only after confirmation, and the order values in selectedOrderList
                    // equal indices into getServers() because createItems assigns them that way.
                    mmd2VM.mmd2CtrlFileBrowser.removeServerByOrder(selectedOrderList)
                    adapter.exitSelectionMode()
                    // Rows are rebuilt from the stored servers after removal, so the remaining
                    // rows get fresh order values 0 to n-1.
                    refreshRecyclerView(adapter)
                    mmd2VM.myToast.show("サーバー x ${selectedOrderList.size} を削除しました")
                }
            }
        )

        val builder = AlertDialog.Builder(mmd2VM.mainActivity)
        builder.setTitle("選択アイテム操作メニュー")
            .setItems(menuItemList.map { it.title }.toTypedArray()) { _, which ->
                menuItemList[which].action()
            }
        val dialog = builder.create()
        dialog.show()
    }

    override fun refreshRecyclerViewWithoutChangingItems(adapter: GPArrangeAdapter) {
        // Renumbers order to each row's current position after drags, e.g. rows with orders 2,0,1
        // become 0,1,2, without rebuilding items from mmd2VM.getServers().
        val list = adapter.currentList.toMutableList()
        list.forEachIndexed { index, item ->
            val newItem = item.copy(
                order = index
            )
            list[index] = newItem
        }
        adapter.submitList(list)
    }

    override fun moveItem(adapter: GPArrangeAdapter, fromPosition: Int, toPosition: Int) {
        val newList = adapter.currentList.toMutableList()
        // Collections.swap exchanges only two rows, so moving row 0 to row 2 leaves row 1 where it
        // was, and an out-of-range position throws IndexOutOfBoundsException.
        Collections.swap(newList, fromPosition, toPosition)
        adapter.submitList(newList)
        // Row positions equal indices into mmd2VM.getServers(), since createItems assigns
        // order = index, so the same from/to swap keeps the stored server order matching the rows.
        val newServerList = Util.swap(mmd2VM.getServers(), fromPosition, toPosition)
        // The moved rows keep their old order values until refreshRecyclerViewWithoutChangingItems
        // or refreshRecyclerView renumbers them.
        mmd2VM.setServers(newServerList)
    }

    override fun refreshRecyclerView(adapter: GPArrangeAdapter) {
        adapter.submitList(createItems())
    }

    /**
     * Every row gets an empty desc and the same server icon.
     */
    fun createItems(): List<GPArrangeItem> {
        val itemList = mutableListOf<GPArrangeItem>()
        mmd2VM.getServers().forEachIndexed { index, server ->
            itemList.add(
                GPArrangeItem(
                    id = server.id,
                    name = server.name,
                    desc = "",
                    icon = R.drawable.ic_server,
                    order = index
                )
            )
        }
        return itemList
    }
}
