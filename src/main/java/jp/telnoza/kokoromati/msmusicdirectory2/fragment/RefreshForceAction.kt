/*
 * Forces a refresh of the current server, ignoring completion by passing NoOpCallback.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class RefreshForceAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshCurrentServerForce(NoOpCallback)
    }
}
