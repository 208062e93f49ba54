/*
 * Fills the whole view with one rounded translucent rectangle on each draw; the paint and corner
 * radius are fixed when the view is built.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws the toast's shadow: a translucent dark rounded rectangle filling the view.
 */
class ShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x40000000 }
    /**
     * 8 dp in pixels: at a density of 2.0 the corners get a 16 px radius.
     */
    private val radius = 8f * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
    }
}
