package com.torrora.android.sdk.login

/**
 * The login pages' host: login, registration (also third-party login by type), quick login, the
 * reset and register pages, messages and closing.
 */
interface AccountActionsView {
    fun onLoginPageShown()

    fun submitLogin(email: String, pwd: String)
    fun submitRegistration(email: String, emailCode: String, pwd: String, confirmPwd: String, fromCode: String)

    fun cancelRequest()

    fun onResetPageShown()

    fun showToastMessage(msg: String)

    fun showLoginPage()

    fun showResetPage()

    fun exitToLogin()
}
