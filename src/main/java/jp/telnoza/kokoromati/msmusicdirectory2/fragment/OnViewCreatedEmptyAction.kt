/*
 * Singleton no-argument action whose invocation does nothing at all.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

object OnViewCreatedEmptyAction : () -> Unit {
    override fun invoke() {
    }

}
