/*
 * Lets a list row ask for a drag to start on it.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import androidx.recyclerview.widget.RecyclerView

interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
