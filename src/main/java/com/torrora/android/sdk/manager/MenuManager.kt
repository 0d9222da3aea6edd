/*
 * Builds the floating menu as a dialog of text rows and passes taps to one shared listener.
 */
package com.torrora.android.sdk.manager

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.R

abstract class MenuClickListener {
    /**
     * index is the row's 1-based position in qg_menu_items.
     */
    abstract fun onItemClick(view: View, index: Short)
}

/** The floating menu: items 1 account, 2 web page, 3 customer service, 4 switch account. */
object MenuManager {
    /**
     * A single listener shared by every menu shown; setting a new one replaces the old.
     */
    private var listener: MenuClickListener? = null

    fun setMenuClickListener(l: MenuClickListener) {
        listener = l
    }

    @JvmStatic
    fun show(activity: Activity): Dialog {
        val dialog = Dialog(activity, R.style.hw_activityDialog)
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // One row for each string in qg_menu_items, in array order.
        activity.resources.getStringArray(R.array.qg_menu_items).forEachIndexed { i, s ->
            list.addView(TextView(activity).apply {
                text = s
                setPadding(40, 24, 40, 24)
                // The dialog closes before the listener runs. The index is one-based, so the first
                // row gives 1.
                setOnClickListener { v -> dialog.dismiss(); listener?.onItemClick(v, (i + 1).toShort()) }
            })
        }
        dialog.setContentView(list)
        dialog.show()
        // The dialog is returned so the caller can close it.
        return dialog
    }
}
