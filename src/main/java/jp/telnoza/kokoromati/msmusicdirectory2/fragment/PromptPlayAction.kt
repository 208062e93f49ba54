/*
 * Leaves the adapter's selection mode first, then calls promptPlay on the fragment.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class PromptPlayAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            fileAdapter.exitSelectionMode()
            promptPlay()
        }
    }
}
