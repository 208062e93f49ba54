/*
 * Hides the swipe-to-refresh spinner by setting isRefreshing to false on the binding's layout.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class StopRefreshAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        fragment.binding.swipeRefreshLayout.isRefreshing = false
    }
}
