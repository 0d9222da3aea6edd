/*
 * Shows short toasts. When the activity is usable, it shows a custom view centred on screen;
 * otherwise it falls back to a plain toast on the context that SdkManager holds. Every overload
 * ends in the String variant, which picks one of these two paths.
 */
package com.torrora.android.sdk.ui

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager

object ToastUtils {
    /**
     * The fallback shows nothing if the message is null or empty, or if SdkManager has no context.
     */
    private fun showToast(msg: String?) {
        if (msg == null) {
            return
        }

        if (TextUtils.isEmpty(msg) || SdkManager.getInstance().context == null) {
            return
        }

        Toast.makeText(
            SdkManager
                .getInstance()
                .context, msg, Toast.LENGTH_SHORT
        ).show()
    }

    fun showToast(context: Activity?, resId: Int) {
        // With a null activity the resource is never resolved, so msg is null and the fallback
        // shows nothing.
        val msg = if (context != null) {
            context.getString(resId)
        } else {
            null
        }
        showToast(context, msg)
    }

    fun showToast(context: Activity?, msg: String?) {
        if (context != null && !context.isDestroyed && !context.isFinishing) {
            val view = View.inflate(context, R.layout.qg_toast, context.findViewById(R.id.toast_layout))
            val text: TextView = view.findViewById(android.R.id.message)
            text.text = msg
            // The toast uses the application context, even though its view was inflated from the
            // activity.
            val toast = Toast(context.applicationContext)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.setDuration(Toast.LENGTH_SHORT)
            toast.setView(view)
            toast.show()
        } else {
            // This path is taken when the activity is null, destroyed or finishing.
            showToast(msg)
        }
    }
}
