/*
 * Base of the login pages. It holds the host's AccountActionsView and reaches the host's loading
 * dialog. It is registered on EventBus only while started, so events posted while it is stopped
 * are missed.
 */
package com.torrora.android.sdk.login

import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.base.BaseFragment
import org.greenrobot.eventbus.EventBus

/** A login page: its host's callback, the host's loading indicator, EventBus while started. */
abstract class BaseLoginFragment : BaseFragment() {
    /**
     * Must be set through setCallback before a page submits, or the first use throws.
     */
    lateinit var callBack: AccountActionsView

    fun setCallback(callback: AccountActionsView) {
        callBack = callback
    }

    fun showLoading(msg: String) {
        (activity as? BaseActivity)?.showLoading(msg)
    }

    fun dismissLoading() {
        (activity as? BaseActivity)?.dismissLoading()
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if a subscriber has no @Subscribe method, so every subclass must declare
        // at least one.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
