/*
 * Screen with no interaction of its own that binds or unbinds one login type. An unbind posts
 * straight away. A bind first runs the provider's sign-in through ActivityLoginHelper, which
 * reports back through the LoginCallback methods, and then posts the provider's uid and token.
 * Both paths pass the server's answer to SdkManager.notifyBindInfo and finish with RESULT_OK. Any
 * error finishes with RESULT_FIRST_USER and its message.
 */
package com.torrora.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.http.bean.BindInfo
import com.torrora.android.sdk.network.ApiException
import com.torrora.android.sdk.network.ApiRequest
import com.torrora.android.sdk.network.ResultCallback
import com.torrora.android.sdk.thirdlogin.ActivityLoginHelper
import com.torrora.android.sdk.thirdlogin.LoginCallback
import org.json.JSONObject

/**
 * Binds ("type" = "bind": the provider's sign-in first) or unbinds the login type "openType";
 * the new bind info reaches the game's listener.
 */
class ThirdBindHelpActivity : BaseActivity(), LoginCallback {
    private lateinit var openType: String
    private lateinit var helper: ActivityLoginHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        openType = intent.getStringExtra("openType") ?: ""
        // The helper is created and attached before any sign-in starts, so onActivityResult always
        // has a helper to forward to.
        helper = ActivityLoginHelper(openType, REQUEST_SIGN_IN).apply { attach(this@ThirdBindHelpActivity) }
        // Only the exact value "unbind" unbinds; any other value, or no "type" extra at all,
        // starts a bind.
        if (intent.getStringExtra("type") == "unbind") send("/v1/user/unbind", JSONObject().put("openType", openType))
        else helper.login(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The sign-in result returns under REQUEST_SIGN_IN, and the helper turns it into
        // onSuccess, onError or onCancel.
        helper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The login type that the helper reports, not the intent extra, is what gets sent to the bind
     * request.
     */
    override fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) =
        send("/v1/user/bind", JSONObject().put("openType", openType).put("uid", uid).put("accessToken", accessToken))

    override fun onError(openType: String, message: String) {
        showToast(message)
        // The message goes back to the caller in the "error" extra of RESULT_FIRST_USER.
        finishWithFail(message)
    }

    override fun onCancel(openType: String) = finishWithCancel()

    private fun send(path: String, params: JSONObject) {
        showLoading("")
        ApiRequest.post(path, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                SdkManager.getInstance().notifyBindInfo(BindInfo(result))
                finishWithOK(Intent())
            }

            // A server failure follows the same path as a sign-in error: a toast, then a failed
            // finish.
            override fun onFailed(error: ApiException) = onError(openType, error.errorMessage)
        })
    }

    companion object {
        const val REQUEST_SIGN_IN = 508
    }
}
