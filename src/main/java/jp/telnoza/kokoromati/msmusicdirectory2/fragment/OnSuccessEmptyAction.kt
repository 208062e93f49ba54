/*
 * No-op callback used, for example, where a refresh needs no follow-up.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

object OnSuccessEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
