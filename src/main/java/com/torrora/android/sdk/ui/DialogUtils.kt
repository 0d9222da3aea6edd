/*
 * Shows a modal dialog with a title and a message, built from a layout resource, whose single
 * button only closes it.
 */
package com.torrora.android.sdk.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R

object DialogUtils {

    fun showConfirmDialog(context: Context, title: String, message: String) {

        // With a null parent, the layout_ attributes on the layout's root view are ignored when it
        // is inflated.
        val layout = LayoutInflater.from(context).inflate(R.layout.qg_dialog_with_confirm, null)

        val titleText = layout.findViewById<TextView>(R.id.dialog_txt_title)
        val messageText = layout.findViewById<TextView>(R.id.dialog_txt_message)
        val okBtn = layout.findViewById<Button>(R.id.dialog_left_btn)

        titleText.text = title
        messageText.text = message

        val dialog = Dialog(context, R.style.hw_activityDialog)
        dialog.setContentView(layout)

        // The listener is set after the Dialog exists because it has to capture dialog in order to
        // dismiss it.
        okBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
