/*
 * Shows a custom toast built from the toast_simple layout with a chosen text colour and gravity.
 * It keeps the last toast and cancels it on each call, so a new message replaces the old one
 * instead of queueing behind it. After showing, the content slides down slightly.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import jp.telnoza.kokoromati.msmusicdirectory2.R
import jp.telnoza.kokoromati.msmusicdirectory2.viewmodel.MMD2ViewModel

class MyToast(private val mmd2VM: MMD2ViewModel) {
    private var toast: Toast? = null

    fun show(
        message: String,
        duration: Int = Toast.LENGTH_SHORT,
        gravity: Int = Gravity.TOP,
        textColor: Int = R.color.black
    ) {
        toast?.cancel()
        val inflater = mmd2VM.mainActivity.layoutInflater

        val layout = inflater.inflate(R.layout.toast_simple, null)
        layout.findViewById<TextView>(R.id.text_message).apply {
            text = message
            setTextColor(ContextCompat.getColor(mmd2VM.mainActivity, textColor))
        }
        toast = Toast(mmd2VM.mainActivity.applicationContext).apply {
            setDuration(duration)
            setView(layout)
            setGravity(gravity, 0, 0)
        }
        toast?.show()
        // Posted to the view's queue so the slide starts after show; translationY is 12 dp in
        // pixels, e.g. 36 px at density 3.0, eased over 500 ms.
        layout.post {
            layout.animate()
                .translationY(12f * mmd2VM.mainActivity.resources.displayMetrics.density)
                .setDuration(500)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }
}
