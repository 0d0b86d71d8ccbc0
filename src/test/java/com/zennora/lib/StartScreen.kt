/*
 * Both entry points share open, which builds the screen with or without the splash flag and prints
 * its title, back button and banner. It then moves the clock on in 10 ms steps, printing each
 * newly shown step row and each new log line from three tags, stamped with the elapsed time. It
 * stops once the screen is finishing. If another page was started, it builds that page and prints
 * its text.
 */
package com.zennora.lib

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennora.lib.ui.WifiSpeedUpActivity
import com.zennora.lib.ui.result.WifiResultActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The start command, not a test: opens the real screen under Robolectric, plainly and from the
 * splash, moves the clock on through the whole flow and prints what the screen shows.
 * Run: mvn -q test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {

    @Test
    fun openedNormally() = open(false)

    @Test
    fun openedFromSplash() = open(true)

    private fun open(fromSplash: Boolean) {
        println("\n== WifiSpeedUpActivity, key_from_splash = $fromSplash")
        // frames run as the clock moves on, 10 ms at a time, as on a device, not all at once
        ShadowChoreographer.setPaused(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), WifiSpeedUpActivity::class.java)
            .putExtra("key_from_splash", fromSplash)
        val activity = Robolectric.buildActivity(WifiSpeedUpActivity::class.java, intent).setup().get()
        val naviBar = activity.findViewById<ViewGroup>(R.id.navi_bar)
        println("title: ${(naviBar.getChildAt(1) as TextView).text}, back button shown: ${naviBar.getChildAt(0).visibility == View.VISIBLE}")
        println("banner: ${(activity.findViewById<ViewGroup>(R.id.flAdContainer).getChildAt(0) as? TextView)?.text}")
        val steps = activity.findViewById<RecyclerView>(R.id.rvAnimate)
        var shownSteps = 0
        var shownLogs = 0
        // 1001 passes of 10 ms cover ten seconds; step / 100.0 is the time in seconds, so step 250
        // prints 2.50 s.
        for (step in 0..1000) {
            // shownSteps counts rows already printed, so each pass prints only rows added since
            // the last one.
            while (shownSteps < steps.childCount) {
                println("%5.2f s  step: %s".format(step / 100.0, (steps.getChildAt(shownSteps++) as TextView).text))
            }
            val logs = ShadowLog.getLogs().filter { it.tag == "StatsManager" || it.tag == "ad_log" || it.tag == "AppHelper" }
            // getLogs returns the whole list each time; drop skips lines already printed.
            logs.drop(shownLogs).forEach { println("%5.2f s  %s: %s".format(step / 100.0, it.tag, it.msg)) }
            shownLogs = logs.size
            if (activity.isFinishing) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        println("screen finishing: ${activity.isFinishing}")
        // Null means no page was started; the elvis prints that and leaves open.
        val next = shadowOf(activity).nextStartedActivity ?: return println("no page opened")
        val result = Robolectric.buildActivity(WifiResultActivity::class.java, next).setup().get()
        val text = result.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        println("opened ${next.component?.shortClassName}: ${text.text}")
    }
}
