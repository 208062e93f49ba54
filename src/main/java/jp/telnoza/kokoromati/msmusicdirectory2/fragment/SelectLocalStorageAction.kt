/*
 * When invoked, hands off to the main activity to select a local storage server directory.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class SelectLocalStorageAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        fragment.mmd2VM.mainActivity.selectLocalStorageServerDirectory()
    }
}
