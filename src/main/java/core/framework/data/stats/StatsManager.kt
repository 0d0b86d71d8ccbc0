/*
 * A single shared instance that writes each event and its label as one info-level log line under
 * the StatsManager tag.
 */
package core.framework.data.stats

import android.util.Log

/**
 * Records stats events to the log; the analytics server is not rebuilt.
 */
class StatsManager private constructor() {

    fun onEvent(event: String, label: String) {
        Log.i(TAG, "$event: $label")
    }

    companion object {
        const val TAG = "StatsManager"

        private val instance = StatsManager()

        fun getInstance() = instance
    }
}
