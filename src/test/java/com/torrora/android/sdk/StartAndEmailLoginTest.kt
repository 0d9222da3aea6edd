/*
 * Checks SDK start and e-mail login against the loopback server, with login types 13, 6 and 10.
 * The tests cover which login buttons the init type list brings, init failure, and e-mail login on
 * both the switch page and the main login page. They also cover the client-side checks: field
 * errors, the agreement checkbox and the wrong-password answer. A successful login is seen through
 * the harness's logins list, the account store and a later heartbeat request.
 */
package com.torrora.android.sdk

import android.view.View
import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.toast
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.v
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.model.AccountStore
import com.torrora.android.sdk.ui.AgreementPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 1 and 2: start and e-mail login. */
@RunWith(RobolectricTestRunner::class)
class StartAndEmailLoginTest {
    private val h = SdkHarness("13", "6", "10")

    @After
    fun tearDown() = h.stop()

    /**
     * isShown is true only when the view and each of its ancestors are visible.
     */
    private fun shown(a: android.app.Activity, id: Int) = a.v<View>(id).isShown

    @Test
    fun loginScreenShowsTheButtonsOfTheInitLoginTypes() {
        h.init()
        val a = h.login()
        // With types 13, 6 and 10, the e-mail form and the Twitter button are shown, and the VK,
        // LINE and Google buttons are not.
        assertTrue(shown(a, R.id.email_password_layout) && shown(a, R.id.ib_twitter))
        assertFalse(shown(a, R.id.ib_vk) || shown(a, R.id.ib_line) || shown(a, R.id.ll_google_login))
        // without e-mail (13) the form goes
        h.server.loginTypes.remove("13")
        // init fetches the type list again, so the next login screen reflects the change.
        h.init()
        assertFalse(shown(h.login(), R.id.email_password_layout))
    }

    @Test
    fun initFailsWithoutServer() {
        // Nothing listens on port 1 of the loopback address, so init reports failure; the
        // harness's own server is never started in this test.
        SdkManager.getInstance().init(h.game, "http://127.0.0.1:1", h)
        waitFor { h.inited == false }
    }

    @Test
    fun emailLoginOnSwitchPageLogsInStartsHeartbeatSavesAccount() {
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        val a = h.emailLogin("ann@example.com", "secret1")
        waitFor { h.logins.size == 1 }
        // A successful e-mail login reports stateCode 1, finishes the login screen and saves the
        // address as the current account with login type 13.
        assertEquals(1, h.logins[0].stateCode)
        assertEquals("ann", h.logins[0].user!!.username)
        assertTrue(a.isFinishing)
        assertEquals(listOf("ann@example.com"), AccountStore.getInstance().savedAccount.accounts)
        assertEquals(13, AccountStore.getInstance().currentAccount.loginType)
        // 61 seconds of looper time bring the first heartbeat after login.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        waitFor { h.server.count("/v1/auth/asyUonline") == 1 }
    }

    @Test
    fun emailLoginOnLoginFragment() {
        SdkConfig.getInstance().useMainLogin = true
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        h.emailLogin("ann@example.com", "secret1")
        waitFor { h.logins.size == 1 }
    }

    @Test
    fun wrongPasswordToastsAndReenablesTheButton() {
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        val a = h.emailLogin("ann@example.com", "secret2")
        // The login button is clickable again after the failed request.
        waitFor { toast() == "Wrong account or password" }
        assertTrue(a.v<View>(R.id.btn_login).isClickable)
        assertTrue(h.logins.isEmpty())
    }

    @Test
    fun emptyOrInvalidFieldsShowTheFieldErrorAndSendNothing() {
        h.init()
        // An empty e-mail is caught on the client, so the tip shows right after the click.
        val a = h.emailLogin("", "secret1")
        assertEquals("Please enter your e-mail", a.v<android.widget.TextView>(R.id.tv_tips_email).text.toString())
        // ann@example is rejected as an address, and the 3-character password falls short of the 6
        // to 20 range. Both tips show, and no request is sent.
        a.type(R.id.et_email, "ann@example"); a.type(R.id.et_password, "abc"); a.click(R.id.btn_login)
        assertEquals("Invalid e-mail address", a.v<android.widget.TextView>(R.id.tv_tips_email).text.toString())
        assertEquals("Password must be 6-20 characters", a.v<android.widget.TextView>(R.id.tv_tips_password).text.toString())
        assertEquals(0, h.server.count("/v1/user/emailLogin"))
    }

    @Test
    fun untickedAgreementBlocksAndTickingIsRemembered() {
        // With the agreement required and not ticked, the first login click only toasts.
        SdkConfig.getInstance().servicesAndPrivacyPolicy = true
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        val a = h.emailLogin("ann@example.com", "secret1")
        assertEquals("Please accept the Terms of Service and Privacy Policy first", toast())
        assertEquals(0, h.server.count("/v1/user/emailLogin"))
        // Ticking the box stores the choice, which AgreementPrefs.load reads back. The next click,
        // after click's clock advance, logs in.
        a.click(R.id.cb_agree)
        assertTrue(AgreementPrefs.load(a))
        a.click(R.id.btn_login)
        waitFor { h.logins.size == 1 }
    }
}
