/*
 * The dialog has already dismissed itself before either call, so the positive click needs to do
 * nothing at all.
 */
package core.wifi.biz.ui

import android.app.Activity
import core.wifi.biz.ui.widget.dialog.ConfirmExitDialog

/**
 * The speed-up exit dialog's buttons: the negative one closes the activity, the positive one keeps it.
 */
class SpeedUpExitListener(private val activity: Activity) : ConfirmExitDialog.ClickListener {

    override fun onPositiveClick() {}

    override fun onNegativeClick() {
        activity.finish()
    }
}
