/*
 * Delegates server directory removal to the file-browser controller, passing null and the caller's
 * onSuccess.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class RemoveServerDirectoryAction(
    private val fragment: FileBrowserFragment,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        fragment.mmd2VM.mmd2CtrlFileBrowser.removeServerDirectory(null, onSuccess)
    }
}
