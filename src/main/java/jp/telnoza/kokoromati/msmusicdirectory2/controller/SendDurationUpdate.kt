/*
 * Holds a file and its duration and hands both to the update callback when execute runs.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

import jp.telnoza.kokoromati.msmusicdirectory2.model.FileItem

private class SendDurationUpdate(
    private val onUpdate: (FileItem, Long) -> Unit,
    private val file: FileItem,
    private val duration: Long
) {
    fun execute() {
        onUpdate(file, duration)
    }
}
