/*
 * Reveals its items one at a time on the main thread. showNext inserts the next item and posts
 * itself again after that item's duration, and once every item is shown it calls onAdClosed on the
 * listener. getItemCount reports only the revealed items, so the list grows as the steps appear.
 */
package com.zennora.lib.ui.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core.wifi.biz.ui.data.CommonAnimateBean

/**
 * Shows its steps one after another, each for its duration, and tells [animateListener] when the
 * last step is done.
 */
class CommonAnimateAdapter(private val items: ArrayList<CommonAnimateBean>) :
    RecyclerView.Adapter<CommonAnimateAdapter.Holder>() {

    interface AnimateListener {
        /** The last step is done. */
        fun onAdClosed()
    }

    var animateListener: AnimateListener? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The number of revealed items, which is also the index of the next item to reveal.
     */
    private var shownCount = 0

    private val nextStep = Runnable { showNext() }

    fun startAnimate() {
        showNext()
    }

    fun pauseAnimate() {
        // Only the pending step is removed and shownCount stays, so startAnimate later reveals the
        // next item at once.
        handler.removeCallbacks(nextStep)
    }

    private fun showNext() {
        // With three items, the fourth call lands here. An empty list reports completion on the
        // first call, and each later call reports it again.
        if (shownCount == items.size) {
            animateListener?.onAdClosed()
            return
        }
        shownCount++
        notifyItemInserted(shownCount - 1)
        // The delay is the new item's duration, 1000 ms by default, before the next item appears.
        handler.postDelayed(nextStep, items[shownCount - 1].duration)
    }

    override fun getItemCount() = shownCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        setTextColor(Color.WHITE)
        textSize = 16f
        setPadding(32, 16, 32, 16)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = items[position].text
    }

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
