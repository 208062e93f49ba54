/*
 * Holds a menu entry's title together with its no-argument action.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

data class OnViewCreated6MenuItem(
    val title: String,
    val action: () -> Unit,
)
