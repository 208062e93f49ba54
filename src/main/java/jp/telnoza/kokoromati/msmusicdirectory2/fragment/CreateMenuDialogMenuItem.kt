/*
 * Pairs a menu entry's title with its no-argument action.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

data class CreateMenuDialogMenuItem(val title: String, val action: () -> Unit)
