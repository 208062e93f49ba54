/*
 * Replaces one item in a shared list reference with a copy carrying its fetched duration, then
 * caches an unselected version of the list for the directory.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile
import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem
import kotlin.jvm.internal.Ref

private class FetchDurationCallback(
    private val fileItemList: Ref.ObjectRef<List<FileItem>>,
    private val browser: MMD2ControllerForFileBrowser,
    private val directory: AnyFile
) : (FileItem, Long) -> Unit {
    override fun invoke(fileItem: FileItem, duration: Long) {
        val f = fileItemList.element!!.toMutableList()
        val index = f.indexOf(fileItem)
        f[index] = fileItem.copy(duration = duration)
        browser.mmd2VM.setDirectoryCache(directory, browser.createUnselectedFileItemList(f))
        // Storing the new list back makes the next call start from it, so earlier durations are
        // kept.
        fileItemList.element = f
    }
}
