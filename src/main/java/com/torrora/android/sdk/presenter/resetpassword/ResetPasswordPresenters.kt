package com.torrora.android.sdk.presenter.resetpassword

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.account_util.form.LoginFormHelper
import com.torrora.android.sdk.ui.InputValidator

/**
 * The new-password page's form: the new password and, in the second field, the e-mail code that
 * the host passes on as the reset code.
 */
class ResetPasswordPresenter(activity: Activity, view: View) {
    private val form = LoginFormHelper(activity, view)

    fun getPassword() = form.getPassword()
    fun getConfirmPassword() = form.getCode()
    fun onStart() {}
}

/** The reset page's account field: reports its validity as the user types. */
class SendCodePresenter(view: View, activity: Activity) {
    interface EnableListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    private val form = LoginFormHelper(activity, view)
    private var enableListener: EnableListener? = null

    init {
        view.findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                enableListener?.onEnabledChanged(InputValidator.isEmailValid(s.toString()))
            }
        })
    }

    fun setEnableListener(listener: EnableListener) {
        enableListener = listener
    }

    fun getAccount() = form.getEmail()
    fun onStart() = enableListener?.onEnabledChanged(InputValidator.isEmailValid(form.getEmailEdit()?.text.toString()))
}
