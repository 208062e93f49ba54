/*
 * Moves the file browser up one level by deriving the current directory's parent through
 * StorageManager.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import jp.telnoza.kokoromati.msmusicdirectory2.lib.StorageManager

// 親ディレクトリがあればそこを読み込む。
internal class OnViewCreatedParentAction(
    private val manager: StorageManager,
    private val fragment: FileBrowserFragment,
) : () -> Unit {
    override fun invoke() {
        // Throws NullPointerException if the fragment has no current directory.
        val nowPath = fragment.currentDirectory!!
        // A null parent leaves the listing as it is.
        manager.deriveParentDirectory(nowPath)?.also { parent ->
            fragment.loadFiles(parent)
        }
    }
}
