/*
 * Callable that calls removeServer on the file browser controller, with null as the first argument
 * and the stored onSuccess callback.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class RemoveServerAction(
    private val fragment: FileBrowserFragment,
    private val onSuccess: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        with(fragment) { mmd2VM.mmd2CtrlFileBrowser.removeServer(null, onSuccess) }
    }
}
