/*
 * Robolectric tests of the speed-up screen's flow: opening with and without the splash flag, the
 * timed step list, the exit dialog, ads and the result page. Choreographer frames are paused
 * before each test, so animations move only when advance() moves the main looper's clock.
 * AdNetwork.fill is shared object state, so tests that turn ads off rely on @After to turn them
 * back on. Stats events are read back from log lines with StatsManager's tag.
 */
package com.zennora.lib.ui

import ads.AdNetwork
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennora.lib.R
import com.zennora.lib.ui.result.WifiResultActivity
import com.zennora.lib.ui.view.RainView
import core.framework.data.stats.StatsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiSpeedUpActivityTest {

    @Before
    fun runFramesWithTheClock() {
        // Ties frames to the clock, so advance() drives the animations at their real pace.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun fillAds() {
        // AdNetwork is a singleton, so fill would otherwise stay false for later tests.
        AdNetwork.fill = true
    }

    private fun open(fromSplash: Boolean = false): WifiSpeedUpActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WifiSpeedUpActivity::class.java)
            .putExtra("key_from_splash", fromSplash)
        return Robolectric.buildActivity(WifiSpeedUpActivity::class.java, intent).setup().get()
    }

    /** Moves the clock on a frame at a time, so that each frame runs when it is due. */
    private fun advance(millis: Long) = repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    private fun events() = ShadowLog.getLogsForTag(StatsManager.TAG).map { it.msg }

    private fun WifiSpeedUpActivity.steps() = findViewById<RecyclerView>(R.id.rvAnimate).run {
        (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }
    }

    private fun WifiSpeedUpActivity.naviBar() = findViewById<ViewGroup>(R.id.navi_bar)

    /**
     * Robolectric removes the intent it returns, so a second call gives null unless another page
     * was started.
     */
    private fun WifiSpeedUpActivity.startedPage() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun opensWithMovingCirclesStepsBannerAndEvent() {
        val activity = open()
        assertEquals("Wi-Fi acceleration", (activity.naviBar().getChildAt(1) as TextView).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rainView).visibility)
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.flAdContainer).childCount)
        assertEquals(listOf("accelerate_wifi: show"), events())

        // The first step shows by 1 s, the second by 2.1 s and the third by 4.1 s. The circles
        // have moved by the first check.
        advance(1000)
        assertEquals(listOf(activity.getString(R.string.wifi_speed_up_animate_1)), activity.steps())
        assertNotEquals(0f, activity.findViewById<View>(R.id.ivWifiSpeedUpOuterCircle).rotation)
        assertNotEquals(0f, activity.findViewById<View>(R.id.ivWifiSpeedUpCenterCircle).translationY)
        advance(1100)
        assertEquals(2, activity.steps().size)
        advance(2000)
        assertEquals(activity.getString(R.string.wifi_speed_up_animate_3), activity.steps()[2])
    }

    @Test
    fun opensFromSplashWithRainNetworkStepsAndNoWayBack() {
        val activity = open(fromSplash = true)
        assertEquals("Network acceleration", (activity.naviBar().getChildAt(1) as TextView).text)
        assertEquals(View.GONE, activity.naviBar().getChildAt(0).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivWifiSpeedUpOuterCircle).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivWifiSpeedUpMiddleCircle).visibility)
        val rain = activity.findViewById<RainView>(R.id.rainView)
        assertTrue(rain.visibility == View.VISIBLE && rain.isNetSpeedUp)
        assertEquals(listOf("accelerate_wifi: start_and_accelerate_show"), events())

        advance(100)
        // Accepts any network type, so the test does not depend on the network Robolectric
        // reports.
        assertTrue(activity.steps()[0].matches(Regex("Checking your (Wi-Fi|5G|4G|3G|2G|unknown network) connection…")))
        activity.onBackPressed()
        // From the splash, back is ignored: the screen is not finishing and no dialog is shown.
        assertFalse(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theAdClosesTheExitDialogAndItsRewardOpensTheResultOnce() {
        val activity = open()
        advance(3900)
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        // By 4.1 s the animation has ended and its ad has closed the open dialog, but no page
        // opens until the ad's reward callback.
        advance(200)
        assertFalse(dialog.isShowing)
        assertTrue("accelerate_wifi: end_animation" in events())
        assertNull(activity.startedPage())

        // The ad rewards 1.2 s after showing (four 300 ms ticks), so 3 s is ample. The second
        // startedPage call shows the result was opened only once.
        advance(3000)
        assertEquals(WifiResultActivity::class.java.name, activity.startedPage())
        assertNull(activity.startedPage())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fromSplashTheAdOnlyFinishesTheScreen() {
        val activity = open(fromSplash = true)
        // 5.5 s covers the animation end plus the ad's 1.2 s, and the screen finishes without
        // opening the result.
        advance(5500)
        assertTrue(activity.isFinishing)
        assertNull(activity.startedPage())
    }

    @Test
    fun theEndOfTheAnimationOpensTheResultWhenNoAdIsReady() {
        AdNetwork.fill = false
        val activity = open()
        // With no ad ready, the result opens between 5.9 s and 6.1 s.
        advance(5900)
        assertNull(activity.startedPage())
        advance(200)
        assertEquals(WifiResultActivity::class.java.name, activity.startedPage())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theEndOfTheAnimationShowsAnAdWhenOneIsReady() {
        val activity = open()
        activity.onAdClosed()
        advance(100)
        assertTrue("accelerate_wifi: end_animation" in events())
        assertNull(activity.startedPage())
    }

    @Test
    fun backDuringTheAnimationPausesItAndAsksInTheExitDialog() {
        val activity = open()
        advance(500)
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Warning", dialog.findViewById<TextView>(R.id.tvDialogTitle).text)
        assertEquals(activity.getString(R.string.speeding_up_your_network), dialog.findViewById<TextView>(R.id.tvDialogContent).text)
        assertNotNull(dialog.findViewById<ImageView>(R.id.ivDialogTop).drawable)
        assertEquals(1, dialog.findViewById<FrameLayout>(R.id.flDialogBanner).childCount)
        val positive = dialog.findViewById<Button>(R.id.btnDialogPositive)
        val negative = dialog.findViewById<Button>(R.id.btnDialogNegative)
        assertEquals(listOf("Keep speeding up", "Close anyway"), listOf(positive.text, negative.text))

        // Two seconds with the dialog open add no step, so the animation is paused meanwhile.
        advance(2000)
        assertEquals(1, activity.steps().size)
        positive.performClick()
        // The positive button closes the dialog and keeps the screen; the negative one finishes
        // it.
        assertFalse(dialog.isShowing || activity.isFinishing)

        activity.onBackPressed()
        negative.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withAnotherScreenOnTopTheEndDoesNotJumpAndBackClosesAtOnce() {
        AdNetwork.fill = false
        val activity = open()
        // Creating this second activity is what puts another screen on top. With no ad, the end at
        // 6.1 s then opens nothing, and back finishes at once with no dialog.
        Robolectric.buildActivity(WifiResultActivity::class.java).create()
        advance(6100)
        assertNull(activity.startedPage())
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theResultPageShowsItsText() {
        val activity = open()
        advance(5500)
        // Builds the started result intent so its own text can be checked.
        val page = Robolectric.buildActivity(WifiResultActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val text = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(page.getString(R.string.wifi_speed_up_result), text.text)
    }
}
