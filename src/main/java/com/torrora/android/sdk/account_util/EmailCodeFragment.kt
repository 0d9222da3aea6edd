/*
 * Registration page built on LoginFormHelper. Sending a code is passed to the host's LoginCallback
 * with type 2. The host answers with EventBus actions that start the 60-second countdown or reset
 * the send button. A submit goes to the host's AccountActionsView only when the e-mail, code and
 * password are all filled.
 */
package com.torrora.android.sdk.account_util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.R
import com.torrora.android.sdk.account_util.form.LoginFormHelper
import com.torrora.android.sdk.event.SdkEvent
import com.torrora.android.sdk.login.BaseLoginFragment
import com.torrora.android.sdk.login.LoginCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Registration: e-mail, code (send code = type 2), password; submit registers and logs in. */
class EmailCodeFragment : BaseLoginFragment() {
    private var form: LoginFormHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.qg_fragment_email_code, container, false)
        val form = LoginFormHelper(requireActivity(), view)
        this.form = form
        // This page sends no request itself; the host activity does, and answers through the
        // SdkEvent handled below.
        form.setSendCodeListener {
            (activity as? LoginCallback)?.onLoginError(form.getEmail(), 2)
        }
        form.setSubmitListener {
            val email = form.getEmail()
            // The fields are checked in order, and an empty one short-circuits the rest. An empty
            // e-mail gives an empty code, which gives an empty password, so nothing is submitted.
            val code = if (email.isEmpty()) "" else form.getCode()
            val pwd = if (code.isEmpty()) "" else form.getPassword()
            // The password is passed twice, and "13" is the code InitData maps to e-mail login.
            if (pwd.isNotEmpty()) callBack.submitRegistration(email, code, pwd, pwd, "13")
        }
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressed() }
        return view
    }

    /**
     * Events arrive only between onStart and onStop, when BaseLoginFragment keeps this page
     * registered, and they are delivered on the main thread so the form can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SdkEvent) {
        when (event.action) {
            "send_code.success" -> form?.startCountDown(60)
            "send_code.failed" -> form?.resetSendCodeButton()
        }
    }

    /**
     * Back always cancels through the host's callback and returns true, so BaseActivity does not
     * also run its default back handling.
     */
    override fun onBackPressed(): Boolean {
        (activity as? LoginCallback)?.onCancel()
        return true
    }
}
