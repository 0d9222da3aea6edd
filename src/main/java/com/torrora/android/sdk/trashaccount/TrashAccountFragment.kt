/*
 * The first step of account deletion: a page whose yes and no buttons do nothing themselves. Each
 * click is forwarded to a TrashAccountListener, so the host decides what happens next.
 */
package com.torrora.android.sdk.trashaccount

import android.view.View
import android.widget.Button
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseFragment2

class TrashAccountFragment(hostListener: TrashAccountListener? = null) : BaseFragment2() {
    /** Re-created by the framework without arguments, the page reports to its host activity. */
    private val listener by lazy { hostListener ?: activity as TrashAccountListener }

    override fun onReady() {
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account
    }

    override fun initView(view: View) {
        val btnDestroyYes: Button? = view.findViewById(R.id.hw_btn_destroy_account_yes)
        // A missing button in the layout is skipped, so that choice is never reported.
        btnDestroyYes?.setOnClickListener {
            listener.onYesClicked()
        }
        val btnDestroyMo: Button? = view.findViewById(R.id.hw_btn_destroy_account_mo)
        btnDestroyMo?.setOnClickListener {
            listener.onNoClicked()
        }
    }

    override fun isHideTitle(): Boolean {
        return false
    }

    interface TrashAccountListener{
        fun onYesClicked()
        fun onNoClicked()
    }
}
