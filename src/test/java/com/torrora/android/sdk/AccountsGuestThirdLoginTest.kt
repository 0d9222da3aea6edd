/*
 * Robolectric tests of the SDK login page covering the saved-account drop-down, guest login and
 * third-party sign-in. Each test works through the SdkHarness h: it calls init, opens the page
 * with login, clicks buttons, and then checks h.logins, h.server and toasts. signIn clicks a
 * provider button and, when given an answer, returns that answer as the activity result for the
 * intent the button started. tearDown clears the VKID and QooAppOpenSDK accounts, because tests
 * set them statically.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qooapp.opensdk.QooAppOpenSDK
import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.toast
import com.torrora.android.sdk.SdkHarness.Companion.v
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.model.AccountStore
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.vk.id.AccessToken
import com.vk.id.VKID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Jobs 3, 4, 5: saved accounts, guest login, third-party login. */
@RunWith(RobolectricTestRunner::class)
class AccountsGuestThirdLoginTest {
    private val h = SdkHarness("13", "6", "8", "9", "10", "11", "14", "16", "17", "21", "24", "27")

    @After
    fun tearDown() {
        h.stop(); VKID.account = null; QooAppOpenSDK.setAccount(null, null)
    }

    /**
     * Opens the drop-down and reads the most recent popup window. The list is the first child of
     * its content view, and each list child is one saved-account row.
     */
    private fun popupRows(a: Activity): List<View> {
        a.click(R.id.fl_email_more)
        val list = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        return List(list.childCount) { list.getChildAt(it) }
    }

    @Test
    fun emailDropDownListsPicksAndDeletesSavedAccounts() {
        h.init()
        // The accounts are saved in the order bo, then al. The field shows al, row 1 is bo and row
        // 0 is al, so the rows and the prefilled email list the newest account first.
        AccountStore.getInstance().saveAccount("bo@example.com")
        AccountStore.getInstance().saveAccount("al@example.com")
        val a = h.login()
        assertEquals("al@example.com", a.v<TextView>(R.id.et_email).text.toString())
        assertTrue(a.v<View>(R.id.fl_email_more).isShown)
        popupRows(a)[1].findViewById<View>(R.id.qg_txt_login_item).performClick()
        assertEquals("bo@example.com", a.v<TextView>(R.id.et_email).text.toString())
        // Deleting row 0 removes the newest account, leaving only the older one in the store.
        popupRows(a)[0].findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals(listOf("bo@example.com"), AccountStore.getInstance().savedAccount.accounts)
    }

    @Test
    fun guestLoginThenAgainAsTheCurrentUserIsAlreadyLogged() {
        // showGuest has to be in the product config before init for the guest button to be
        // offered.
        h.server.productConfig.put("showGuest", true)
        h.init()
        h.login().click(R.id.ib_guest)
        waitFor { h.logins.size == 1 }
        assertTrue(h.logins[0].user!!.isGuest())
        // Switching account reopens the login page while the guest is still logged in. A second
        // guest tap should only toast, keep the page open and add no login.
        SdkManager.getInstance().switchAccount(h.game)
        val again = h.started<Activity>()
        again.click(R.id.ib_guest)
        waitFor { toast() == "This account is already logged in" }
        assertFalse(again.isFinishing)
        assertEquals(1, h.logins.size)
    }

    @Test
    fun sameInstallSameGuestAnotherInstallAnotherGuest() {
        h.server.productConfig.put("showGuest", true)
        h.init()
        repeat(3) { n ->
            // a new install starts with empty preferences
            if (n == 2) RuntimeEnvironment.getApplication().getSharedPreferences("qg_accounts", 0).edit().clear().commit()
            h.login().click(R.id.ib_guest)
            waitFor { h.logins.size == n + 1 }
            // Logging out after each pass lets the next pass log in again from a fresh page.
            SdkManager.getInstance().logoutAccount()
        }
        val uids = h.logins.map { it.user!!.uid }
        assertEquals(uids[0], uids[1])
        assertNotEquals(uids[0], uids[2])
    }

    /** Clicks the provider's button and answers its sign-in (null answer = nothing to answer). */
    private fun signIn(id: Int, code: Int = Activity.RESULT_OK, answer: ((Activity, Intent) -> Intent?)?): Activity {
        val a = h.login()
        a.click(id)
        if (answer != null) {
            // Reads the intent that the button started for a result, and delivers the given code
            // with the answer's intent back to the login activity.
            val req = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(req.intent, code, answer(a, req.intent))
        }
        return a
    }

    /**
     * The uid includes the current login count, so each provider signs in with a distinct uid:
     * p-0, p-1 and so on.
     */
    private val provider = { _: Activity, _: Intent -> Intent().putExtra("uid", "p-${h.logins.size}").putExtra("name", "Pat").putExtra("token", "tk") }

    @Test
    fun everyProviderAnswerReachesTheServerLogin() {
        h.init()
        // Each button is paired with the loginType the current account should show once the server
        // login for that provider has finished.
        val ids = listOf(R.id.ib_facebook to 6, R.id.ib_google to 8, R.id.ib_naver to 9, R.id.ib_twitter to 10,
            R.id.ib_line to 11, R.id.ib_apple to 16, R.id.ib_playgame to 17, R.id.ib_taptap to 21)
        for ((id, type) in ids) {
            signIn(id, answer = provider)
            waitFor { AccountStore.getInstance().currentAccount.loginType == type }
        }
        VKID.account = AccessToken("vk-token", 77L)
        // VK is answered by running VKLoginHelper on the request intent and returning the result
        // intent it sets. That uses the AccessToken set just above, whose id 77 appears in the
        // server account "14:77".
        signIn(R.id.ib_vk) { _, intent ->
            val vk = Robolectric.buildActivity(VKLoginHelper::class.java, intent).setup().get()
            shadowOf(vk).resultIntent
        }
        waitFor { AccountStore.getInstance().currentAccount.loginType == 14 }
        signIn(R.id.ib_tiktok) { _, _ -> Intent().putExtra("Access_Token", "tt").putExtra("Code_Verifier", "cv") }
        waitFor { AccountStore.getInstance().currentAccount.loginType == 27 }
        QooAppOpenSDK.setAccount("q-1", "Quinn")
        // QooApp needs no answer here, because the account comes from QooAppOpenSDK.setAccount. It
        // ends as "24:q-1" on the server.
        signIn(R.id.ib_qoo, answer = null)
        waitFor { AccountStore.getInstance().currentAccount.loginType == 24 }
        // The count of 11 is the eight generic providers plus VK, TikTok and QooApp.
        assertEquals(11, h.logins.size)
        assertTrue(h.server.hasAccount("14:77") && h.server.hasAccount("24:q-1"))
    }

    @Test
    fun untickedAgreementBlocksTapTapQooAndTikTokOnBothLoginPages() {
        // With the terms and privacy policy turned on and never ticked, the three buttons are
        // checked on both pages, the main login and the default one.
        SdkConfig.getInstance().servicesAndPrivacyPolicy = true
        h.init()
        QooAppOpenSDK.setAccount("q-1", "Quinn")
        for (mainLogin in listOf(false, true)) {
            SdkConfig.getInstance().useMainLogin = mainLogin
            val a = h.login()
            // Earlier started activities are dropped, so the null check below sees only what each
            // click started.
            shadowOf(a).clearNextStartedActivities()
            for (id in listOf(R.id.ib_taptap, R.id.ib_qoo, R.id.ib_tiktok)) {
                ShadowToast.reset()
                a.click(id)
                assertEquals("Please accept the Terms of Service and Privacy Policy first", toast())
                assertNull(shadowOf(a).nextStartedActivityForResult)
            }
        }
        assertEquals(0, h.server.count("/v1/user/thirdLogin"))
    }

    @Test
    fun cancelAndErrorAnswers() {
        h.init()
        // A cancelled Facebook answer leaves the login page open.
        assertFalse(signIn(R.id.ib_facebook, Activity.RESULT_CANCELED) { _, _ -> null }.isFinishing)
        // An Apple answer with an "error" extra shows that text as a toast.
        signIn(R.id.ib_apple, Activity.RESULT_FIRST_USER) { _, _ -> Intent().putExtra("error", "Apple said no") }
        assertEquals("Apple said no", toast())
        // With no VKID account (cleared in tearDown), VKLoginHelper itself sets RESULT_CANCELED.
        signIn(R.id.ib_vk, Activity.RESULT_CANCELED) { _, intent ->
            val vk = Robolectric.buildActivity(VKLoginHelper::class.java, intent).setup().get()
            assertEquals(Activity.RESULT_CANCELED, shadowOf(vk).resultCode)
            null
        }
        // With no QooApp account set, the tap shows "no QooApp account". None of the four answers
        // reaches /v1/user/thirdLogin or records a login.
        signIn(R.id.ib_qoo, answer = null)
        assertEquals("no QooApp account", toast())
        assertEquals(0, h.server.count("/v1/user/thirdLogin"))
        assertTrue(h.logins.isEmpty())
    }
}
