/*
 * Callable that calls addServer on the fragment's file browser controller, handing it the stored
 * onSuccess callback.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class AddServerAction(
    private val fragment: FileBrowserFragment,
    private val onSuccess: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        with(fragment) { mmd2VM.mmd2CtrlFileBrowser.addServer(onSuccess) }
    }
}
