/*
 * Holds a menu entry's title and the action run for it.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

data class MenuItem(val title: String, val action: () -> Unit)
