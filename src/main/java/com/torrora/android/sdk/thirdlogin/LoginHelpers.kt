package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Starts a provider's sign-in as an activity for result and turns the answer into the callback:
 * RESULT_OK with "uid", "name", "token", "appToken" extras, RESULT_CANCELED, or another code with
 * "error".
 */
open class ActivityLoginHelper(val openType: String, val requestCode: Int) {
    protected var callback: LoginCallback? = null

    fun attach(callback: LoginCallback) {
        this.callback = callback
    }

    fun attach(activity: Activity, callback: LoginCallback) = attach(callback)

    fun signInIntent() = Intent(ACTION_SIGN_IN).putExtra("openType", openType)

    open fun login(activity: Activity?) = activity!!.startActivityForResult(signInIntent(), requestCode)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) deliver(resultCode, data)
    }

    private fun deliver(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> callback?.onSuccess(
                data?.getStringExtra("uid") ?: "", data?.getStringExtra("name") ?: "",
                data?.getStringExtra("token") ?: "", data?.getStringExtra("appToken") ?: "", openType
            )
            Activity.RESULT_CANCELED -> callback?.onCancel(openType)
            else -> callback?.onError(openType, data?.getStringExtra("error") ?: "")
        }
    }

    /** For providers whose answer the fragments do not forward: the activity's result registry. */
    protected fun loginWithRegistry(activity: ComponentActivity) {
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register("qg_login_$openType", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            deliver(it.resultCode, it.data)
        }
        launcher.launch(signInIntent())
    }

    companion object {
        const val ACTION_SIGN_IN = "com.torrora.android.sdk.action.PROVIDER_SIGN_IN"
    }
}

class FacebookLoginHelper : ActivityLoginHelper("6", 1006)
class GoogleLoginHelper : ActivityLoginHelper("8", 1008)
class TwitterLoginHelper : ActivityLoginHelper("10", 1010)
class LineLoginHelper : ActivityLoginHelper("11", 1011)

/** Play Games sign-in through its web page. */
class WebLoginHelper(private val activity: Activity) : ActivityLoginHelper("17", 1017) {
    fun login() = login(activity)
}

class NaverLoginHelper : ActivityLoginHelper("9", 1009) {
    override fun login(activity: Activity?) = loginWithRegistry(activity as ComponentActivity)
}

class AppleLoginHelper : ActivityLoginHelper("16", 1016) {
    override fun login(activity: Activity?) = loginWithRegistry(activity as ComponentActivity)
}

class TapTapLoginHelper : ActivityLoginHelper("21", 1021) {
    fun login(activity: Activity, callback: LoginCallback) {
        attach(callback)
        loginWithRegistry(activity as ComponentActivity)
    }
}
