/*
 * Callbacks reporting a login's user and token, its error or cancellation.
 */
package com.torrora.android.sdk.login

interface LoginCallback {
    fun onLoginSuccess(userId: String, username: String, userToken: String)
    fun onLoginError(msg: String, code: Int)
    fun onCancel()
}
