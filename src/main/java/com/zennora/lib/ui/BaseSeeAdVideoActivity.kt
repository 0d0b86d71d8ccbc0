/*
 * A base class for screens that play a full-screen ad. onCreate sets the layout, runs the two
 * setup hooks, loads the ad for getAdPosition and getAdType, and then calls delayShowAd, which
 * decides when showAd is called. showAd forwards the ad's show, tick, reward and close events to
 * the abstract callbacks.
 */
package com.zennora.lib.ui

import ads.AdNetwork
import ads.FullScreenAd
import android.os.Bundle
import androidx.activity.ComponentActivity
import core.wifi.app.common.helper.AppHelper

/**
 * A screen that plays a full-screen ad: it loads the ad of [getAdPosition] when created and asks
 * [delayShowAd] when to show it.
 */
abstract class BaseSeeAdVideoActivity : ComponentActivity() {

    private var fullScreenAd: FullScreenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The hooks run before the ad load, so values they set are ready when the getAd methods
        // are called below.
        onCreateInit(savedInstanceState)
        initViews()
        AppHelper.logWithTag("ad_log", "load ${getAdPosition()} for ${getAdPlacement()}, from splash: ${isFromSplash()}")
        fullScreenAd = AdNetwork.loadFullScreen(getAdPosition(), getAdType())
        // Called right after the load starts. Until the ad reports ready, showAd returns false.
        delayShowAd()
    }

    open fun onCreateInit(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    abstract fun getLayoutId(): Int

    abstract fun getAdPlacement(): String

    abstract fun getAdPosition(): String

    abstract fun getAdType(): Int

    abstract fun isFromSplash(): Boolean

    abstract fun delayShowAd()

    /**
     * Shows the full-screen ad if one is ready; false when there is none.
     */
    fun showAd(): Boolean {
        // A missing ad or one that isn't ready gives false without showing anything, so the caller
        // can take another path.
        val ad = fullScreenAd?.takeIf { it.isReady } ?: return false
        ad.show(object : FullScreenAd.Callback {
            override fun onShow() = onAdShow()
            override fun onTick(tick: Int) = onAdTick(tick)
            override fun onRewarded() = onAdRewarded()
            override fun onClosed() = onAdClosed()
        })
        return true
    }

    abstract fun onAdShow()

    abstract fun onAdTick(tick: Int)

    abstract fun onAdRewarded()

    abstract fun onAdClosed()
}
