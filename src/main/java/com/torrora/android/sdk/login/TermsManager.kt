package com.torrora.android.sdk.login

import com.torrora.android.sdk.SdkManager

/** Terms and privacy addresses from the init data's product config. */
object TermsManager {
    var termsUrl = ""
    var privacyUrl = ""

    fun init() {
        // Without init data the addresses stay as they were, "" before the first successful init.
        val config = SdkManager.getInstance().initData?.productConfig ?: return
        termsUrl = config.termsUrl
        privacyUrl = config.privacyUrl
    }
}

/** State of one visit to the login page. */
object LoginSession {
    var loginStarted = false

    fun reset() {
        // Clears the flag so the next visit starts fresh.
        loginStarted = false
    }
}
