/*
 * Holds the application context for app-wide use and writes debug logs. init must run before
 * getContext, or the lateinit access throws.
 */
package core.wifi.app.common.helper

import android.content.Context
import android.util.Log

object AppHelper {

    private const val TAG = "AppHelper"

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context = context

    fun log(msg: String) = logWithTag(TAG, msg)

    fun logWithTag(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
