/*
 * A shared function object that does nothing when invoked.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
