/*
 * Small standalone helpers kept in a companion object: a clock-style duration string, a darkened
 * copy of a bitmap, moving one list item, repairing mis-decoded Japanese text, and two height
 * animations. The helpers share no state, so they can be called in any order. Both animation
 * helpers write each animated value into the view's layoutParams.height and change visibility only
 * when the animation ends.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.core.graphics.createBitmap
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CharsetDecoder
import java.text.SimpleDateFormat
import java.util.TimeZone

class Util {
    companion object {
        fun getDurationStr(ms: Long): String {
            // Formats a duration as a clock time in UTC, so 3723000 ms prints "01:02:03" in every
            // zone. Durations of 24 hours or more wrap back to 00.
            val sdf = SimpleDateFormat("HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(ms);
        }

        fun darkenBitmap(src: Bitmap, darkness: Float): Bitmap {
            val matrix = ColorMatrix().apply {
                // scale: RGB값에 (1 - darkness) (darkness: 0.0f~1.0f) 를 곱함 → 어두워짐
                val scale = 1f - darkness
                setScale(scale, scale, scale, 1f)
            }

            val paint = Paint().apply {
                colorFilter = ColorMatrixColorFilter(matrix)
            }

            // Makes a new bitmap with the source's size and config, and draws the source into it
            // through the filtered paint, so src itself is not changed; src.config must not be
            // null. For example, darkness 0.3 gives scale 0.7 while alpha stays at 1.
            val result = createBitmap(src.width, src.height, src.config!!)
            Canvas(result).drawBitmap(src, 0f, 0f, paint)

            return result
        }

        /**
         * Moves one item rather than exchanging two, and returns a new list without changing the
         * input. For example, [A,B,C,D] with fromPos 0 and toPos 2 becomes [B,C,A,D]. toPos counts
         * positions after the removal, and an index out of range throws.
         */
        fun <T> swap(
            list: List<T>,
            fromPos: Int,
            toPos: Int,
        ): List<T> {
            return list.toMutableList().apply {
                val item = removeAt(fromPos)
                add(toPos, item)
            }
        }

        /**
         * Null comes back as null. If the text does not survive a Windows-31J round trip, its
         * characters are treated as Windows-31J bytes that were wrongly read as ISO-8859-1. They
         * are turned back into those bytes and decoded again. A decoding failure is caught and the
         * original string is returned.
         */
        fun fixString(str: String?): String? {
            if (str == null) {
                return str
            }
            try {
                val sjisStr = String(str.toByteArray(Charset.forName("Windows-31j")), Charset.forName("Windows-31j"))
                if (str != sjisStr) {
                    // 文字化け修正の必要があるとき
                    val decoder : CharsetDecoder = Charset.forName("windows-31j").newDecoder()
                    return decoder.decode(ByteBuffer.wrap(str.toByteArray(Charset.forName("iso-8859-1")))).toString()
                }
            }
            catch (e: UnsupportedEncodingException){
                e.printStackTrace()
            }
            catch (ce: CharacterCodingException){
                ce.printStackTrace()
            }
            return str
        }

        fun collapseHeightAndHide(
            textView: TextView,
            duration: Long = 500
        ) {
            // If the view has not been laid out yet, this is 0, so the animation runs from 0 to 0
            // and then just hides the view.
            val originalHeight = textView.height // 実際の表示高さを取得

            val animator = ValueAnimator.ofInt(originalHeight, 0)
            animator.duration = duration
            // Assigning layoutParams back on each frame is what makes the view lay itself out
            // again at the new height.
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                val params = textView.layoutParams
                params.height = value
                textView.layoutParams = params
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    textView.visibility = View.GONE
                }
            })
            animator.start()
        }

        fun animateHeight(
            view: View,
            startHeight: Int,
            targetHeight: Int,
            duration: Long = 300,
            onEnd: (() -> Unit)? = null
        ) {
            // 初期の高さをセット
            view.layoutParams.height = startHeight
            // Setting the starting height and VISIBLE before start means an expansion from 0 is
            // visible from its first frame.
            view.visibility = View.VISIBLE // ← 開始時に必ず表示状態に

            val animator = ValueAnimator.ofInt(startHeight, targetHeight)
            animator.duration = duration
            animator.interpolator = DecelerateInterpolator()
            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                val params = view.layoutParams
                params.height = value
                view.layoutParams = params
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (targetHeight == 0) {
                        view.visibility = View.GONE // ← 完全非表示
                    }
                    // onEnd runs after the GONE change, so the callback sees the view's final
                    // visibility.
                    onEnd?.invoke()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        }
    }
}
