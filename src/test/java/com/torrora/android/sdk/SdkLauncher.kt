package com.torrora.android.sdk

import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.texts
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.manager.SdkConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Plays the game: init against the loopback server, login screen, e-mail login, registration. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SdkLauncher {
    @Test
    fun play() {
        val h = SdkHarness("13", "6", "8", "10", "11", "14", "16", "27")
        h.server.productConfig.put("showGuest", true)
        h.server.addEmailAccount("mia.lindqvist@example.org", "Tulip-2024")
        SdkConfig.getInstance().servicesAndPrivacyPolicy = true
        h.init()
        println("== init: success=${h.inited}, login types ${h.server.loginTypes}")

        var act = h.login()
        println("== login screen (${act.javaClass.simpleName}):")
        texts(act.window.decorView).forEach { println("   $it") }
        println("== screenshot: ${SdkHarness.screenshot(act, "sdk-login-screen").absolutePath}")

        act.click(R.id.cb_agree)
        act.type(R.id.et_email, "mia.lindqvist@example.org")
        act.type(R.id.et_password, "Tulip-2024")
        act.click(R.id.btn_login)
        waitFor { h.logins.size == 1 }
        val u = h.logins[0].user!!
        println("== e-mail login: state ${h.logins[0].stateCode}, uid ${u.uid}, name ${u.username}, screen closed ${act.isFinishing}")

        SdkConfig.getInstance().useMainLogin = true
        SdkManager.getInstance().switchAccount(h.game)
        act = h.started()
        println("== main login page (LoginFragment): ${texts(act.window.decorView)}")
        act.click(R.id.tv_register)
        println("== register page: ${texts(act.window.decorView)}")
        act.type(R.id.et_email, "oskar.brandt@example.net")
        act.click(R.id.btn_send_code)
        waitFor { h.server.codeFor("oskar.brandt@example.net", 2) != null }
        waitFor { !act.findViewById<android.widget.Button>(R.id.btn_send_code).isEnabled }
        val code = h.server.codeFor("oskar.brandt@example.net", 2)
        println("== code sent (type 2): $code, send button '${act.findViewById<android.widget.Button>(R.id.btn_send_code).text}'")
        act.type(R.id.et_code, code)
        act.type(R.id.et_password, "Harbour#77")
        act.click(R.id.btn_submit)
        waitFor { h.logins.size == 2 }
        val r = h.logins[1].user!!
        println("== registration: state ${h.logins[1].stateCode}, uid ${r.uid}, name ${r.username}, bound e-mail ${r.bindInfo.isBindEmail}")
        println("== saved accounts: ${com.torrora.android.sdk.model.AccountStore.getInstance().savedAccount.accounts}")
        h.stop()
    }
}
