package com.torrora.android.sdk.base

import android.os.SystemClock
import android.view.View

/** Passes a click on only when the previous one passed at least 500 ms ago. */
class SingleClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {
    /**
     * -1 means no click has passed yet, so the first click always goes through.
     */
    private var last = -1L

    override fun onClick(v: View) {
        // elapsedRealtime is used because it doesn't jump when the wall clock is changed.
        val now = SystemClock.elapsedRealtime()
        // Dropped clicks don't move last. Clicks at 1000, 1300 and 1600 ms let 1000 and 1600
        // through.
        if (last >= 0 && now - last < 500) return
        last = now
        onClick.invoke(v)
    }
}
