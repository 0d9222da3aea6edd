/*
 * Callbacks reporting a third-party account bind's cancellation, success or error.
 */
package com.torrora.android.sdk.login

interface AccountInfoView {

    fun onBindCancel()

    fun onBindSuccess(userId: String, username: String, loginOpenType: String)
    fun onBindError(msg: String, code: Int)
}
