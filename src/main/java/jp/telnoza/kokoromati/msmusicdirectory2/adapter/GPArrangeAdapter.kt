/*
 * Binds the rows of the arrange list through ListAdapter and DiffUtil, and adds a selection mode
 * published as LiveData. A long press selects a row and enters selection mode. While the mode is
 * on, taps toggle rows, and clearing the last selected row leaves the mode. Outside the mode, row
 * taps and the action button go to GPArrangeInterface, and touching the drag handle asks
 * OnStartDragListener to start a drag. Selection lives in each item's isSelected flag;
 * getSelectedOrdinalNumberList turns it into the selected items' order values.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.databinding.ItemGpArrangeBinding
import jp.telnoza.kokoromati.msmusicdirectory2.lib.GPArrangeInterface
import jp.telnoza.kokoromati.msmusicdirectory2.lib.OnStartDragListener
import jp.telnoza.kokoromati.msmusicdirectory2.model.GPArrangeItem
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class GPArrangeAdapter(
    private val mmd2VM: MMD2ViewModel,
    private val gpArrange: GPArrangeInterface,
    private val onStartDragListener: OnStartDragListener
) : ListAdapter<GPArrangeItem, GPArrangeAdapter.GPArrangeViewHolder>(GPArrangeDiffCallback()) {

    /**
     * Starts as false, so the !! reads below never see null.
     */
    private val _isSelectionMode = MutableLiveData<Boolean>().apply { setValue(false) }
    val isSelectionMode: LiveData<Boolean> = _isSelectionMode

    fun enterSelectionMode() {
        if (!_isSelectionMode.value!!) _isSelectionMode.value = true
        // A full rebind redraws the row whose isSelected was just set in place, which a diff of
        // the same objects would not notice.
        notifyDataSetChanged()
    }

    fun exitSelectionMode() {
        if (_isSelectionMode.value!!) _isSelectionMode.value = false
        // Submits unselected copies. The full rebind is still needed when the flags were already
        // cleared in place, as from toggleSelect, because then the copies equal the old items and
        // the diff finds nothing to redraw.
        submitList(currentList.map { it.copy(isSelected = false) })
        notifyDataSetChanged()
    }

    class GPArrangeViewHolder(val binding: ItemGpArrangeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GPArrangeViewHolder {
        return GPArrangeViewHolder(ItemGpArrangeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: GPArrangeViewHolder, position: Int) {
        val item = getItem(position)

        // Rows move by drag without being bound again, so listeners read the holder's current
        // position when they fire.
        holder.itemView.setOnClickListener {
            val item = getItem(holder.bindingAdapterPosition)
            // Selection mode turns a tap into a toggle instead of the normal row action.
            if (isSelectionMode.value!!) toggleSelect(holder.bindingAdapterPosition, item)
            else gpArrange.onItemClick(this, item)
        }
        holder.itemView.setOnLongClickListener {
            val item = getItem(holder.bindingAdapterPosition)
            if (!isSelectionMode.value!!) {
                // Set in place before entering the mode, whose full rebind then draws this row as
                // selected.
                item.isSelected = true
                enterSelectionMode()
            } else toggleSelect(holder.bindingAdapterPosition, item)
            true
        }
        holder.binding.actionButton.setOnClickListener {
            // The action button does nothing while selection mode is on.
            if (!isSelectionMode.value!!) gpArrange.onActionButton(this, getItem(holder.bindingAdapterPosition))
        }
        holder.binding.dragHandle.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) onStartDragListener.onStartDrag(holder)
            // Returning false leaves the touch to the view's normal handling after the drag has
            // started.
            false
        }

        holder.binding.name.text = item.name
        holder.binding.desc.text = item.desc
        // An item with an empty description takes no space for it.
        holder.binding.desc.visibility = if (item.desc.isEmpty()) View.GONE else View.VISIBLE
        holder.binding.icon.setImageResource(item.icon)
        holder.binding.rootLayout.setBackgroundColor(
            ContextCompat.getColor(mmd2VM.mainActivity,
                if (item.isSelected) R.color.file_item_bg_selected_1 else R.color.file_item_bg_1)
        )
    }

    /** 選択状態の切り換え */
    private fun toggleSelect(position: Int, item: GPArrangeItem) {
        item.isSelected = !item.isSelected
        // Leaves selection mode once nothing is selected, for example when the only selected row
        // is tapped again. Otherwise only this row is redrawn.
        if (currentList.all { !it.isSelected }) exitSelectionMode()
        else notifyItemChanged(position)
    }

    fun toggleSelectAllItems() {
        // If every row is selected, all are cleared; otherwise all are selected. The copies differ
        // from the old items, so DiffUtil redraws them. The selection mode itself is not changed
        // here.
        val isAllSelected = currentList.all { it.isSelected }
        submitList(currentList.map { it.copy(isSelected = !isAllSelected) })
    }

    /** 選択アイテムの order（並び順）のリスト */
    fun getSelectedOrdinalNumberList(): List<Int> = currentList.filter { it.isSelected }.map { it.order }

    class GPArrangeDiffCallback : DiffUtil.ItemCallback<GPArrangeItem>() {
        override fun areItemsTheSame(oldItem: GPArrangeItem, newItem: GPArrangeItem): Boolean {
            // Rows keep their identity by id across lists, so reordering or copying an item moves
            // it instead of rebuilding it. Contents compare by data-class equality, which includes
            // isSelected.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: GPArrangeItem, newItem: GPArrangeItem): Boolean {
            return oldItem == newItem
        }
    }
}
