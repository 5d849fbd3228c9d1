/*
 * Draws a fill that rises from the bottom edge to progress percent of the height, topped by one
 * sine wave across the width. setProgressWithAnim runs a one-second animator that steps progress
 * and redraws on each frame. onDraw rebuilds the wave path from the current progress every time.
 */
package com.quatadex.newlawkhayyarok.library.waveview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.quatadex.newlawkhayyarok.R
import kotlin.math.PI
import kotlin.math.sin

/**
 * Fills itself from the bottom up to progress percent, with a wave on the water line.
 */
class YPWaveView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The filled share of the view, 0 to 100.
     */
    var progress = 0
        private set

    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.wave)
    }
    private val wavePath = Path()
    private var animator: ValueAnimator? = null

    /**
     * Animates the fill from where it stands to progress percent.
     */
    fun setProgressWithAnim(progress: Int) {
        animator?.cancel()
        // Cancelling the running animator first makes a new target start from the value reached so
        // far. The target is clamped, so 150 animates to 100.
        animator = ValueAnimator.ofInt(this.progress, progress.coerceIn(0, 100)).apply {
            duration = 1000
            addUpdateListener {
                this@YPWaveView.progress = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn at zero fill or before the view has a width, which also keeps the
        // division by width below away from zero.
        if (progress == 0 || width == 0) return

        // For a height of 400 and progress 25, the water line is at y 300 and the amplitude is 10,
        // so crests reach y 290.
        val waterLine = height * (100 - progress) / 100f
        val amplitude = height / 40f
        wavePath.reset()
        wavePath.moveTo(0f, height.toFloat())
        // A point every 4 pixels traces exactly one sine period across the width.
        for (x in 0..width step 4) {
            wavePath.lineTo(x.toFloat(), waterLine + amplitude * sin(2 * PI * x / width).toFloat())
        }
        wavePath.lineTo(width.toFloat(), height.toFloat())
        wavePath.close()
        canvas.drawPath(wavePath, wavePaint)
    }
}
