package com.torrora.android.sdk.report

import com.torrora.android.sdk.network.ApiException
import com.torrora.android.sdk.network.ApiRequest
import com.torrora.android.sdk.network.ResultCallback
import org.json.JSONObject

/** Reports login-page events to the server. */
object SdkEventReporter {
    private fun report(event: String, msg: String = "") =
        ApiRequest.post("/v1/report/event", JSONObject().put("event", event).put("msg", msg), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {}
            override fun onFailed(error: ApiException) {}
        })

    fun onLoginPageShow() = report("login_show")
    fun onFacebookLoginClick() = report("facebook_click")
    fun onGoogleLoginClick() = report("google_click")
    fun reportClose() = report("login_close")
    fun reportSuccess() = report("login_success")
    fun reportFailure(msg: String) = report("login_failure", msg)
}
