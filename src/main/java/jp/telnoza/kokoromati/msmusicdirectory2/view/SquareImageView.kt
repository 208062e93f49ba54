/*
 * Reads a size cap and a side choice from XML attributes once at construction. On each measure it
 * lets the ImageView measure normally, then forces both dimensions to the chosen side, clipped to
 * the cap.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import jp.telnoza.kokoromati.msmusicdirectory2.R

/**
 * An ImageView kept square: its side follows the measured width (square_by="width") or height
 * (square_by="height"), at most maxSize.
 */
class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val maxSize: Int
    private val squareBy: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView)
        // With no maxSize attribute the cap is Int.MAX_VALUE, so minOf never clips.
        maxSize = a.getDimensionPixelSize(R.styleable.SquareImageView_maxSize, Int.MAX_VALUE)
        squareBy = a.getInt(R.styleable.SquareImageView_square_by, 0)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // squareBy 1 takes the measured height and any other value (default 0) the width; e.g.
        // measured 300×200 in width mode with maxSize 250 gives 250×250.
        val size = minOf(if (squareBy == 1) measuredHeight else measuredWidth, maxSize)
        setMeasuredDimension(size, size)
    }
}
