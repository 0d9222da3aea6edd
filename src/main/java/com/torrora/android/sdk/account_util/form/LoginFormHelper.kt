/*
 * Binds the email, verification-code and password inputs, their clear and eye icons, and the
 * send-code and submit buttons found under a parent view, and handles their input filtering, icon
 * state and validation. The constructor looks up every view and wires all listeners at once.
 * Callers then register submit and send-code listeners and read values through getEmail,
 * getPassword and getCode, which show a toast and return an empty string on invalid input. The
 * send-code button is driven through startCountDown and resetSendCodeButton. Any view may be
 * absent from the layout, so every access to them goes through a safe call.
 */
package com.torrora.android.sdk.account_util.form

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.ui.InputValidator
import com.torrora.android.sdk.ui.ToastUtils
import java.lang.ref.WeakReference

class LoginFormHelper(
    private var activity: Activity?,
    private var parentView: View
) {
    private var emailRow: LinearLayout? = null
    private var codeRow: LinearLayout? = null
    private var passwordRow: LinearLayout? = null
    private var emailEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var codeEdit: EditText? = null

    private var sendCodeButton: Button? = null
    private var sendCodeListener: View.OnClickListener? = null

    /**
     * While true, the password watcher leaves the eye icon's visibility alone and only toggles the
     * clear icon.
     */
    private var forceEyeVisible = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Toasts get the activity through this weak reference, so get() can return null once the
     * activity is gone, and that null is passed straight to ToastUtils.
     */
    private val activityRef: WeakReference<Activity>

    private var submitButton: Button? = null
    private var submitListener: View.OnClickListener? = null

    private var emailClearIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null

    init {
        emailRow =
            parentView.findViewById<LinearLayout>(R.id.ll_email)
        codeRow =
            parentView.findViewById<LinearLayout>(R.id.ll_code)
        passwordRow =
            parentView.findViewById<LinearLayout>(R.id.ll_password)
        emailEdit = parentView.findViewById<EditText>(R.id.et_email)
        passwordEdit = parentView.findViewById<EditText>(R.id.et_password)
        codeEdit = parentView.findViewById<EditText>(R.id.et_code)
        emailClearIcon = parentView.findViewById<ImageView>(R.id.iv_email_clear)

        passwordClearIcon = parentView.findViewById<ImageView>(R.id.iv_password_clear)
        passwordEyeIcon = parentView.findViewById<ImageView>(R.id.iv_password_eye)

        submitButton = parentView.findViewById<Button>(R.id.btn_submit)
        sendCodeButton = parentView.findViewById<Button>(R.id.btn_send_code)
        // Assigned in init because it is a val; the listeners set up next only run later, on user
        // input, so they always see it set.
        activityRef = WeakReference<Activity>(activity)
        setupListeners()
    }

    private fun setupListeners() {
        // Each field gets a character filter plus a length cap: 20 characters for the password and
        // 50 for the email.
        val pwdFilter = AccountCharFilter.create()
        val pwdLengthFilter = InputFilter.LengthFilter(20)
        passwordEdit?.setFilters(arrayOf<InputFilter>(pwdFilter, pwdLengthFilter))
        val emailFilter = AccountCharFilter.create()
        val emailLengthFilter = InputFilter.LengthFilter(50)
        emailEdit?.setFilters(arrayOf<InputFilter>(emailFilter, emailLengthFilter))
        emailEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // The clear icon shows whenever the field holds any text and hides when it is
                // emptied, including by the clear icon itself.
                if ("" != getEmailEdit()?.getText().toString()) {
                    emailClearIcon?.setVisibility(View.VISIBLE)
                } else {
                    emailClearIcon?.setVisibility(View.GONE)
                }
                isFormValid()
            }
        })
        emailEdit?.setOnClickListener { v -> onNoOpClick(v) }
        emailClearIcon?.setOnClickListener { v -> emailEdit?.setText("") }
        passwordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Strip CJK characters from the password (from the end, as each delete re-enters
                // this watcher and shortens the text)
                if (editable.length > 0) {
                    val length = editable.length
                    // A nested watcher pass caused by a delete may already have shortened the
                    // text, so index i can lie past the end; getOrElse then yields a space, which
                    // is kept. For example, "ab中c" keeps 'c' at index 3, then deletes '中' at index
                    // 2, leaving "abc".
                    for (i in length - 1 downTo 0) {
                        val c = editable.getOrElse(i) { ' ' }
                        // This range is the CJK Unified Ideographs block, U+4E00 to U+9FFF.
                        if (c >= '\u4e00' && c < '\ua000') {
                            editable.delete(i, i + 1)
                        }
                    }
                }
                if ("" != passwordEdit?.getText().toString()) {
                    if (!forceEyeVisible) {
                        passwordEyeIcon?.setVisibility(View.VISIBLE)
                    }
                    passwordClearIcon?.setVisibility(View.VISIBLE)
                } else {
                    if (!forceEyeVisible) {
                        passwordEyeIcon?.setVisibility(View.GONE)
                    }
                    passwordClearIcon?.setVisibility(View.GONE)
                }
                isFormValid()
            }
        })
        passwordEyeIcon?.setOnClickListener {
            // Identity check against the singleton: any other transformation, including the
            // password mask, switches to plain text. Each branch moves the cursor to the end and
            // swaps the icon.
            if (passwordEdit?.getTransformationMethod() !== HideReturnsTransformationMethod.getInstance()) {
                passwordEdit?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                passwordEdit?.getText()?.let { passwordEdit?.setSelection(it.length) }
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                passwordEdit?.setTransformationMethod(PasswordTransformationMethod.getInstance())
                passwordEdit?.getText()?.let { passwordEdit?.setSelection(it.length) }
                passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        }
        passwordClearIcon?.setOnClickListener {
            passwordEdit?.setText("")
        }
        codeEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                isFormValid()
            }
        })
        submitButton?.setOnClickListener {
            submitListener?.onClick(it)
        }
        sendCodeButton?.setOnClickListener(View.OnClickListener { v ->
            if ((emailEdit != null && !InputValidator.isEmailValid(getEmail()))) {
                return@OnClickListener
            }
            sendCodeListener?.onClick(v)
        })
    }

    private fun onNoOpClick(v: View?) {
    }

    private fun getResourceString(id: Int): String {
        // Strings come from the SdkManager context rather than the activity.
        return SdkManager.getInstance().getContext().getResources().getString(id)
    }

    /**
     * A missing field counts as valid, and the code field is skipped while its row is GONE, so a
     * form without a visible code row is judged on email and password alone.
     */
    private fun isFormValid(): Boolean {
        val isEmailValid = emailEdit == null || InputValidator.isEmailValid(
            emailEdit?.getText().toString()
        )
        val isPasswordValid = passwordEdit == null || InputValidator.isPasswordValid(
            passwordEdit?.getText().toString()
        )
        val isCodeValid = if (codeEdit == null || codeRow?.getVisibility() == View.GONE) true else InputValidator.isCodeValid(
            codeEdit?.getText().toString()
        )
        return isEmailValid && isPasswordValid && isCodeValid
    }

    fun getCode(): String {
        // A missing code field has length 0, so it produces the "code empty" toast. A present but
        // invalid code gets the "empty" toast when blank and the "invalid" toast otherwise; both
        // cases return an empty string.
        return if (codeEdit == null || !InputValidator.isCodeValid(codeEdit?.getText().toString())) {
            if ((codeEdit?.getText()?.length ?: 0) == 0) {
                ToastUtils.showToast(
                    activityRef.get(),
                    getResourceString(R.string.hw_error_code_empty)
                )
            } else {
                ToastUtils.showToast(
                    activityRef.get(),
                    getResourceString(R.string.hw_error_code_invalid)
                )
            }
            ""
        } else {
            codeEdit?.getText().toString()
        }
    }

    fun getEmail(): String {
        // The text is converted with toString on a nullable receiver, so a missing field is
        // checked as the string "null".
        return if (InputValidator.isEmailValid(
                emailEdit?.getText().toString()
            )
        ) emailEdit?.getText().toString() else {
            ToastUtils.showToast(
                activityRef.get(),
                getResourceString(R.string.hw_error_email_invalid)
            )
            ""
        }
    }

    fun getPassword(): String {
        return if (InputValidator.isPasswordValid(
                passwordEdit?.getText().toString()
            )
        ) passwordEdit?.getText().toString() else {
            ToastUtils.showToast(
                activityRef.get(),
                getResourceString(R.string.hw_error_password_invalid)
            )
            ""
        }
    }

    fun getEmailEdit(): EditText? {
        return emailEdit
    }

    fun setSendCodeListener(sendCodeListener: View.OnClickListener?) {
        this.sendCodeListener = sendCodeListener
    }

    /**
     * setText fires the text watchers, so the clear and eye icons hide as each field empties.
     */
    fun clearInputs() {
        passwordEdit?.setText("")
        emailEdit?.setText("")
        codeEdit?.setText("")
    }


    /**
     * The button stays disabled until onFinish re-enables it and restores its label. For 60
     * seconds the timer runs 60000 ms with 1000 ms ticks, and each label is the whole seconds
     * left, floored, so 59999 ms shows "59s".
     */
    fun startCountDown(seconds: Int) {
        sendCodeButton?.setEnabled(false)
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendCodeButton?.setText(((millisUntilFinished / 1000).toString() + "s"))
            }

            override fun onFinish() {
                sendCodeButton?.setText(getResourceString(R.string.hw_msg_email_code))
                sendCodeButton?.setEnabled(true)
            }
        }
        countDownTimer?.start()
    }

    fun setSubmitListener(submitListener: View.OnClickListener?) {
        this.submitListener = submitListener
    }

    /**
     * Cancelling drops the pending onFinish, so a stale timer cannot later overwrite the label.
     * The label and enabled state are then restored at once.
     */
    fun resetSendCodeButton() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        sendCodeButton?.setText(getResourceString(R.string.hw_msg_email_code))
        sendCodeButton?.setEnabled(true)
    }
}
