/*
 * Binds FileItem rows to a RecyclerView and tracks a selection mode in LiveData. A long press on a
 * row enters selection mode and selects that row. While in the mode, taps toggle selection, the
 * action button does nothing, and clearing the last selection leaves the mode. Bulk check and
 * uncheck replace the list with copies through submitList, while single toggles change the item in
 * place and redraw only its row. Selected and full item lists are returned sorted by
 * ordinalNumber, not by adapter position.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.adapter

import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants.DURATION_CANNOT_GET
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants.DURATION_NOT_ACQUIRED
import jp.telnoza.kokoromati.msmusicdirectory2.AppConstants.DURATION_NOT_ACQUIRED_VAL
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.lib.OnStartDragListener
import jp.telnoza.kokoromati.msmusicdirectory2.lib.Util
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Passing a null dragStartListener hides every drag handle, so rows cannot start a reorder drag.
 */
class FileAdapter(
    private val mmd2VM: MMD2ViewModel,
    private val recyclerView: RecyclerView,
    private val dragStartListener: OnStartDragListener?,
    private val onItemClick: (FileItem) -> Unit,
    private val onActionButton: (FileItem) -> Unit
) : ListAdapter<FileItem, FileAdapter.FileViewHolder>(FileDiffCallback()) {

    /**
     * Starts as false, so the !! reads of this value throughout the adapter never meet null.
     */
    private val _isSelectionMode = MutableLiveData<Boolean>().apply { setValue(false) }
    val isSelectionMode: LiveData<Boolean> = _isSelectionMode

    /**
     * Notifies the whole list even when the mode was already on, so every row rebinds its action
     * button tint and click behaviour.
     */
    fun enterSelectionMode() {
        if (!_isSelectionMode.value!!) _isSelectionMode.value = true
        notifyDataSetChanged()
        Log.d("MMD2", "選択モードON")
    }

    fun exitSelectionMode() {
        if (_isSelectionMode.value!!) _isSelectionMode.value = false
        // uncheckAllItems submits unselected copies, and that list is committed asynchronously;
        // the full notify that follows repaints the tint on every row at once.
        uncheckAllItems()
        notifyDataSetChanged()
        Log.d("MMD2", "選択モードOFF")
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.item_layout)
        val imageViewIcon: ImageView = itemView.findViewById(R.id.image_view_icon)
        val textViewName: TextView = itemView.findViewById(R.id.text_view_name)
        val textViewDuration: TextView = itemView.findViewById(R.id.text_view_duration)
        val dragHandle: ImageView = itemView.findViewById(R.id.dragHandle)
        val actionButton: ImageButton = itemView.findViewById(R.id.actionButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file_folder, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val item = getItem(position)

        holder.itemView.setOnClickListener {
            // Reads the row's position and item when clicked, not when bound, so rows moved and
            // selection flags changed since binding are seen.
            val position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
            val item = getItem(position)
            if (isSelectionMode.value!!) toggleSelect(position, item)
            else onItemClick(item)
        }
        holder.itemView.setOnLongClickListener {
            // Returns true even when the row has no position, so the long press is always consumed
            // and no click follows it.
            val position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnLongClickListener true
            val item = getItem(position)
            if (!isSelectionMode.value!!) {
                // The flag is set before enterSelectionMode so that the full rebind it triggers
                // already shows this row as selected.
                item.isSelected = true
                enterSelectionMode()
                notifyItemChanged(position)
            } else toggleSelect(position, item)
            true
        }

        holder.actionButton.setOnClickListener {
            val position = holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
            // In selection mode the action button is ignored; the grey tint set below shows that
            // state.
            if (!isSelectionMode.value!!) {
                val item = getItem(position)
                onActionButton(item)
            }
        }
        holder.actionButton.imageTintList =
            if (isSelectionMode.value!!) ColorStateList.valueOf(mmd2VM.mainActivity.resources.getColor(R.color.grey)) else null

        holder.textViewName.text = item.anyFile.displayName
        holder.textViewName.setTextColor(
            if (item.isCurrent) color(R.color.orange) else color(R.color.black)
        )

        // Shades alternate by ordinalNumber parity; for example, a selected item with ordinal 4
        // gets selected_1, and an unselected item with ordinal 3 gets bg_2.
        holder.itemLayout.setBackgroundColor(
            if (item.isSelected && item.ordinalNumber % 2 == 0) color(R.color.file_item_bg_selected_1)
            else if (item.isSelected) color(R.color.file_item_bg_selected_2)
            else if (item.ordinalNumber % 2 == 0) color(R.color.file_item_bg_1)
            else color(R.color.file_item_bg_2)
        )

        holder.imageViewIcon.setImageResource(
            if (item.anyFile.isDirectory && item.isSelected) R.drawable.ic_folder_checked
            else if (item.anyFile.isDirectory) R.drawable.ic_folder
            else if (item.isSelected) R.drawable.ic_file_checked
            else R.drawable.ic_file
        )
        // An error tint takes priority over the current-item tint; otherwise the tint is cleared,
        // so a recycled row does not keep an old colour.
        holder.imageViewIcon.imageTintList =
            if (item.anyFile.hasError)  ColorStateList.valueOf(mmd2VM.mainActivity.resources.getColor(R.color.error))
            else if (item.isCurrent)    ColorStateList.valueOf(mmd2VM.mainActivity.resources.getColor(R.color.orange))
            else                        null

        setDuration(holder, item)

        if (dragStartListener != null) {
            // ドラッグハンドルの初期化 並べ替え用
            holder.dragHandle.visibility = View.VISIBLE
            // A drag starts on the first touch of the handle, without a long press; returning
            // false leaves the event to other touch handlers.
            holder.dragHandle.setOnTouchListener { _, event ->
                if (event.action==MotionEvent.ACTION_DOWN) dragStartListener.onStartDrag(holder)
                false
            }
        }
        else { holder.dragHandle.visibility = View.GONE }
    }

    /** 選択状態の切り換え */
    private fun toggleSelect(position: Int, item: FileItem) {
        item.isSelected = !item.isSelected
        // If this toggle cleared the last selection, the mode ends, and that rebinds all rows
        // instead of only this one.
        if (isAllItemsAreUnchecked()) exitSelectionMode()
        else notifyItemChanged(position)
    }

    private fun color(color: Int): Int = ContextCompat.getColor(mmd2VM.mainActivity, color)
    /** すべての項目がアンチェック状態かを判定する */
    fun isAllItemsAreUnchecked() : Boolean = currentList.all { !it.isSelected }

    private fun setDuration(holder: FileViewHolder, fileItem: FileItem) {
        if (fileItem.anyFile.isDirectory) holder.textViewDuration.visibility = View.GONE
        else {
            holder.textViewDuration.visibility = View.VISIBLE
            // Zero or more is formatted as a length, -1 shows the pending text, and any other
            // negative value, such as -2, shows the cannot-get text.
            holder.textViewDuration.text =
                if (fileItem.duration >= 0)                      Util.getDurationStr(fileItem.duration)
                else if (fileItem.duration == DURATION_NOT_ACQUIRED_VAL) DURATION_NOT_ACQUIRED
                else                                             DURATION_CANNOT_GET
        }
    }

    fun checkAllItems() {
        // Copies are submitted instead of changing the items in place, so DiffUtil sees changed
        // contents and rebinds the affected rows.
        submitList(currentList.map { it.copy(isSelected = true) }) { }
    }

    fun uncheckAllItems() {
        uncheckAllItems {  }
    }

    fun uncheckAllItems(callback: () -> Unit) {
        // The callback runs only after the new list is committed, so callers can read the cleared
        // selection inside it.
        submitList(currentList.map { it.copy(isSelected = false) }) { callback() }
    }

    fun toggleSelectAllItems() {
        // Compares the selected count with itemCount; an empty list gives 0 == 0 and takes the
        // uncheck branch.
        if (getSelectedFileItemList().size == itemCount) uncheckAllItems()
        else checkAllItems()
    }

    fun getSelectedOrdinalNumberList(): List<Int> = getSelectedFileItemList().map { it.ordinalNumber }

    fun getSelectedAnyFileIdList(): List<String> = getSelectedFileItemList().map { it.anyFile.deriveId() }

    fun getSelectedDocList(): List<AnyFile> = getSelectedFileItemList().map { it.anyFile }

    /**
     * Collects items by adapter position but sorts them by ordinalNumber, so the order returned
     * can differ from the order shown on screen.
     */
    fun getSelectedFileItemList(): List<FileItem> {
        val selectedFileItems = mutableListOf<FileItem>()
        for (i in 0 until itemCount) {
            val item = getItem(i)
            if (item.isSelected) selectedFileItems += item
        }
        return selectedFileItems.sortedBy { it.ordinalNumber }
    }

    /**
     * Returns every item in ordinalNumber order rather than in adapter position order.
     */
    fun getFileItemList(): List<FileItem> {
        val fileItemList = mutableListOf<FileItem>()
        for (i in 0 until itemCount) {
            val item = getItem(i)
            fileItemList += item
        }
        return fileItemList.sortedBy { it.ordinalNumber }
    }

    /** 必ずサブミット後に callbackが実行される */
    fun submitListWithAlwaysCallback(list: List<FileItem>?, onChanged: () -> Unit) {
        // onChanged can run twice: once when submitList commits, and again about 50 ms later on
        // the RecyclerView's UI thread.
        submitList(list){ onChanged() }
        // 50ms後に再度コールバックを呼び出す
        mmd2VM.viewModelScope.launch {
            delay(50L)
            recyclerView.post { onChanged() }
        }
    }

    class FileDiffCallback : DiffUtil.ItemCallback<FileItem>() {
        override fun areItemsTheSame(oldItem: FileItem, newItem: FileItem): Boolean {
            // Identity is the pair of uri and serverDirectoryId, so the same uri under two
            // different server directories counts as two separate items.
            return oldItem.anyFile.uri == newItem.anyFile.uri && oldItem.anyFile.serverDirectoryId == newItem.anyFile.serverDirectoryId
        }

        /**
         * Equality covers isSelected, which is a constructor property as the copy calls show, so a
         * change in selection alone makes DiffUtil rebind the row.
         */
        override fun areContentsTheSame(oldItem: FileItem, newItem: FileItem): Boolean {
            // 構造的等価性で比較
            return oldItem == newItem
        }
    }
}
