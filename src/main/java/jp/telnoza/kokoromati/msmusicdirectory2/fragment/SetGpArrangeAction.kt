/*
 * Two callables that each store a new GP arrange object, built from the view model, on that shared
 * view model, then switch the main activity to the R.id.action_gp_arrange destination.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.fragment

import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.lib.GPArrangeServer
import jp.telnoza.kokoromati.msmusicdirectory2.lib.GPArrangeServerDirectory

internal class SetGpArrangeAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            // Stored before changeFragment, so the new object is already in place when the switch
            // starts.
            mmd2VM.gpArrange = GPArrangeServer(mmd2VM)
            mmd2VM.mainActivity.changeFragment(R.id.action_gp_arrange)
        }
    }
}

/**
 * Same flow as SetGpArrangeAction, but it stores a GPArrangeServerDirectory.
 */
internal class SetGpArrangeServerDirectoryAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        fragment.mmd2VM.gpArrange = GPArrangeServerDirectory(fragment.mmd2VM)
        fragment.mmd2VM.mainActivity.changeFragment(R.id.action_gp_arrange)
    }
}
