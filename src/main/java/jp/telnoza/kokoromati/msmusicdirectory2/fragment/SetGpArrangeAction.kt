package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.lib.GPArrangeServer

internal class SetGpArrangeAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            // The arrange server must be assigned before switching, so the new fragment finds it
            // ready.
            mmd2VM.gpArrange = GPArrangeServer(mmd2VM)
            mmd2VM.mainActivity.changeFragment(R.id.action_gp_arrange)
        }
    }
}
