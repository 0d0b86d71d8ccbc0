/*
 * Shows one centered line of text as the whole screen. start launches the activity with the
 * caller's from value under KEY_FROM, which onCreate doesn't read.
 */
package com.zennora.lib.ui.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.zennora.lib.R

/**
 * The result page shown after a speed-up.
 */
class WifiResultActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            textSize = 20f
            setText(R.string.wifi_speed_up_result)
        })
    }

    companion object {
        /**
         * The intent extra key for the int given to start.
         */
        const val KEY_FROM = "key_from"

        fun start(context: Context, from: Int) {
            context.startActivity(Intent(context, WifiResultActivity::class.java).putExtra(KEY_FROM, from))
        }
    }
}
