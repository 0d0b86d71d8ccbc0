/*
 * Draws twelve vertical streaks that move down a little each frame and wrap at the bottom. Each
 * onDraw advances the shared offset and requests the next frame, so the animation runs for as long
 * as the view keeps being drawn.
 */
package com.zennora.lib.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Falling rain drops; in net speed-up mode they fall faster and brighter.
 */
class RainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var isNetSpeedUp = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    private var offset = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        paint.color = if (isNetSpeedUp) Color.WHITE else Color.parseColor("#88FFFFFF")
        // The modulo wraps the offset: with a height of 600 and a step of 24, an offset of 590
        // becomes 14.
        offset = (offset + if (isNetSpeedUp) 24f else 8f) % height
        for (i in 0 until DROPS) {
            val x = width * (i + 0.5f) / DROPS
            // Starting each drop 97 px apart staggers them. At a height of 600 and an offset of 0,
            // drop 7 sits at 679 mod 600, which is 79.
            val y = (offset + i * 97f) % height
            canvas.drawLine(x, y, x, y + 40f, paint)
        }
        postInvalidateOnAnimation()
    }

    private companion object {
        const val DROPS = 12
    }
}
