/*
 * Holds one selectable entry with its id, text, icon, fixed order and selection flag.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.model

data class GPArrangeItem(
    var id: String = "",
    var name : String = "",
    var desc : String = "",
    var icon : Int = 0,
    val order: Int,
    var isSelected: Boolean = false
)
