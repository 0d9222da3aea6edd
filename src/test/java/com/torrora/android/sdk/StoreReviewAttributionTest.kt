/*
 * Checks what the SDK does to the libraries it drives: Crashlytics collection, the in-app review
 * flow, store goods lookup, attribution setup from init data, and login or bind by type. Review
 * behaviour is varied with Robolectric shadows that replace ReviewManagerFactory.create. Goods
 * come from the server's list matched against products added to BillingClient. The bind test sets
 * the current user directly with setUser. It then reads either the started activity or the
 * onBindInfoChanged callback that the harness records.
 */
package com.torrora.android.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torrora.android.sdk.SdkHarness.Companion.idle
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.activity.BindEmailActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.admob.GoodsQueryHelper
import com.torrora.android.sdk.admob.LoginBindHelper
import com.torrora.android.sdk.http.bean.UserData
import com.torrora.android.sdk.manager.SdkConfig
import net.aihelp.init.AIHelpSupport
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager

/** Crash flag, review, store goods, attribution init and login/bind by type through the SDK. */
@RunWith(RobolectricTestRunner::class)
class StoreReviewAttributionTest {
    private val h = SdkHarness("13", "6")
    private val sdk = SdkManager.getInstance()

    @After
    fun tearDown() = h.stop()

    @Test
    fun crashlyticsCollectionIsTheInverseOfTheConfigFlag() {
        // Each init applies the flag afresh, so flipping it between inits flips collection.
        SdkConfig.getInstance().crashlyticsDisabled = true
        h.init()
        assertEquals(false, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        SdkConfig.getInstance().crashlyticsDisabled = false
        h.init()
        assertEquals(true, FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
    }

    @Test
    fun reviewWithoutPlayStoreFinishesOnce() {
        assertEquals(1, reviewFinishes())
    }

    private fun reviewFinishes(): Int {
        var finished = 0
        sdk.requestReview(h.game) { finished++ }
        waitFor { finished > 0 }
        // After the first finish, a real sleep and one more idle give a second onFinish the chance
        // to arrive, so a return of 1 shows it fired exactly once.
        Thread.sleep(200)
        idle()
        return finished
    }

    /** Plays the Play Store: the review library's own FakeReviewManager answers both steps. */
    @Implements(ReviewManagerFactory::class)
    class PlayStoreReview {
        /**
         * Robolectric calls this in place of ReviewManagerFactory.create, so the SDK gets the
         * review library's FakeReviewManager. The instrumentedPackages setting on the test lets
         * that package be shadowed.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun create(context: Context): ReviewManager = FakeReviewManager(context)
        }
    }

    @Test
    @Config(shadows = [PlayStoreReview::class], instrumentedPackages = ["com.google.android.play.core.review"])
    fun reviewFlowFinishesOnce() {
        assertEquals(1, reviewFinishes())
        // The completed flow shows up as an OnComplete entry under the QGGooglePlayReview log tag.
        assertTrue(ShadowLog.getLogsForTag("QGGooglePlayReview").any { it.msg == "OnComplete" })
    }

    /** A Play Store whose review request fails with an error that is no ReviewException. */
    @Implements(ReviewManagerFactory::class)
    class FailingPlayStoreReview {
        companion object {
            @JvmStatic
            @Implementation
            fun create(context: Context): ReviewManager = object : ReviewManager by FakeReviewManager(context) {
                override fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forException(IllegalStateException("store gone"))
            }
        }
    }

    @Test
    @Config(shadows = [FailingPlayStoreReview::class], instrumentedPackages = ["com.google.android.play.core.review"])
    fun reviewRequestFailingOtherwiseFinishesOnce() {
        assertEquals(1, reviewFinishes())
    }

    private fun goods(): List<String>? {
        var ids: List<String>? = null
        // Formats each returned SkuDetails as its sku and price, and waits until the callback has
        // run.
        GoodsQueryHelper.querySkuList { list -> ids = list.map { "${it.sku} ${it.price}" } }
        waitFor { ids != null }
        return ids
    }

    @Test
    fun goodsAreTheListedIdsTheStoreKnows() {
        // The store knows three products, and the server lists gem_500, vip_month and gem_100.
        BillingClient.addProduct(SkuDetails("gem_100", "100 Gems", "0.99"))
        BillingClient.addProduct(SkuDetails("gem_500", "500 Gems", "3.99"))
        BillingClient.addProduct(SkuDetails("not_listed", "Hidden", "1.00"))
        h.server.goods = JSONArray(listOf("gem_500", "vip_month", "gem_100").map { JSONObject().put("goodsId", it) })
        h.init()
        // The result keeps the server's order. It drops vip_month, which the store lacks, and
        // not_listed, which the server does not list.
        assertEquals(listOf("gem_500 3.99", "gem_100 0.99"), goods())
        // With no goods list from the server the result is empty, and it is also empty with the
        // server stopped. tearDown then stops the server again, which stop tolerates.
        h.server.goods = null
        assertEquals(emptyList<String>(), goods())
        h.stop()
        assertEquals(emptyList<String>(), goods())
    }

    @Test
    fun attributionSdksStartFromTheInitDataOnlyWithTheirKeys() {
        h.init()
        // Without evtTool in the product config, none of the three SDKs is set up: no keys are set
        // and there is no Adjust log.
        assertEquals(listOf(null, null), listOf(AppsFlyerLib.getInstance().devKey, AIHelpSupport.getAppKey()))
        assertTrue(ShadowLog.getLogsForTag("Adjust").isEmpty())
        h.server.productConfig.put("evtTool", JSONObject()
            .put("adjustConfig", JSONObject().put("appToken", "adj0token123").put("production", true))
            .put("afConfig", JSONObject().put("devKey", "af-dev-key"))
            .put("aihelpConfig", JSONObject().put("appkey", "ah-key").put("appid", "ah-id").put("domain", "help.example.test")))
        h.init()
        // production true shows as an Adjust log line starting with PRODUCTION. An afConfig
        // without a production flag leaves AppsFlyer started with the given dev key and its debug
        // log on.
        assertTrue(ShadowLog.getLogsForTag("Adjust").any { it.msg.startsWith("PRODUCTION") })
        val af = AppsFlyerLib.getInstance()
        assertEquals(listOf("af-dev-key", true, true), listOf(af.devKey, af.isDebugLog, af.isStarted))
        assertEquals(listOf("ah-key", "ah-id", "help.example.test"), listOf(AIHelpSupport.getAppKey(), AIHelpSupport.getAppId(), AIHelpSupport.getDomain()))
    }

    /**
     * Sets a user with uid 77 whose bindInfo has each given key set to true; with no keys, nothing
     * is bound.
     */
    private fun user(vararg bound: String) =
        sdk.setUser(UserData(JSONObject().put("uid", "77").put("bindInfo", JSONObject().apply { bound.forEach { put(it, true) } })))

    @Test
    fun loginByTypeReportsOrOpensTheBindScreen() {
        h.init()
        user("13")
        LoginBindHelper.startLoginByType("13")
        // With e-mail bound, type 13 reports the bind info through onBindInfoChanged instead of
        // opening a screen.
        assertTrue(h.bindInfo!!.isBindEmail)
        user()
        LoginBindHelper.startLoginByType("13")
        shadowOf(h.game).nextStartedActivityForResult.let {
            // With e-mail not bound, type 13 starts BindEmailActivity for result with request code
            // 507.
            assertEquals(BindEmailActivity::class.java.name to 507, it.intent.component!!.className to it.requestCode)
        }
        // Each listed type opens ThirdBindHelpActivity with the type as openType. The type extra
        // is unbind when that type is bound and bind otherwise. 13 stays bound in every round, so
        // only the tested type changes.
        for (code in listOf("6", "8", "9", "10", "11", "14", "16", "17", "21", "27")) {
            for (bound in listOf(true, false)) {
                if (bound) user(code, "13") else user("13")
                LoginBindHelper.startLoginByType(code)
                val started = shadowOf(h.game).nextStartedActivityForResult
                assertEquals(ThirdBindHelpActivity::class.java.name, started.intent.component!!.className)
                assertEquals(code to if (bound) "unbind" else "bind", started.intent.getStringExtra("openType") to started.intent.getStringExtra("type"))
            }
        }
        // bindInfo is cleared first so the assertions show that an unknown type neither opens a
        // screen nor calls the listener.
        h.bindInfo = null
        LoginBindHelper.startLoginByType("99")
        assertNull(shadowOf(h.game).nextStartedActivityForResult)
        assertNull(h.bindInfo)
    }
}
