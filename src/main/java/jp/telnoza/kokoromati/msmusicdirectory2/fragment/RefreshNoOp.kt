/*
 * A stateless singleton function whose invocation does nothing.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal object RefreshNoOp : () -> Unit {
    override fun invoke() {}
}
