/*
 * Runs the first reset step, where the account is entered. The presenter owns the input and
 * reports through `EnableListener` whether submit should be enabled. Submit reads the account and,
 * if it is non-empty, passes it with code 4 to the host's `onLoginError`. Exit and back both
 * notify `onCancel`.
 */
package com.torrora.android.sdk.login.register

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.login.LoginCallback
import com.torrora.android.sdk.presenter.resetpassword.SendCodePresenter
import java.lang.ref.WeakReference

class ResetPasswordSendCodeFragment : BaseFragment() {
    /**
     * Set in `onAttach` only for a `LoginCallback` host. It is held weakly, so callbacks are
     * skipped if that host is absent or collected.
     */
    private var listener: WeakReference<LoginCallback>? = null
    private var presenter: SendCodePresenter? = null

    private fun initViews(view: View) {
        val tvSubmit: TextView? = view.findViewById(R.id.tv_submit)
        val activity: FragmentActivity = requireActivity()
        // Built on each view inflation. The listener toggles the submit control whenever the
        // presenter reports a change in enabled state.
        presenter = SendCodePresenter(view, activity).apply {
            setEnableListener(object : SendCodePresenter.EnableListener {
                override fun onEnabledChanged(enabled: Boolean) {
                    tvSubmit?.isEnabled = enabled
                }
            })
        }

        view.findViewById<View?>(R.id.ib_exit)?.apply {
            setOnClickListener(this@ResetPasswordSendCodeFragment::onExitClick)
        }
        tvSubmit?.apply {
            setOnClickListener(this@ResetPasswordSendCodeFragment::onSubmitClick)
        }
    }

    private fun onExitClick(view: View) {
        listener?.get()?.onCancel()
    }

    private fun onSubmitClick(view: View) {
        // The `!!` relies on `initViews` having run in `onCreateView`, which happens before any
        // click can arrive.
        val account = presenter!!.getAccount()
        // An empty account sends no callback.
        if ("" == account){
            return
        }
        // Uses the same code 4 that `ResetPasswordFragment` sends on resend.
        listener?.get()?.onLoginError(account, 4)
    }

    /**
     * Returning true consumes the back press after notifying cancel.
     */
    override fun onBackPressed(): Boolean {
        listener?.get()?.onCancel()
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
    ): View? = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false).also {
        initViews(it)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }
}
