/*
 * Sets up app-wide helpers at process start. AppHelper gets the context first, then ActivityStack
 * is registered, so it tracks every activity created from here on.
 */
package com.zennora.lib

import android.app.Application
import com.blankj.utilcode.util.Utils
import core.base.app.activity.ActivityStack
import core.wifi.app.common.helper.AppHelper

class WifiApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppHelper.init(this)
        registerActivityLifecycleCallbacks(ActivityStack)
        Utils.init(this)
    }
}
