/*
 * Callable that only delegates to the fragment's refreshOtherThanRecyclerView.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class LoadFilesRefreshAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshOtherThanRecyclerView()
    }
}
