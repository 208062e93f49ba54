/*
 * A stateless singleton function object whose invocation has no effect.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

internal object SaveCacheNoOp : () -> Unit {
    override fun invoke() {}
}
