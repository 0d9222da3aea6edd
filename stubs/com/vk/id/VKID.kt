// Stand-in for VK ID (com.vk.id): refuses (cancel) unless a test gives it an account.
package com.vk.id

import android.app.Activity
import android.content.Context

class AccessToken(val token: String, val userID: Long)

sealed class VKIDAuthFail(val description: String) {
    class Canceled(description: String) : VKIDAuthFail(description)
    class FailedApiCall(description: String) : VKIDAuthFail(description)
}

class VKID(context: Context) {
    interface AuthCallback {
        fun onSuccess(accessToken: AccessToken)
        fun onFail(fail: VKIDAuthFail)
    }

    /**
     * The activity is ignored and the callback runs at once, whereas VK ID opens a sign-in screen
     * first.
     */
    fun authorize(activity: Activity, callback: AuthCallback) {
        val acc = account
        val err = error
        when {
            err != null -> callback.onFail(VKIDAuthFail.FailedApiCall(err))
            acc != null -> callback.onSuccess(acc)
            else -> callback.onFail(VKIDAuthFail.Canceled("no VK account"))
        }
    }

    companion object {
        /** The signed-in account a test's own call provides; null = the user cancels. */
        @JvmStatic var account: AccessToken? = null
        /** A failure a test's own call provides. */
        @JvmStatic var error: String? = null
    }
}
