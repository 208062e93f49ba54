/*
 * Observer of selection-mode changes that skips the first notification it gets and, after that,
 * calls onFileCheckboxClick(true) on the fragment whatever value arrives, null included.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import kotlin.jvm.internal.Ref

internal class OnFileSelectionAction(
    private val isSelectionModeObserve1st: Ref.BooleanRef,
    private val fragment: FileBrowserFragment,
) : (Boolean?) -> Unit {
    override fun invoke(selectionMode: Boolean?) {
        // 初回の通知のみ除外する。
        if (isSelectionModeObserve1st.element) {
            // The flag is a shared Ref, so clearing it here lets every later call through.
            isSelectionModeObserve1st.element = false
        } else {
            fragment.onFileCheckboxClick(true)
        }
    }
}
