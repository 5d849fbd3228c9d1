/*
 * Draws the image through a circular clip centred in the view, whose radius is half the shorter
 * side.
 */
package com.quatadex.newlawkhayyarok.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView that shows its image cut to the largest circle that fits the view.
 */
class CircularImageView : AppCompatImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val circle = Path()

    override fun onDraw(canvas: Canvas) {
        circle.reset()
        // For a 200 by 100 view the circle is centred at (100, 50) with radius 50, so the parts to
        // its left and right stay undrawn.
        circle.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        val saved = canvas.save()
        canvas.clipPath(circle)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }
}
