/*
 * Ties a banner ad to an activity's lifecycle once it is registered as an observer. On create it
 * loads a banner for adPosition and reports either the view or the failure to adListener. On
 * destroy it hands the same view back for removal. adType is only passed through to the listener,
 * and style and placement are only logged.
 */
package com.zennora.lib.ui.data

import ads.AdNetwork
import android.app.Activity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import core.wifi.app.common.helper.AppHelper

/**
 * Loads a banner ad when its activity is created and tells [adListener] to show it, or to clear it
 * when the activity is destroyed.
 */
class HomeBannerAdModel(
    private val activity: Activity,
    private val adType: Int,
    private val adPosition: String,
    private val placement: String,
    private val style: String
) : LifecycleEventObserver {

    interface AdListener {
        fun showAdView(adView: View?, adType: Int)
        fun clearAdContainer(adView: View?, adType: Int)
        fun onAdFailed()
    }

    var adListener: AdListener? = null

    private var adView: View? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                AppHelper.logWithTag("ad_log", "load banner $adPosition ($style) for $placement")
                adView = AdNetwork.loadBanner(activity, adPosition)
                // adListener must be set before ON_CREATE arrives, because the load isn't repeated
                // and its result would be lost.
                if (adView == null) adListener?.onAdFailed() else adListener?.showAdView(adView, adType)
            }
            // The stored view is passed even when the load failed, so clearAdContainer can receive
            // null.
            Lifecycle.Event.ON_DESTROY -> adListener?.clearAdContainer(adView, adType)
            else -> {}
        }
    }
}
