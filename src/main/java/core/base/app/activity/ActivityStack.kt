/*
 * Keeps a list of activities from their create callback to their destroy callback, so topActivity
 * gives the most recently created activity that is still alive.
 */
package core.base.app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's live activities, in the order they were created.
 */
object ActivityStack : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    /**
     * Null when no activity is alive. The order is by creation, not by which activity is in front.
     */
    fun topActivity(): Activity? = activities.lastOrNull()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
