/*
 * Stand-in for the ad network, which is not rebuilt here. A banner is a plain placeholder view; a
 * full-screen ad loads at once and, when shown, calls back shown, a few ticks, rewarded and closed
 * on the main thread. No ad is fetched.
 */
package ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

object AdNetwork {

    /** Whether ads fill; turned off, no banner or full-screen ad loads. */
    var fill = true

    fun loadBanner(context: Context, position: String): View? {
        if (!fill) return null
        return TextView(context).apply {
            text = "Ad: $position"
            gravity = Gravity.CENTER
            minHeight = (60 * resources.displayMetrics.density).toInt()
            setBackgroundColor(Color.parseColor("#FFE082"))
            setTextColor(Color.BLACK)
        }
    }

    fun loadFullScreen(position: String, type: Int): FullScreenAd? = if (fill) FullScreenAd(position, type) else null
}

class FullScreenAd(val position: String, val type: Int) {

    interface Callback {
        fun onShow()
        fun onTick(tick: Int)
        fun onRewarded()
        fun onClosed()
    }

    var isReady = true
        private set

    fun show(callback: Callback) {
        isReady = false
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            log("shown")
            callback.onShow()
        }
        for (tick in 1..3) {
            handler.postDelayed({
                log("tick $tick")
                callback.onTick(tick)
            }, tick * TICK_MILLIS)
        }
        handler.postDelayed({
            log("rewarded and closed")
            callback.onRewarded()
            callback.onClosed()
        }, 4 * TICK_MILLIS)
    }

    private fun log(event: String) {
        Log.d("ad_log", "full-screen ad $position: $event")
    }

    private companion object {
        const val TICK_MILLIS = 300L
    }
}
