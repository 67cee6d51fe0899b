/*
 * Draws a pulsing sound-wave indicator: rings grow from centerRadius to maxRadius while fading
 * out, and a scaled center image is drawn on top while any ring exists. setWaveStart(true) creates
 * the first Wave. Each Wave runs its own ObjectAnimator on its percent and, partway through,
 * spawns one successor while waveStarted is still true, so rings keep chaining until stopped.
 * Every percent update invalidates the view, and onDraw reads the shared waves list for each
 * ring's radius and alpha. When a ring's animation ends or is cancelled, its listener removes that
 * Wave from the list.
 */
package com.qiyukf.desk.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.Keep
import com.qiyukf.desk.R
import app.color.ColorResolver
import util2.ScreenUtil

/**
 * 音波视图
 */
class WaveView : View {

    /**
     * Square with a side of 2 × centerRadius, so it is built in loadCenterBitmap after the
     * attributes are read.
     */
    private lateinit var centerBitmap: Bitmap
    /**
     * Places centerBitmap at the view center; null means it must be rebuilt from the current size.
     */
    private var matrix: Matrix? = null
    private var waveColor: Int = ColorResolver.resolveColor(context, R.color.current_color)
    private var centerRadius = ScreenUtil.dpToPx(4f)
    private var maxRadius = ScreenUtil.dpToPx(14f)
    private var duration = 500    // 音波散开动画从开始到生成新的音波的间隔时间
    private var interval = 1500    // 音波散开动画的动画周期
    /**
     * Rings now animating, drawn in insertion order; setWaveStart and setPercent add them and
     * WaveAnimationListener removes them.
     */
    private var waves: MutableList<Wave> = mutableListOf()
    private var strokeWidth: Int = ScreenUtil.dpToPx(1f)

    private val paint = Paint()
    /**
     * Gates spawning in setPercent and keeps repeated setWaveStart(true) calls from adding extra
     * first rings.
     */
    private var waveStarted = false

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.WaveView, defStyleAttr, 0)
        typedArray.let {
            waveColor =
                it.getColor(R.styleable.WaveView_waveColor, ColorResolver.resolveColor(context, R.color.current_color))
            centerRadius = it.getDimension(R.styleable.WaveView_centerRadius, centerRadius.toFloat()).toInt()
            maxRadius = it.getDimension(R.styleable.WaveView_maxRadius, maxRadius.toFloat()).toInt()
            strokeWidth = it.getDimension(R.styleable.WaveView_waveWidth, strokeWidth.toFloat()).toInt()
            duration = it.getInt(R.styleable.WaveView_duration, 500)
            interval = it.getInt(R.styleable.WaveView_interval, 1500)
        }

        paint.color = waveColor
        typedArray.recycle()

        // Runs after the attribute reads so that the bitmap uses the final centerRadius.
        loadCenterBitmap()
    }

    private fun loadCenterBitmap() {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.wave_center_circle)
        centerBitmap = Bitmap.createScaledBitmap(bitmap, centerRadius * 2, centerRadius * 2, false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (wave in waves) {
            paint.alpha = wave.getAlpha()
            paint.strokeWidth = strokeWidth.toFloat()
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                wave.getRadius(),
                paint
            )
        }
        if (waves.size > 0) {
            // The translation is computed from the size at the first such draw after a size change.
            if (matrix == null) {
                matrix = Matrix().apply {
                    postTranslate(
                        (width / 2).toFloat() - centerBitmap.width / 2f,
                        (height / 2).toFloat() - centerBitmap.height / 2f
                    )
                }
            }
            // The ring loop left a faded alpha on the shared paint, so it is reset to opaque for
            // the image.
            paint.alpha = 255
            paint.style = Paint.Style.FILL
            canvas.drawBitmap(centerBitmap, matrix!!, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        matrix = null
        // Caps maxRadius at half the smaller side so rings fit: w=100 and h=60 give 30. It only
        // ever shrinks here and never grows back.
        val measureSize = (w.coerceAtMost(h) / 2f).toInt()
        if (measureSize < maxRadius) {
            maxRadius = measureSize
        }
    }

    fun setWaveStart(isStart: Boolean) {
        if (isStart) {
            if (!waveStarted) {
                waveStarted = true
                waves.add(Wave())
            }
        } else {
            waveStarted = false
            // Iterates a copy, because cancelling removes each wave from the list through its
            // listener.
            for (wave in waves.toList()) {
                wave.cancel()
            }
            invalidate()
        }
    }

    private inner class Wave {

        private var percent = 0f
        private var spawnedNext = false

        /**
         * Animates percent from 0 to 1 linearly over interval ms, calling setPercent on this Wave
         * by property name.
         */
        private val animator: ObjectAnimator = ObjectAnimator.ofFloat(this, "percent", 0f, 1f)
            .apply {
                interpolator = LinearInterpolator()
                duration = this@WaveView.interval.toLong()
                start()
                addListener(WaveAnimationListener(this@WaveView, this@Wave))
            }

        fun cancel() {
            animator.cancel()
        }


        fun getAlpha(): Int {
            // Fades as the ring grows: percent 0.25 gives 191 and percent 1 gives 0.
            return (255 * (1 - percent)).toInt()
        }

        fun getRadius(): Float {
            // Linear from centerRadius to maxRadius; with radii 4 and 14, percent 0.5 gives 9.
            return centerRadius + percent * (maxRadius - centerRadius)
        }

        @Keep
        fun setPercent(percent: Float) {
            this.percent = percent
            // Spawns once percent reaches duration/interval. With 500 and 1500 that is 1/3, about
            // 500 ms in, so roughly three rings overlap. spawnedNext limits each Wave to one
            // successor.
            if (waveStarted && percent >= this@WaveView.duration.toFloat() / this@WaveView.interval) {
                if (!spawnedNext) {
                    waves.add(Wave())
                    spawnedNext = true
                }
            }
            invalidate()
        }
    }

    private class WaveAnimationListener(private val view: WaveView, private val wave: Wave) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.waves.remove(wave)
        }
    }

}
