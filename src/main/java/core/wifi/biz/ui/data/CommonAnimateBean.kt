package core.wifi.biz.ui.data

import android.text.format.DateUtils

/**
 * One step of an animated list: its text, how long it stays the current step, and its kind.
 */
data class CommonAnimateBean(val text: String, val duration: Long = DateUtils.SECOND_IN_MILLIS, val type: Int = 0)
