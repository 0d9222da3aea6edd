package com.torrora.android.sdk.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.torrora.android.sdk.R

/** Asks a guest to bind the account before switching; OK goes on, cancel and X stay. */
class GuestBindDialog(activity: Activity, private val switching: Boolean, private val listener: OnDialogClickListener) :
    Dialog(activity, R.style.hw_activityDialog) {
    interface OnDialogClickListener {
        fun onOKClick()
        fun onCancelClick()
        fun onXClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_dialog_guest_bind)
        findViewById<Button>(R.id.dialog_left_btn).apply {
            setText(if (switching) R.string.hw_switch_account else android.R.string.ok)
            setOnClickListener { dismiss(); listener.onOKClick() }
        }
        findViewById<Button>(R.id.dialog_right_btn).setOnClickListener { dismiss(); listener.onCancelClick() }
        findViewById<View>(R.id.ib_exit).setOnClickListener { dismiss(); listener.onXClick() }
    }
}
