package com.torrora.android.sdk.ui

/** Input rules: e-mail address, password 6-20 visible ASCII characters, 6-digit code. */
object InputValidator {
    private val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val password = Regex("^[\\x21-\\x7e]{6,20}$")
    private val code = Regex("^\\d{6}$")

    fun isEmailValid(s: String?) = s != null && email.matches(s)
    fun isPasswordValid(s: String?) = s != null && password.matches(s)
    fun isCodeValid(s: String?) = s != null && code.matches(s)
}
