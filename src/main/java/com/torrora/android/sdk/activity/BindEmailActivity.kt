/*
 * Screen for binding an e-mail to the current account, sharing the registration page's layout and
 * form. It sends the code request and the bind request itself. A successful bind passes the
 * server's answer to SdkManager.notifyBindInfo, which tells the game, and then finishes with
 * RESULT_OK. Every failure shows the server's message and runs the step's own recovery.
 */
package com.torrora.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.account_util.form.LoginFormHelper
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.http.bean.BindInfo
import com.torrora.android.sdk.network.ApiException
import com.torrora.android.sdk.network.ApiRequest
import com.torrora.android.sdk.network.ResultCallback
import org.json.JSONObject

/** Binds an e-mail address (with its code and a password) to the current account. */
class BindEmailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.qg_fragment_email_code, null)
        setContentView(view)
        val form = LoginFormHelper(this, view)
        form.setSendCodeListener {
            // Type "2" is the same code type the registration page passes on. Success starts a
            // 60-second countdown and failure re-enables the send button.
            post("/v1/user/sendEmailCode", JSONObject().put("email", form.getEmail()).put("type", "2"),
                { form.startCountDown(60) }, { form.resetSendCodeButton() })
        }
        form.setSubmitListener {
            val email = form.getEmail()
            val code = if (email.isEmpty()) "" else form.getCode()
            // As on the registration page, an empty e-mail or code leaves the password empty, so
            // no request is sent.
            val pwd = if (code.isEmpty()) "" else form.getPassword()
            if (pwd.isNotEmpty()) {
                showLoading("")
                // On success the loading dialog is not dismissed here, because finishing the
                // activity reaches BaseActivity.onDestroy, which dismisses it.
                post("/v1/user/bindEmail", JSONObject().put("email", email).put("code", code).put("password", pwd), {
                    SdkManager.getInstance().notifyBindInfo(BindInfo(it))
                    finishWithOK(Intent())
                }, { dismissLoading() })
            }
        }
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { finishWithCancel() }
    }

    /**
     * Shared request helper: on failure it shows the server's message first and then runs the
     * caller's fail step.
     */
    private fun post(path: String, params: JSONObject, ok: (JSONObject) -> Unit, fail: () -> Unit) =
        ApiRequest.post(path, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) = ok(result)
            override fun onFailed(error: ApiException) {
                showToast(error.errorMessage)
                fail()
            }
        })
}
