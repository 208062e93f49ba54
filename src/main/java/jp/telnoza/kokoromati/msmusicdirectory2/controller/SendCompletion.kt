/*
 * Wraps a completion callback so it can run later through execute.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.controller

private class SendCompletion(
    private val onComplete: () -> Unit
) {
    fun execute() {
        onComplete()
    }
}
