/*
 * Robolectric tests of the login page's rules: back logs out, SwitchAccountActivity survives
 * recreation, LoginRouter picks a page by config, plus the confirm dialog, toasts and input
 * filters. Each test builds pages through the SdkHarness h and reads results from its logins,
 * logouts and server request counts. SdkConfig flags are set before the page is built, because the
 * router reads them when the page is chosen.
 */
package com.torrora.android.sdk

import android.app.Dialog
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.v
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.account_util.EmailCodeFragment
import com.torrora.android.sdk.login.LoginFragment
import com.torrora.android.sdk.login.LoginRouter
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.switchaccount.login.SwitchAccountLoginFragment
import com.torrora.android.sdk.ui.DialogUtils
import com.torrora.android.sdk.ui.ToastUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 11: back logs out, router, confirm dialog, toasts, form rules. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    private val h = SdkHarness("13", "6")

    @After
    fun tearDown() = h.stop()

    @Test
    fun backOnTheLoginPageLogsOutAndCloses() {
        // useMainLogin is set before init, so the page reopened by switchAccount is the main login
        // page.
        SdkConfig.getInstance().useMainLogin = true
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        h.emailLogin("ann@example.com", "secret1")
        waitFor { h.logins.size == 1 }
        SdkManager.getInstance().switchAccount(h.game)
        val a = h.started<androidx.fragment.app.FragmentActivity>()
        // Pressing back there both finishes the page and logs the user out: one logout is
        // expected, and the SDK then holds no user.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(1, h.logouts)
        assertNull(SdkManager.getInstance().getUser())
    }

    @Test
    fun theFirstLoginPageSurvivesRecreationAndBackOnItCloses() {
        h.init()
        // The activity is recreated before the exit button is tested, so the button must still
        // work on the restored first page.
        val recreated = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().recreate().get()
        recreated.click(R.id.ib_exit)
        assertTrue(recreated.isFinishing)
        val a = Robolectric.buildActivity(SwitchAccountActivity::class.java).setup().get()
        // The second instance goes through the back dispatcher, which should also close the first
        // page.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun routerPicksMainAltOrDefault() {
        val c = SdkConfig.getInstance()
        // With neither flag set, the router defaults to EmailCodeFragment. useAltLogin picks
        // SwitchAccountLoginFragment. With both flags true, LoginFragment wins, so useMainLogin
        // takes precedence.
        assertTrue(LoginRouter.loginFragment is EmailCodeFragment)
        c.useAltLogin = true
        assertTrue(LoginRouter.loginFragment is SwitchAccountLoginFragment)
        c.useMainLogin = true
        assertTrue(LoginRouter.loginFragment is LoginFragment)
    }

    @Test
    fun confirmDialogAndToasts() {
        DialogUtils.showConfirmDialog(h.game, "Title", "Body")
        val d: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Body", d.findViewById<TextView>(R.id.dialog_txt_message).text.toString())
        // The left button dismisses the dialog.
        d.findViewById<View>(R.id.dialog_left_btn).performClick()
        assertFalse(d.isShowing)
        h.init()
        // After init, a toast on the live game is read through SdkHarness.toast.
        ToastUtils.showToast(h.game, "live")
        assertEquals("live", SdkHarness.toast())
        // Once the game is finishing, the message is read from ShadowToast instead. The
        // null-context call with a string resource is still expected to raise the total recorded
        // by ShadowToast to two.
        h.game.finish()
        ToastUtils.showToast(h.game, "plain")
        assertEquals("plain", ShadowToast.getTextOfLatestToast())
        ToastUtils.showToast(null, R.string.hw_submit)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun inputRules() {
        h.init()
        val a = h.login()
        val pwd = a.v<EditText>(R.id.et_password)
        a.type(R.id.et_email, "a b@example.com")
        assertEquals("ab@example.com", a.v<TextView>(R.id.et_email).text.toString())
        assertTrue(a.v<View>(R.id.iv_email_clear).isShown)
        a.click(R.id.iv_email_clear)
        assertEquals("", a.v<TextView>(R.id.et_email).text.toString())
        a.type(R.id.et_password, "abc123")
        // The first eye click shows the password as plain text, and the second hides it again.
        a.click(R.id.iv_password_eye)
        assertTrue(pwd.transformationMethod === HideReturnsTransformationMethod.getInstance())
        a.click(R.id.iv_password_eye)
        assertFalse(pwd.transformationMethod === HideReturnsTransformationMethod.getInstance())
        // registration form (LoginFormHelper): CJK characters leave the password
        SdkConfig.getInstance().useMainLogin = true
        val r = h.login().apply { click(R.id.tv_register) }
        // With "密a码bc中123" typed, only the ASCII characters survive, leaving "abc123".
        r.type(R.id.et_password, "密a码bc中123")
        assertEquals("abc123", r.v<TextView>(R.id.et_password).text.toString())
        r.type(R.id.et_email, "bad")
        // "bad" is not a valid email, so sending the code makes no /v1/user/sendEmailCode request.
        r.click(R.id.btn_send_code)
        assertEquals(0, h.server.count("/v1/user/sendEmailCode"))
    }
}
