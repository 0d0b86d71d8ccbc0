/*
 * Builds an exit dialog from a layout in its init block; callers then fill it through setters that
 * write straight into the layout's views. Both button clicks dismiss the dialog first and then
 * notify clickListener, so a listener that finishes the activity runs after the dialog is gone.
 * topIconRes and buttonStyle update their views only when assigned, so their initial values touch
 * no view.
 */
package core.wifi.biz.ui.widget.dialog

import ads.AdNetwork
import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zennora.lib.R

/**
 * Asks whether to leave a screen: a top icon, title, content, two buttons and a banner ad.
 * Either button closes the dialog before telling [clickListener].
 */
class ConfirmExitDialog(context: Context) : Dialog(context) {

    interface ClickListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    var clickListener: ClickListener? = null

    var topIconRes = 0
        set(value) {
            field = value
            // The view is looked up on each set, which works because the layout is set during
            // construction.
            findViewById<ImageView>(R.id.ivDialogTop).setImageResource(value)
        }

    /** 2 puts the emphasis on the positive button, any other style on the negative one. */
    var buttonStyle = 1
        set(value) {
            field = value
            // The two buttons always get opposite colors.
            positiveButton.setBackgroundResource(if (value == 2) R.color.button_strong else R.color.button_weak)
            negativeButton.setBackgroundResource(if (value == 2) R.color.button_weak else R.color.button_strong)
        }

    private val positiveButton: Button

    private val negativeButton: Button

    init {
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm_exit)
        positiveButton = findViewById(R.id.btnDialogPositive)
        negativeButton = findViewById(R.id.btnDialogNegative)
        positiveButton.setOnClickListener {
            dismiss()
            clickListener?.onPositiveClick()
        }
        negativeButton.setOnClickListener {
            dismiss()
            clickListener?.onNegativeClick()
        }
    }

    fun setBannerAdKey(key: String) {
        // A null banner adds nothing. Each call appends another view to the container.
        AdNetwork.loadBanner(context, key)?.let { findViewById<FrameLayout>(R.id.flDialogBanner).addView(it) }
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.tvDialogTitle).text = text
    }

    fun setContentText(text: String) {
        findViewById<TextView>(R.id.tvDialogContent).text = text
    }

    fun setPositiveText(text: String) {
        positiveButton.text = text
    }

    fun setNegativeText(text: String) {
        negativeButton.text = text
    }
}
