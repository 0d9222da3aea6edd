/*
 * The confirm step of account deletion. The destroy button is enabled only after the user types
 * the confirm string exactly. A click then shows loading and asks TrashAccountPresenter for a
 * guest or normal deletion. The presenter answers through onTrashSuccess or onTrashFail, and both
 * hide loading and call the finish listener. Only success also shows a toast and switches the
 * account.
 */
package com.torrora.android.sdk.trashaccount

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.mvp.BaseMvpFragment
import com.torrora.android.sdk.mvp.presenter.TrashAccountPresenter
import com.torrora.android.sdk.ui.ToastUtils

/**
 * guestMode defaults to whether the current user is a guest, read once at construction; a null
 * user counts as not a guest.
 */
class TrashAccountConfirmFragment(private val guestMode: Boolean = SdkManager.getInstance().getUser()?.isGuest() == true, hostListener: OnFinishListener? = null) : BaseMvpFragment<TrashAccountPresenter.TrashAccountView, TrashAccountPresenter>(), TrashAccountPresenter.TrashAccountView {
    /** Re-created by the framework without arguments, the page reports to its host activity. */
    private val finishListener by lazy { hostListener ?: activity as OnFinishListener }

    override fun onTrashSuccess() {
        hideLoading()
        // If the fragment is already detached, the toast and the account switch are skipped, but
        // the finish listener still runs.
        activity?.let {
            // Guests and normal accounts get different success texts, chosen by the guestMode
            // flag.
            ToastUtils.showToast(it, getString(if (guestMode) R.string.hw_account_trash_success_content_2 else
                R.string.hw_account_trash_success_content_1))
            SdkManager.getInstance().switchAccount(it)
        }
        finishListener.onFinish()
    }

    override fun onTrashFail(msg: String) {
        Log.d(TAG, "trashAccountFail $msg")
        hideLoading()
        // A failure only logs the message and closes the page; no toast is shown.
        finishListener.onFinish()
    }

    override fun onReady() {
    }

    override fun getLayoutId(): Int {
        return R.layout.qg_fragment_trash_account_confirm
    }

    override fun createPresenter(): TrashAccountPresenter {
        return TrashAccountPresenter(this)
    }

    override fun initView(view: View) {
        Log.d(TAG, "initView")
        val btnDestroyYes: Button? = view.findViewById(R.id.hw_btn_destroy_account_yes)
        btnDestroyYes?.setOnClickListener {
            showLoading()
            Log.d(TAG, "请求cUserTrash接口")
            // guestMode, fixed at construction, decides which presenter call is made; the result
            // arrives later through onTrashSuccess or onTrashFail.
            if (guestMode) {
                getPresenter().trashGuestAccount()
            } else {
                getPresenter().trashAccount()
            }
        }
        val btnDestroyMo: Button? = view.findViewById(R.id.hw_btn_destroy_account_mo)
        btnDestroyMo?.setOnClickListener {
            finishListener.onFinish()
        }
        val text: EditText? = view.findViewById(R.id.et_input)
        text?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                   val btnDestroyYes: Button? = view.findViewById(R.id.hw_btn_destroy_account_yes)
                   // The comparison is exact, so case and extra spaces matter; for example, a
                   // trailing space leaves the button disabled.
                   if (it.toString() == getString(R.string.hw_account_trash_content_confirm_input)) {
                       btnDestroyYes?.isEnabled = true
                   } else {
                       btnDestroyYes?.isEnabled = false
                   }
                } ?: run {
                    val btnDestroyYes: Button? = view.findViewById(R.id.hw_btn_destroy_account_yes)
                    btnDestroyYes?.isEnabled = false
                }
            }
        })
    }

    interface OnFinishListener{
        fun onFinish()
    }

    companion object {
        private const val TAG = "QGTrashAccountConfirm"
    }
}
