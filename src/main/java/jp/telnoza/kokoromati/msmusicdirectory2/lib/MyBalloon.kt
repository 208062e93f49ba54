/*
 * Shows a short-lived tooltip balloon above a given view. It is built with the Balloon library in
 * the main activity's context, with black text on white and the arrow lined up with the anchor.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.view.View
import androidx.core.content.ContextCompat
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class MyBalloon(private val mmd2VM: MMD2ViewModel) {
    /**
     * duration is the auto-dismiss time in milliseconds, so by default the balloon closes itself
     * after five seconds.
     */
    fun show(anchor: View, message: String, duration: Long = 5000L) {
        val balloon = Balloon.Builder(mmd2VM.mainActivity)
            .setText(message)
            .setArrowSize(10)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setPadding(18)
            .setFocusable(false)
            .setArrowPosition(0.5f)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setCornerRadius(8.0f)
            .setAlpha(1.0f)
            .setTextSize(15.0f)
            .setTextColor(ContextCompat.getColor(mmd2VM.mainActivity, R.color.black))
            .setBackgroundColor(ContextCompat.getColor(mmd2VM.mainActivity, R.color.white))
            .setAutoDismissDuration(duration)
            .build()
        balloon.showAlignTop(anchor)
    }
}
