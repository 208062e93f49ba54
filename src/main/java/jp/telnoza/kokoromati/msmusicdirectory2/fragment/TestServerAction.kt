/*
 * Callable that only calls testServer on the fragment's file browser controller.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class TestServerAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            mmd2VM.mmd2CtrlFileBrowser.testServer()
        }
    }
}
