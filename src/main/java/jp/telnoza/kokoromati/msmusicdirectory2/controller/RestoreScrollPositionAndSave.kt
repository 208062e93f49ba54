/*
 * Scrolls so the given position sits at the top with zero offset, then stores that same position
 * and offset for the directory in the view model, keeping both in step.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import androidx.recyclerview.widget.LinearLayoutManager
import jp.telnoza.kokoromati.msmusicdirectory2.model.AnyFile

private class RestoreScrollPositionAndSave(
    private val linearLayoutManager: LinearLayoutManager,
    private val pos: Int,
    private val browser: MMD2ControllerForFileBrowser,
    private val directory: AnyFile
) : () -> Unit {
    override fun invoke() {
        linearLayoutManager.scrollToPositionWithOffset(pos, 0)
        browser.mmd2VM.setScrollPositionByAnyFile(directory, pos, 0)
    }
}
