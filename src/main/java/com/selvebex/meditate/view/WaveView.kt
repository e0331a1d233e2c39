/*
 * Draws water up to percent of the view's height as one filled path whose top edge is a sine wave.
 * An endless ValueAnimator moves the wave's phase and redraws on every frame. percent comes from
 * the wave_percent attribute or from updatePercent; start, pause and resume drive the animator,
 * and detaching cancels it.
 */
package com.selvebex.meditate.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import www.cslxmmo.superlflashbright.R
import kotlin.math.PI
import kotlin.math.sin

/** Water filled to a level (0 to 1) of the view's height, its surface a moving wave. */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var percent = 0.2f
        private set
    private var phase = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2690F8.toInt() }
    private val path = Path()
    private val animator = ValueAnimator.ofFloat(0f, (2 * PI).toFloat()).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.WaveView)
        // The attribute value is taken as written, without the 0 to 1 clamp that updatePercent
        // applies.
        percent = array.getFloat(R.styleable.WaveView_wave_percent, percent)
        array.recycle()
    }

    fun setPercent(value: Double) = updatePercent(value.toFloat())

    fun updatePercent(value: Float) {
        // 1.3 becomes 1, full, and -0.5 becomes 0, empty.
        percent = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun start() {
        // isStarted stays true while the animator is paused, so calling start again neither
        // restarts nor resumes a paused wave.
        if (!animator.isStarted) animator.start()
    }

    fun pause() = animator.pause()

    fun resume() = animator.resume()

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // y grows downward, so a height of 400 and a percent of 0.2 give level 320, a surface 80
        // px above the bottom.
        val level = h * (1 - percent)
        path.reset()
        path.moveTo(0f, h)
        var x = 0f
        while (x <= w) {
            // The amplitude is 2% of the height, 8 px at a height of 400, and x/w spans one full
            // sine across the width. The phase moves the wave one full wavelength every 2000 ms.
            path.lineTo(x, level + h * 0.02f * sin(2 * PI * x / w + phase).toFloat())
            // On a width that isn't a multiple of 8, the last point falls short of the right edge,
            // and the next line runs from it straight to the bottom-right corner.
            x += 8f
        }
        path.lineTo(w, h)
        path.close()
        canvas.drawPath(path, paint)
    }
}
