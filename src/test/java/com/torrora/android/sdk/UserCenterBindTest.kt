/*
 * Robolectric tests that drive the SDK's user centre, menu, account deletion and binding through
 * SdkHarness, each from a player signed in by loggedIn. Started activities are read from
 * Robolectric's queue, and each read consumes one, so checks must pop them in the order they were
 * started. Bind results reach the game as h.bindInfo, and waitFor covers the steps that finish
 * asynchronously.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.idle
import com.torrora.android.sdk.SdkHarness.Companion.toast
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.v
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.activity.BindEmailActivity
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.login.LoginRouter
import com.torrora.android.sdk.manager.CallbackManager
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import com.torrora.android.sdk.view.dialog.GuestBindDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 9 and 10: user centre with account deletion, bind and unbind. */
@RunWith(RobolectricTestRunner::class)
class UserCenterBindTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own harness, which
     * tearDown stops afterwards.
     */
    private val h = SdkHarness("13", "6")

    @After
    fun tearDown() = h.stop()

    /**
     * Sets showGuest and guestShowBind and adds one email account before init, then signs in as a
     * guest or with that account. Clearing the game's started activities after the single login
     * leaves startedClass to see only what the test itself starts.
     */
    private fun loggedIn(guest: Boolean = false) {
        h.server.productConfig.put("showGuest", true).put("guestShowBind", true)
        h.server.addEmailAccount("ann@example.com", "secret1")
        h.init()
        if (guest) h.login().click(R.id.ib_guest) else h.emailLogin("ann@example.com", "secret1")
        waitFor { h.logins.size == 1 }
        shadowOf(h.game).clearNextStartedActivities()
    }

    /**
     * Pops the next activity the game started; the !! throws if none was started.
     */
    private fun startedClass() = shadowOf(h.game).nextStartedActivity.component!!.className

    /**
     * Clicks the n-th menu entry, counting from 1: n = 3 clicks child index 2 of the first view
     * group in the dialog content. The flag is set on each call because showMenu opens nothing
     * while it is off.
     */
    private fun menuItem(n: Int) {
        SdkConfig.getInstance().menuEnabled = true
        SdkManager.getInstance().showMenu(h.game)
        ((ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup)
            .getChildAt(n - 1).performClick()
        idle()
    }

    @Test
    fun userCentreOpensByEventDirectlyAndFromTheMenu() {
        loggedIn()
        LoginRouter.openUserCenter(h.game)
        assertEquals(UserCenterActivity::class.java.name, startedClass())
        LoginRouter.openUserCenterWithSdk(h.game)
        assertEquals(UserCenterActivity::class.java.name, startedClass())
        // Keeps the latest dialog so far, possibly null, to detect whether showMenu opens a new
        // one.
        val before = ShadowDialog.getLatestDialog()
        SdkManager.getInstance().showMenu(h.game)
        assertSame("a disabled menu is not shown", before, ShadowDialog.getLatestDialog())
        menuItem(1)
        assertEquals(UserCenterActivity::class.java.name, startedClass())
        menuItem(2)
        val web = shadowOf(h.game).nextStartedActivity
        // Comparing pairs checks the class and the url extra in one assertion.
        assertEquals(HWWebViewActivity::class.java.name to SdkManager.WEB_VIEW_PAGE, web.component!!.className to web.getStringExtra("url"))
        var service = 0
        // Entry 3 starts no activity, since the next popped start after it is entry 4's switch
        // screen; it only calls the user centre callback.
        CallbackManager.setUserCenterCallback { service++ }
        menuItem(3)
        assertEquals(1, service)
        menuItem(4)
        assertEquals(SwitchAccountActivity::class.java.name, startedClass())
    }

    @Test
    fun guestSwitchFromTheMenuAsksToBindFirst() {
        loggedIn(guest = true)
        menuItem(4)
        // For a guest, entry 4 first shows a GuestBindDialog, and its left button goes on to the
        // switch screen.
        val dialog = ShadowDialog.getLatestDialog() as GuestBindDialog
        dialog.findViewById<android.view.View>(R.id.dialog_left_btn).performClick()
        assertEquals(SwitchAccountActivity::class.java.name, startedClass())
    }

    /**
     * Returns the user centre activity itself after the yes click; the deletion page is then shown
     * in that same activity, which reuses the yes id for its confirm button.
     */
    private fun deletionPage(): Activity {
        LoginRouter.openUserCenterWithSdk(h.game)
        return h.started<Activity>().apply { click(R.id.hw_btn_destroy_account_yes) }
    }

    @Test
    fun accountDeletionNeedsThePhraseThenSwitchesAccount() {
        loggedIn()
        val a = deletionPage()
        assertFalse(a.v<TextView>(R.id.hw_btn_destroy_account_yes).isEnabled)
        a.type(R.id.et_input, "delete my account")
        assertTrue(a.v<TextView>(R.id.hw_btn_destroy_account_yes).isEnabled)
        a.click(R.id.hw_btn_destroy_account_yes)
        waitFor { a.isFinishing }
        assertEquals("Your account has been deleted", toast())
        // The switch screen is started from the deletion activity, not from the game.
        assertEquals(SwitchAccountActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(h.server.hasAccount("email:ann@example.com"))
    }

    @Test
    fun guestDeletionAndFailureAndNo() {
        loggedIn(guest = true)
        var a = deletionPage()
        a.type(R.id.et_input, "delete my account")
        a.click(R.id.hw_btn_destroy_account_yes)
        waitFor { a.isFinishing }
        assertEquals("Your guest account has been deleted", toast())
        shadowOf(h.game).clearNextStartedActivities()
        // That guest is already deleted, so this second deletion takes the failing path: the page
        // finishes but starts no switch screen.
        a = deletionPage()
        a.type(R.id.et_input, "delete my account")
        a.click(R.id.hw_btn_destroy_account_yes)
        waitFor { a.isFinishing }
        assertEquals(null, shadowOf(a).nextStartedActivity)
        LoginRouter.openUserCenterWithSdk(h.game)
        h.started<Activity>().apply { click(R.id.hw_btn_destroy_account_mo); assertTrue(isFinishing) }
    }

    @Test
    fun deletionPagesSurviveRecreation() {
        loggedIn(guest = true)
        LoginRouter.openUserCenterWithSdk(h.game)
        // Rebuilds the user centre from the intent the game started and recreates it before and
        // after the yes click, so the deletion page must survive both; each get() returns the new
        // instance.
        val c = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(h.game).nextStartedActivity).setup()
        c.recreate().get().click(R.id.hw_btn_destroy_account_yes)
        val a = c.recreate().get()
        a.type(R.id.et_input, "delete my account")
        a.click(R.id.hw_btn_destroy_account_yes)
        waitFor { a.isFinishing }
        assertEquals("Your guest account has been deleted", toast())
    }

    @Test
    fun thirdPartyBindAndUnbindReachTheGame() {
        loggedIn()
        // With false the call starts a bind activity that starts another for a result; answering
        // that one with uid and token completes the bind.
        LoginRouter.openThirdBind(h.game, false, "6")
        val bind = h.started<Activity>()
        val req = shadowOf(bind).nextStartedActivityForResult
        shadowOf(bind).receiveResult(req.intent, Activity.RESULT_OK, android.content.Intent().putExtra("uid", "fb-9").putExtra("token", "t"))
        waitFor { h.bindInfo != null }
        assertTrue(h.bindInfo!!.isBindFacebook && h.bindInfo!!.isBindEmail)
        // With true the same call unbinds, and nothing needs answering.
        LoginRouter.openThirdBind(h.game, true, "6")
        h.started<Activity>()
        waitFor { !h.bindInfo!!.isBindFacebook }
    }

    @Test
    fun cancelledBindChangesNothing() {
        loggedIn()
        LoginRouter.openThirdBind(h.game, false, "8")
        val bind = h.started<Activity>()
        // A cancelled answer finishes the bind activity at once with RESULT_CANCELED and leaves
        // bindInfo null.
        shadowOf(bind).receiveResult(shadowOf(bind).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(bind.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).resultCode)
        assertEquals(null, h.bindInfo)
    }

    @Test
    fun emailBindReachesTheGame() {
        loggedIn(guest = true)
        val a = h.started<Activity>(h.game.also { it.startActivity(android.content.Intent(it, BindEmailActivity::class.java)) })
        a.type(R.id.et_email, "gus@example.com")
        a.click(R.id.btn_send_code)
        // The code is sent asynchronously, so the test waits until the server has issued it.
        waitFor { h.server.codeFor("gus@example.com", 2) != null }
        a.type(R.id.et_code, h.server.codeFor("gus@example.com", 2))
        a.type(R.id.et_password, "secret5")
        a.click(R.id.btn_submit)
        waitFor { h.bindInfo?.isBindEmail == true }
        assertTrue(a.isFinishing)
    }
}
