/*
 * Runs the password-reset screen. When the view is created, it wires the exit, submit and resend
 * controls and starts a 60-second resend lockout. Submit reads both password fields from the
 * presenter and passes them, with the account, to the host's `LoginCallback`. Resend reports the
 * account with code 4 and restarts the lockout. `setAccount` must be called before submit or
 * resend, or an empty account is sent.
 */
package com.torrora.android.sdk.login.register

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.login.LoginCallback
import com.torrora.android.sdk.presenter.resetpassword.ResetPasswordPresenter
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {
    /**
     * Set in `onAttach` only when the host implements `LoginCallback`. It is held weakly, so every
     * callback is silently skipped if the host is not a `LoginCallback` or has been collected.
     */
    private var listener: WeakReference<LoginCallback>? = null
    private var presenter: ResetPasswordPresenter? = null
    /**
     * Stays empty until `setAccount` is called. It is passed unchanged to every callback.
     */
    private var account: String = ""

    //<editor-fold desc="resendCodeTimer">
    private var resendTimer: CountDownTimer? = null
    /**
     * Assigned in `initViews`. The timer callbacks and `onStop` restyle it from there.
     */
    private var resendButton: TextView? = null
    //</editor-fold>

    private fun initViews(view: View) {
        val tvSubmit: TextView? = view.findViewById(R.id.tv_submit)
        resendButton = view.findViewById(R.id.tv_code_resend)

        // A new presenter is built each time the view is inflated, so the `onStart` forwarding
        // acts on the current view.
        presenter = ResetPasswordPresenter(requireActivity(), view)

        view.findViewById<View?>(R.id.ib_exit)?.apply {
            setOnClickListener(this@ResetPasswordFragment::onExitClick)
        }
        tvSubmit?.apply {
            setOnClickListener(this@ResetPasswordFragment::onSubmitClick)
        }
        resendButton?.apply {
            setOnClickListener(this@ResetPasswordFragment::onResendClick)
        }

        // The lockout begins as soon as the screen is built, so resend is locked from the first
        // display.
        startResendTimer()
    }

    private fun onExitClick(view: View) {
        onBackPressed()
    }

    private fun onSubmitClick(view: View) {
        val password = presenter?.getPassword() ?: ""
        val confirmPassword = presenter?.getConfirmPassword() ?: ""
        // Both fields must be non-empty. For example, password "abc" with an empty confirmation
        // sends nothing. A null presenter yields "" and also blocks the callback.
        if (("" != password) and ("" != confirmPassword)) {
            listener?.get()?.onLoginSuccess(account, password, confirmPassword)
        }
    }

    private fun onResendClick(view: View) {
        // Reports the account with code 4 through the error callback, then restarts the lockout.
        listener?.get()?.onLoginError(account, 4)
        startResendTimer()
    }

    // Keeps the resend button disabled for 60 seconds, showing the remaining seconds
    private fun startResendTimer(){
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // 1 * 60 * 1000 = 60000 ms in total, with a tick every 1000 ms.
        resendTimer = object : CountDownTimer(1 * 60 * 1000, 1000) {
            override fun onFinish() {
                resendButton?.text = getString(R.string.hw_inputBox_resendCode)
                resendButton?.isClickable = true
                resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Clickability is switched off on each tick rather than up front. The first tick
                // fires right after `start()`.
                resendButton?.isClickable = false
                // Integer division drops the fraction: 59400 ms left gives 59, shown as "59s".
                resendButton?.text = (millisUntilFinished / 1000).toString() + "s"
            }
        }
        resendTimer?.start()
    }

    fun setAccount(account: String) {
        this.account = account
    }

    /**
     * Notifies cancel and stops the countdown. Returning true marks the back press as handled
     * here.
     */
    override fun onBackPressed(): Boolean {
        listener?.get()?.onCancel()
        resendTimer?.cancel()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginCallback)
            listener = WeakReference(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false).also {
        initViews(it)
    }

    override fun onDestroy() {
        super.onDestroy()
        resendTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onStop() {
        super.onStop()
        resendTimer?.cancel()
        // Restores the button to its ready state. The timer is not restarted when the fragment
        // starts again, so resend stays clickable after returning.
        resendButton?.text = getString(R.string.hw_inputBox_resendCode)
        resendButton?.isClickable = true
        resendButton?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }
}
