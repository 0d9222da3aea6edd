/*
 * Drives the SDK's registration, password-reset and update-check screens through Robolectric
 * against the harness's loopback server. Each test builds a fresh SdkHarness, inits the SDK, opens
 * a screen through SdkManager's login, types and clicks by view id, and waits for the server or
 * the listener to react. tearDown stops the server after each test. Verification codes are read
 * back from the server with codeFor, so the typed code always matches the one the server issued.
 * The update tests set the server's version answer before init, and the login call that follows
 * opens CheckActivity.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.idle
import com.torrora.android.sdk.SdkHarness.Companion.texts
import com.torrora.android.sdk.SdkHarness.Companion.toast
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.v
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.activity.CheckActivity
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.model.AccountStore
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 6, 7, 8: registration, password reset, update check. */
@RunWith(RobolectricTestRunner::class)
class RegisterResetUpdateTest {
    /**
     * Login types 13 and 6 are added to the loopback server's list, which the SDK receives on
     * init.
     */
    private val h = SdkHarness("13", "6")

    @After
    fun tearDown() = h.stop()

    /**
     * useMainLogin is set before init and login so that login opens the page that carries
     * tv_register. Clicking it switches that same activity to the registration form, and that
     * activity is returned.
     */
    private fun registerPage(): Activity {
        SdkConfig.getInstance().useMainLogin = true
        h.init()
        return h.login().apply { click(R.id.tv_register) }
    }

    @Test
    fun registrationSendsTypeTwoCodeCountsDownAndLogsIn() {
        val a = registerPage()
        a.type(R.id.et_email, "new@example.com")
        a.click(R.id.btn_send_code)
        // The send button turns disabled when the countdown starts after a successful send.
        // registrationErrors shows it stays enabled when the send fails.
        waitFor { !a.v<TextView>(R.id.btn_send_code).isEnabled }
        // Type 2 selects the code the server issued for registration; the reset test reads type 4
        // instead.
        a.type(R.id.et_code, h.server.codeFor("new@example.com", 2))
        a.type(R.id.et_password, "secret9")
        a.click(R.id.btn_submit)
        waitFor { h.logins.size == 1 }
        // An account created this way comes back with its e-mail already bound, and that address
        // is the only saved account.
        assertTrue(h.logins[0].user!!.bindInfo.isBindEmail)
        assertEquals(listOf("new@example.com"), AccountStore.getInstance().savedAccount.accounts)
    }

    @Test
    fun registrationErrors() {
        h.server.addEmailAccount("old@example.com", "secret1")
        val a = registerPage()
        a.type(R.id.et_email, "old@example.com")
        a.click(R.id.btn_send_code)
        // Sending a code for an address that is already registered ends in this toast and does not
        // start the countdown.
        waitFor { toast() == "E-mail already registered" }
        assertTrue(a.v<TextView>(R.id.btn_send_code).isEnabled)
        // A five-digit code is refused on the client. The toast is there straight after the click
        // with no waitFor, and the server never sees an emailRegister request.
        a.type(R.id.et_code, "12345")
        a.type(R.id.et_password, "secret9")
        a.click(R.id.btn_submit)
        assertEquals("The e-mail code has 6 digits", toast())
        assertEquals(0, h.server.count("/v1/user/emailRegister"))
    }

    /**
     * Clicks the positive button of the newest dialog, then idles so its handler runs. Throws if
     * that dialog is not an AlertDialog.
     */
    private fun confirmDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }

    @Test
    fun passwordResetByCodeLogsInWithTheNewPassword() {
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        val a = h.login()
        a.click(R.id.tv_forgot)
        a.type(R.id.et_email, "ann@example.com")
        a.click(R.id.tv_submit)
        // Both conditions must hold: the server has issued a type 4 code, and the SDK shows the
        // dialog that confirmDialog then accepts.
        waitFor { h.server.codeFor("ann@example.com", 4) != null && ShadowDialog.getLatestDialog() is AlertDialog }
        confirmDialog()
        // One second of main-looper time lets the resend countdown tick; while it runs,
        // tv_code_resend is not clickable.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(a.v<TextView>(R.id.tv_code_resend).isClickable)
        a.type(R.id.et_password, "newpass1")
        a.type(R.id.et_code, h.server.codeFor("ann@example.com", 4))
        a.click(R.id.tv_submit)
        waitFor { h.logins.size == 1 }
        // A second login with the new password reaches emailLogin once and ends in the
        // already-logged-in toast, because the reset left that account logged in.
        h.emailLogin("ann@example.com", "newpass1")
        waitFor { h.server.count("/v1/user/emailLogin") == 1 && toast() == "This account is already logged in" }
    }

    @Test
    fun resetSendFailureToasts() {
        h.init()
        val a = h.login()
        a.click(R.id.tv_forgot)
        a.type(R.id.et_email, "nobody@example.com")
        a.click(R.id.tv_submit)
        // An address the server does not know stops the reset at the send step with this toast.
        waitFor { toast() == "Account not found" }
    }

    private fun updateScreen(url: String, force: Boolean): Activity {
        // The version answer must be in place before init. With versionCode 5, the following login
        // opens CheckActivity instead of the login screen; sameVersionGoesStraightToLogin shows
        // that versionCode 0 does not. forceUpdate decides whether Back can close the screen.
        h.server.version = JSONObject().put("versionCode", 5).put("versionName", "2.0.1").put("downloadUrl", url).put("forceUpdate", force)
        h.init()
        SdkManager.getInstance().login(h.game)
        return h.started<CheckActivity>()
    }

    @Test
    fun newerVersionShowsTheUpdateScreenAndItsButtons() {
        var a = updateScreen("http://127.0.0.1/game.apk", false)
        assertTrue(texts(a.window.decorView).contains("New version: 2.0.1"))
        a.click(R.id.qg_btn_update_now)
        // Update now puts the download URL into the data of the next started intent.
        assertEquals("http://127.0.0.1/game.apk", shadowOf(a).nextStartedActivity.dataString)
        a.click(R.id.qg_btn_update_later)
        assertTrue(a.isFinishing)
        // A second init and login on the same harness open a new update screen, this time forced
        // and with a Play Store link.
        a = updateScreen("https://play.google.com/store/apps/details?id=x", true)
        a.click(R.id.qg_btn_update_now)
        val store = shadowOf(a).nextStartedActivity
        // For a Play Store URL, the SDK opens the store app on the host's own package name, not on
        // the id given in the URL (x here).
        assertEquals("com.android.vending" to "market://details?id=${a.packageName}", store.`package` to store.dataString)
        // On a forced update, Back does not finish the screen.
        a.onBackPressed()
        assertFalse(a.isFinishing)
    }

    @Test
    fun sameVersionGoesStraightToLogin() {
        // With versionCode 0 and no download URL, login goes straight to SwitchAccountActivity
        // with no update screen.
        h.server.version = JSONObject().put("versionCode", 0).put("versionName", "1.0")
        h.init()
        assertTrue(h.login() is com.torrora.android.sdk.switchaccount.SwitchAccountActivity)
    }

    @Test
    fun laterOnAnUnforcedUpdateLeavesTheLoginScreen() {
        val a = updateScreen("http://127.0.0.1/game.apk", false)
        a.click(R.id.qg_btn_update_later)
        assertTrue(a.isFinishing)
        // After Later, the login screen is started from the game activity, and its login button is
        // visible.
        val login = h.started<Activity>()
        assertTrue(login is SwitchAccountActivity && login.v<View>(R.id.btn_login).isShown)
    }

    @Test
    fun backLeavesAnUnforcedUpdate() {
        val a = updateScreen("http://127.0.0.1/game.apk", false)
        // Without forceUpdate, Back finishes the update screen.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
