/*
 * Builds a horizontal bar in code: a back icon whose click calls onBackPressed on the hosting
 * activity, followed by a white title. setTitle and setLeftBtnResource change the two views after
 * construction.
 */
package com.ludashi.framework.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zennora.lib.R

/**
 * A navigation bar: a left button that goes back, and a title.
 */
class NaviBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val leftButton = ImageView(context).apply {
        setImageResource(R.drawable.icon_navi_back)
        scaleType = ImageView.ScaleType.CENTER
        // The safe cast makes the click do nothing when the view's context isn't an Activity, such
        // as a wrapped context.
        setOnClickListener { (context as? Activity)?.onBackPressed() }
    }

    private val titleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 18f
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The button fills the bar's height, and CENTER scaling keeps its icon at natural size in
        // the middle.
        addView(leftButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(titleView)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /** Sets the left button's image; 0 hides the button. */
    fun setLeftBtnResource(resId: Int) {
        // Zero means no resource, so the button is hidden rather than given an empty image. Any
        // other id also makes a hidden button visible again.
        if (resId == 0) {
            leftButton.visibility = GONE
        } else {
            leftButton.visibility = VISIBLE
            leftButton.setImageResource(resId)
        }
    }
}
