/*
 * Runs a network speed-up screen that plays a timed list of status texts with moving circle
 * images, then ends with an ad and a result screen or by closing. The `key_from_splash` intent
 * extra sets `fromSplash`, which chooses the texts, the visible views, the ad position, the banner
 * keys and the stats labels. `initViews` starts the adapter animation and the circle animators.
 * The ad callbacks then drive the exit through `showAd` and `jumpToResult`. `adFinished` and
 * `resultLaunched` are shared by those callbacks and by back handling.
 */
package com.zennora.lib.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.ludashi.framework.view.NaviBar
import com.zennora.lib.R
import com.zennora.lib.ui.adapter.CommonAnimateAdapter
import com.zennora.lib.ui.data.HomeBannerAdModel
import com.zennora.lib.ui.result.WifiResultActivity
import com.zennora.lib.ui.view.RainView
import core.base.app.activity.ActivityStack
import core.framework.common.utils.ScreenUtils
import core.framework.data.stats.StatsManager
import core.wifi.app.common.helper.AppHelper
import core.wifi.biz.ui.SpeedUpExitListener
import core.wifi.biz.ui.data.CommonAnimateBean
import core.wifi.biz.ui.widget.dialog.ConfirmExitDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WifiSpeedUpActivity : BaseSeeAdVideoActivity(), CommonAnimateAdapter.AnimateListener,
    HomeBannerAdModel.AdListener {

    /**
     * Set only on the non-splash path of `jumpToResult`, so the result screen starts at most once
     * even though both `onAdClosed` and `onAdRewarded` can call it.
     */
    private var resultLaunched = false

    /**
     * Becomes true in `onAdClosed`; until then a back press pauses the adapter and shows the exit
     * dialog instead of leaving.
     */
    private var adFinished = false

    /**
     * Assigned in `onCreateInit` before `super.onCreateInit`, so whatever that call reaches, and
     * the lazy adapter and exit dialog, read the final value.
     */
    private var fromSplash = false

    /**
     * Created on first access and started only in non-splash mode. It ends at 359 rather than 360,
     * so its last frame differs from the 0 frame it restarts at, giving one turn every 2 seconds.
     */
    private val outerCircleAnimator by lazy {
        ObjectAnimator.ofFloat(findViewById(R.id.ivWifiSpeedUpOuterCircle), "rotation", 0f, 359f)
            .apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 2 * DateUtils.SECOND_IN_MILLIS
                interpolator = LinearInterpolator()
            }
    }

    /**
     * The item list is fixed when the adapter is first used. Splash mode runs 2 + 2 + 4 = 8
     * seconds of texts; the other mode runs three 2-second items, 6 seconds in all.
     */
    private val adapter by lazy {
        CommonAnimateAdapter(ArrayList<CommonAnimateBean>().apply {
            if (fromSplash) {
                // Any network type other than the five listed falls back to the unknown label,
                // which is then inserted into all three splash texts.
                val netType = getString(
                    when (NetworkUtils.getNetworkType()) {
                        NetworkUtils.NetworkType.NETWORK_WIFI -> R.string.wifi_speed_up_net_type_wifi
                        NetworkUtils.NetworkType.NETWORK_5G -> R.string.wifi_speed_up_net_type_5g
                        NetworkUtils.NetworkType.NETWORK_4G -> R.string.wifi_speed_up_net_type_4g
                        NetworkUtils.NetworkType.NETWORK_3G -> R.string.wifi_speed_up_net_type_3g
                        NetworkUtils.NetworkType.NETWORK_2G -> R.string.wifi_speed_up_net_type_2g
                        else -> R.string.wifi_speed_up_net_type_unknown
                    }
                )
                add(createTextItem(getString(R.string.wifi_speed_up_animate_from_splash_1, netType), duration = 2 * DateUtils.SECOND_IN_MILLIS))
                add(createTextItem(getString(R.string.wifi_speed_up_animate_from_splash_2, netType), duration = 2 * DateUtils.SECOND_IN_MILLIS))
                add(createTextItem(getString(R.string.wifi_speed_up_animate_from_splash_3, netType), duration = 4 * DateUtils.SECOND_IN_MILLIS))
            } else {
                add(createResItem(R.string.wifi_speed_up_animate_1, 2 * DateUtils.SECOND_IN_MILLIS))
                add(createResItem(R.string.wifi_speed_up_animate_2, 2 * DateUtils.SECOND_IN_MILLIS))
                add(CommonAnimateBean(getString(R.string.wifi_speed_up_animate_3), duration = 2 * DateUtils.SECOND_IN_MILLIS, type = 13))
            }
        })
    }


    /**
     * Resolves the string resource right away and leaves the other bean fields at their defaults.
     */
    private fun createResItem(@StringRes resId: Int, duration: Long): CommonAnimateBean {
        return CommonAnimateBean(getString(resId), duration = duration)
    }

    /**
     * Same as `createResItem` but takes text that is already formatted.
     */
    private fun createTextItem(text: String, duration: Long): CommonAnimateBean {
        return CommonAnimateBean(text, duration = duration)
    }


    /**
     * Built on first use, which can be the `isShowing` check in `onAdShow` rather than a back
     * press. Its banner key follows `fromSplash`.
     */
    private val exitDialog by lazy {
        ConfirmExitDialog(this@WifiSpeedUpActivity).apply {
            setBannerAdKey(if (fromSplash) "net_speed_up_conform_exit_banner" else "wifi_speed_up_conform_exit_banner")
            setTitleText(getString(R.string.wifi_warning))
            setContentText(getString(R.string.speeding_up_your_network))
            setPositiveText(getString(R.string.wifi_continue_to_use))
            setNegativeText(getString(R.string.wifi_cruelly_closed))
            topIconRes = R.drawable.icon_confirm_exit_top
            buttonStyle = 2
        }
    }

    companion object {
        /**
         * Returned by `getAdPosition` when `fromSplash` is false.
         */
        private const val AD_PLACE = "wifi_speed_up_reward_video"

        /**
         * Returned by `getAdPosition` when `fromSplash` is true.
         */
        private const val AD_PLACE_FOR_SPLASH = "network_speed_up_chaping"
    }

    override fun onCreateInit(savedInstanceState: Bundle?) {
        // A null intent or a missing extra both give false.
        fromSplash = intent?.getBooleanExtra("key_from_splash", false) ?: false
        super.onCreateInit(savedInstanceState)
        StatsManager.getInstance()
            .onEvent("accelerate_wifi", if (fromSplash) "start_and_accelerate_show" else "show")
        // The banner model follows this activity's lifecycle through the observer and reports to
        // this activity as its `adListener`.
        val bannerModel =
            HomeBannerAdModel(this, 1, "wifi_speed_up_page_banner", "ad_accelerate_wifi", "xinxiliu")
        lifecycle.addObserver(bannerModel)
        bannerModel.adListener = this
    }

    override fun initViews() {
        super.initViews()
        // Splash mode hides the outer and middle circles and switches the rain view to net
        // speed-up mode; `postInvalidate` redraws it with the new flag.
        if (fromSplash) {
            findViewById<ImageView>(R.id.ivWifiSpeedUpOuterCircle).visibility = View.GONE
            findViewById<ImageView>(R.id.ivWifiSpeedUpMiddleCircle).visibility = View.GONE
            findViewById<RainView>(R.id.rainView).apply {
                isNetSpeedUp = true
                postInvalidate()
            }
            findViewById<NaviBar>(R.id.navi_bar).apply {
                setTitle(getString(R.string.network_acceleration))
                setLeftBtnResource(0)
            }
        } else {
            findViewById<RainView>(R.id.rainView).visibility = View.GONE
            outerCircleAnimator.start()
            findViewById<NaviBar>(R.id.navi_bar).setTitle(getString(R.string.wi_fi_acceleration))
        }
        findViewById<RecyclerView>(R.id.rvAnimate).apply {
            layoutManager = LinearLayoutManager(this@WifiSpeedUpActivity)
            adapter = this@WifiSpeedUpActivity.adapter
        }
        // The listener is set before `startAnimate` so that callbacks from the first item onward
        // reach this activity.
        adapter.animateListener = this@WifiSpeedUpActivity
        adapter.startAnimate()
        // View heights and positions are zero until layout, so the translation is computed on the
        // first global layout. The listener removes itself at the end so the animator is built
        // only once.
        val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (fromSplash) {
                    val globalVisibleRect = Rect()
                    findViewById<ImageView>(R.id.ivWifiSpeedUpCenterCircle).getGlobalVisibleRect(globalVisibleRect)
                    // Moves the center circle up to just below the navigation bar and status bar
                    val translationY = -globalVisibleRect.top.toFloat() + findViewById<NaviBar>(R.id.navi_bar).height.toFloat() +
                            ScreenUtils.getStatusBarHeight(AppHelper.getContext())
                    // For example, a center circle top of 600 px, a bar height of 150 and a status
                    // bar of 60 give -600 + 150 + 60 = -390. The circle then rises 390 px,
                    // speeding up, and restarts every 2 seconds.
                    ObjectAnimator.ofFloat(findViewById(R.id.ivWifiSpeedUpCenterCircle), "translationY", 0f, translationY)
                        .apply {
                            repeatCount = ValueAnimator.INFINITE
                            duration = 2 * DateUtils.SECOND_IN_MILLIS
                            interpolator = AccelerateInterpolator()
                            start()
                        }
                } else {
                    // For example, a middle circle 300 px tall and a center circle 100 px tall
                    // give -200, so the center circle slides up 200 px once per second and
                    // repeats.
                    val translationY = -(findViewById<ImageView>(R.id.ivWifiSpeedUpMiddleCircle).height -
                            findViewById<ImageView>(R.id.ivWifiSpeedUpCenterCircle).height).toFloat()
                    ObjectAnimator.ofFloat(findViewById(R.id.ivWifiSpeedUpCenterCircle), "translationY", 0f, translationY)
                        .apply {
                            repeatCount = ValueAnimator.INFINITE
                            duration = 1 * DateUtils.SECOND_IN_MILLIS
                            interpolator = LinearInterpolator()
                            start()
                        }
                }
                // The listener is removed from the same view's observer it was added to.
                findViewById<ImageView>(R.id.ivWifiSpeedUpMiddleCircle).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
        findViewById<ImageView>(R.id.ivWifiSpeedUpMiddleCircle).viewTreeObserver.apply {
            addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    override fun getLayoutId() = R.layout.activity_wifi_speed_up

    override fun getAdPlacement(): String {
        return "ad_accelerate_wifi"
    }

    override fun getAdPosition(): String {
        return if (fromSplash) AD_PLACE_FOR_SPLASH else AD_PLACE
    }

    override fun getAdType(): Int {
        return 18
    }

    override fun isFromSplash(): Boolean {
        return fromSplash
    }

    override fun showAdView(adView: View?, adType: Int) {
        adView?.let {
            // `addView` throws if the view already has a parent, so only an unattached view is
            // added. The container is emptied first so that it holds one ad at a time.
            if (adView.parent == null) {
                findViewById<FrameLayout>(R.id.flAdContainer).run {
                    removeAllViews()
                    addView(it)
                }
            }
        }
    }

    /**
     * Empties the container whatever view or type is passed in.
     */
    override fun clearAdContainer(adView: View?, adType: Int) {
        findViewById<FrameLayout>(R.id.flAdContainer).removeAllViews()
    }

    override fun onAdFailed() {
    }

    override fun delayShowAd() {
        // The coroutine is tied to `lifecycleScope`, so the 4-second wait and `showAd` are dropped
        // if the activity is destroyed first.
        lifecycleScope.launch {
            delay(4 * DateUtils.SECOND_IN_MILLIS)
            showAd()
        }
    }

    override fun onAdClosed() {
        adFinished = true
        // If `showAd` returns true, an ad follows. Only when it returns false and this activity is
        // on top of the stack does the flow move to the result; otherwise nothing happens here.
        if (showAd()) {
            AppHelper.logWithTag("ad_log", "动画结束了  看广告咯")
        } else {
            if (ActivityStack.topActivity() is WifiSpeedUpActivity) {
                AppHelper.log("动画完成了  跳转结果页")
                jumpToResult()
            }
        }
    }

    override fun onAdTick(tick: Int) {
    }

    override fun onAdRewarded() {
        AppHelper.log("广告播放完毕 跳转结果页")
        // A rewarded ad goes straight to the result, whatever `adFinished` holds.
        jumpToResult()
    }

    override fun onBackPressed() {
        // In splash mode, back presses are ignored entirely.
        if (fromSplash) {
            return
        }
        if (adFinished) {
            super.onBackPressed()
        } else {
            adapter.pauseAnimate()
            exitDialog.apply {
                clickListener = SpeedUpExitListener(this@WifiSpeedUpActivity)
                show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The rotation repeats forever, so it is cancelled here.
        outerCircleAnimator.cancel()
    }

    override fun onAdShow() {
        // When an ad appears, an open exit dialog is dismissed so it does not stay over the ad.
        if (exitDialog.isShowing) {
            exitDialog.dismiss()
        }
        StatsManager.getInstance()
            .onEvent("accelerate_wifi", if (fromSplash) "end_animation_start" else "end_animation")
    }

    private fun jumpToResult() {
        StatsManager.getInstance().onEvent("accelerate_wifi", if (fromSplash) "end_animation_start" else "end_animation")
        // Splash mode only finishes. The other mode starts the result screen once and then
        // finishes; a repeat call returns before `finish`.
        if (!fromSplash) {
            if (resultLaunched) {
                return
            }
            resultLaunched = true
            WifiResultActivity.start(this, 603)
        }
        finish()
    }

}
