/*
 * Scrolls a list to a position and pixel offset read from the references at call time, so later
 * updates to them still apply.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.jvm.internal.Ref

private class RestoreScrollPosition(
    private val linearLayoutManager: LinearLayoutManager,
    private val pos: Ref.IntRef,
    private val off: Ref.IntRef
) : () -> Unit {
    override fun invoke() {
        linearLayoutManager.scrollToPositionWithOffset(pos.element, off.element)
    }
}
