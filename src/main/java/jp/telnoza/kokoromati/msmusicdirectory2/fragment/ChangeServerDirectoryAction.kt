/*
 * Selects the server directory at position in the view model, then lists the resulting root
 * directory.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal class ChangeServerDirectoryAction(
    private val fragment: FileBrowserFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        fragment.mmd2VM.changeServerDirectory(position)
        val manager = fragment.mmd2VM.createStorageManagerCS()
        val rootDir = manager?.getRootDirectory()
        // A null manager or root leaves the current listing as it is.
        if (rootDir != null) {
            fragment.loadFiles(rootDir)
        }
    }
}
