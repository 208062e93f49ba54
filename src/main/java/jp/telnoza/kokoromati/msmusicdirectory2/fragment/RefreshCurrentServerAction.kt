/*
 * Forces a refresh of the current server, passing the no-op OnSuccessEmptyAction as its callback.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class RefreshCurrentServerAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshCurrentServerForce(OnSuccessEmptyAction)
    }
}
