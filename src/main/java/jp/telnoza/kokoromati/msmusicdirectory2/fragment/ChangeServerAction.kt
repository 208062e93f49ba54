/*
 * Switches the view model to the server at position, then lists that server's root directory.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class ChangeServerAction(
    private val fragment: FileBrowserFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        fragment.mmd2VM.changeServer(position)
        val manager = fragment.mmd2VM.createStorageManagerCS()
        val rootDir = manager?.getRootDirectory()
        if (rootDir != null) {
            fragment.loadFiles(rootDir)
        }
        // This runs even when no root directory was found, unlike the load above.
        refreshInitOverlayVisibility(fragment)
    }
}
