/*
 * Checks session rules against the loopback server. The heartbeat follows the host's onPause and
 * onResume and ends at logout. Back after a Qoo login logs that account out. A double click sends
 * a single login, and a wrong code or an unreachable server ends in a toast. Heartbeats are
 * counted as requests to the asyUonline endpoint, and time is moved forward on the shadow main
 * looper instead of being waited out. Where a test asserts that nothing happened, a short real
 * sleep gives background requests time to arrive before counting.
 */
package com.torrora.android.sdk

import android.view.View
import com.qooapp.opensdk.QooAppOpenSDK
import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.toast
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.v
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.manager.SdkConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Heartbeat with the host's lifecycle, logout, repeated clicks and failing requests. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private val h = SdkHarness("13", "24")

    @After
    fun tearDown() = h.stop()

    private fun beats() = h.server.count("/v1/auth/asyUonline")
    /**
     * Advances the main looper clock by 60 seconds, running each task that falls due within that
     * time.
     */
    private fun minute() = ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)

    @Test
    fun heartbeatPausesWithTheHostAndStopsAtLogout() {
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        h.emailLogin("ann@example.com", "secret1")
        waitFor { h.logins.size == 1 }
        // While the host is paused, a full minute passes with no beat.
        SdkManager.getInstance().onPause()
        minute()
        Thread.sleep(200)
        assertEquals(0, beats())
        SdkManager.getInstance().onResume()
        minute()
        waitFor { beats() == 1 }
        // After logout, another minute brings no further beat, and onLogout has fired once.
        SdkManager.getInstance().logoutAccount()
        minute()
        Thread.sleep(200)
        assertEquals(1, beats())
        assertEquals(1, h.logouts)
    }

    @Test
    fun backAfterQooLoginLogsTheQooAccountOut() {
        SdkConfig.getInstance().useMainLogin = true
        // The Qoo library already holds an account when the Qoo button is clicked.
        QooAppOpenSDK.setAccount("q-7", "Quinn")
        h.init()
        h.login().click(R.id.ib_qoo)
        waitFor { h.logins.size == 1 }
        SdkManager.getInstance().switchAccount(h.game)
        // Presses Back on the switch page that opens after the Qoo login.
        h.started<android.app.Activity>().onBackPressed()
        // A new Qoo login must take the error path; onSuccess fails the test.
        QooAppOpenSDK.getInstance().login(object : com.qooapp.opensdk.common.QooAppCallback {
            override fun onSuccess(response: String) = throw AssertionError("still logged in")
            override fun onError(error: String) {}
        }, h.game)
    }

    @Test
    fun doubleClickSendsOneLogin() {
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        val a = h.login()
        // With the wrong password, the server's answer ends in a toast, which is what the wait
        // below needs.
        a.type(R.id.et_email, "ann@example.com"); a.type(R.id.et_password, "secret2")
        a.click(R.id.btn_login)
        // Clicked again with no clock advance, so the click guard is still closed and only one
        // emailLogin request may reach the server.
        a.v<View>(R.id.btn_login).performClick()
        waitFor { toast() != null }
        Thread.sleep(200)
        assertEquals(1, h.server.count("/v1/user/emailLogin"))
    }

    @Test
    fun unreachableServerToastsAndReenablesLogin() {
        h.init()
        val a = h.login()
        // Stopping the server after the login screen is open makes the login request itself fail.
        h.stop()
        a.type(R.id.et_email, "ann@example.com"); a.type(R.id.et_password, "secret1"); a.click(R.id.btn_login)
        waitFor { toast() != null && a.v<View>(R.id.btn_login).isClickable }
        assertTrue(h.logins.isEmpty())
    }

    @Test
    fun wrongRegistrationCodeToasts() {
        SdkConfig.getInstance().useMainLogin = true
        h.init()
        val a = h.login().apply { click(R.id.tv_register) }
        a.type(R.id.et_email, "new@example.com")
        a.click(R.id.btn_send_code)
        waitFor { h.server.codeFor("new@example.com", 2) != null }
        // Types 000000 unless the server issued exactly that code, in which case it types 111111.
        // The typed code therefore always has six digits and never matches the issued one.
        a.type(R.id.et_code, "000000".takeIf { it != h.server.codeFor("new@example.com", 2) } ?: "111111")
        a.type(R.id.et_password, "secret9")
        a.click(R.id.btn_submit)
        waitFor { toast() == "Wrong e-mail code" }
        assertTrue(h.logins.isEmpty())
    }
}
