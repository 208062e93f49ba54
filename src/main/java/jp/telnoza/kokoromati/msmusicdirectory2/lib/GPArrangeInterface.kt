/*
 * Contract for a screen that arranges GPArrangeItem entries shown through a GPArrangeAdapter. It
 * supplies a title and description, refreshes the list, and handles item clicks, moves, menu
 * actions on selections, per-item buttons and closing.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import jp.telnoza.kokoromati.msmusicdirectory2.adapter.GPArrangeAdapter
import jp.telnoza.kokoromati.msmusicdirectory2.model.GPArrangeItem

interface GPArrangeInterface {
    val title: String
    val desc: String
    fun refreshRecyclerView(adapter: GPArrangeAdapter)
    fun refreshRecyclerViewWithoutChangingItems(adapter: GPArrangeAdapter)
    fun onItemClick(adapter: GPArrangeAdapter, item: GPArrangeItem)
    fun moveItem(adapter: GPArrangeAdapter, fromPosition: Int, toPosition: Int)
    /**
     * selectedOrderList holds integer values for the items that are currently selected.
     */
    fun onSelectedItemMenuButton(adapter: GPArrangeAdapter, selectedOrderList: List<Int>)
    fun onActionButton(adapter: GPArrangeAdapter, item: GPArrangeItem)
    fun onClose()
}
