/*
 * Runs two long scripted sessions that print what the SDK shows and does instead of asserting it.
 * play inits against the loopback server, dumps and screenshots the login screen, and logs in by
 * e-mail. It then switches to the main login page and registers a second account. adsStoreAndBind
 * feeds host meta-data and server configs for ads and attribution, and records listener calls
 * through recorder proxies. It then walks through AdMob, IronSource, Tapjoy, review, store goods
 * and bind-by-type, printing each step. Both sessions create their own SdkHarness and stop it at
 * the end.
 */
package com.torrora.android.sdk

import com.torrora.android.sdk.SdkHarness.Companion.click
import com.torrora.android.sdk.SdkHarness.Companion.texts
import com.torrora.android.sdk.SdkHarness.Companion.type
import com.torrora.android.sdk.SdkHarness.Companion.waitFor
import com.torrora.android.sdk.manager.SdkConfig
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import com.tapjoy.TJEntryPoint
import com.tapjoy.TJGetCurrencyBalanceListener
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import com.torrora.android.sdk.SdkHarness.Companion.hostMeta
import com.torrora.android.sdk.SdkHarness.Companion.recorder
import com.torrora.android.sdk.admob.AdMobImpl
import com.torrora.android.sdk.admob.GoodsQueryHelper
import com.torrora.android.sdk.admob.LoginBindHelper
import com.torrora.android.sdk.admob.TapjoyImpl
import net.aihelp.init.AIHelpSupport
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** Plays the game: init against the loopback server, login screen, e-mail login, registration. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SdkLauncher {
    @Test
    fun play() {
        // The server reports eight login types so that the dump shows the buttons they bring.
        // showGuest is turned on in the product config, and servicesAndPrivacyPolicy turns on the
        // agreement checkbox.
        val h = SdkHarness("13", "6", "8", "10", "11", "14", "16", "27")
        h.server.productConfig.put("showGuest", true)
        h.server.addEmailAccount("mia.lindqvist@example.org", "Tulip-2024")
        SdkConfig.getInstance().servicesAndPrivacyPolicy = true
        h.init()
        println("== init: success=${h.inited}, login types ${h.server.loginTypes}")

        var act = h.login()
        println("== login screen (${act.javaClass.simpleName}):")
        texts(act.window.decorView).forEach { println("   $it") }
        // NATIVE graphics mode lets screenshot draw real pixels; the PNG is written under target.
        println("== screenshot: ${SdkHarness.screenshot(act, "sdk-login-screen").absolutePath}")

        // With servicesAndPrivacyPolicy on, the agreement has to be ticked first; otherwise the
        // login click only toasts.
        act.click(R.id.cb_agree)
        act.type(R.id.et_email, "mia.lindqvist@example.org")
        act.type(R.id.et_password, "Tulip-2024")
        act.click(R.id.btn_login)
        waitFor { h.logins.size == 1 }
        val u = h.logins[0].user!!
        println("== e-mail login: state ${h.logins[0].stateCode}, uid ${u.uid}, name ${u.username}, screen closed ${act.isFinishing}")

        // With useMainLogin set, switchAccount starts the main login page, the one with
        // tv_register, from game.
        SdkConfig.getInstance().useMainLogin = true
        SdkManager.getInstance().switchAccount(h.game)
        act = h.started()
        println("== main login page (LoginFragment): ${texts(act.window.decorView)}")
        act.click(R.id.tv_register)
        println("== register page: ${texts(act.window.decorView)}")
        act.type(R.id.et_email, "oskar.brandt@example.net")
        act.click(R.id.btn_send_code)
        // First waits for the server to hold a type 2 code, then for the send button to start its
        // countdown, so both the code and the button label are ready to print.
        waitFor { h.server.codeFor("oskar.brandt@example.net", 2) != null }
        waitFor { !act.findViewById<android.widget.Button>(R.id.btn_send_code).isEnabled }
        val code = h.server.codeFor("oskar.brandt@example.net", 2)
        println("== code sent (type 2): $code, send button '${act.findViewById<android.widget.Button>(R.id.btn_send_code).text}'")
        act.type(R.id.et_code, code)
        act.type(R.id.et_password, "Harbour#77")
        act.click(R.id.btn_submit)
        // The registration login is the second entry in logins.
        waitFor { h.logins.size == 2 }
        val r = h.logins[1].user!!
        println("== registration: state ${h.logins[1].stateCode}, uid ${r.uid}, name ${r.username}, bound e-mail ${r.bindInfo.isBindEmail}")
        println("== saved accounts: ${com.torrora.android.sdk.model.AccountStore.getInstance().savedAccount.accounts}")
        h.stop()
    }

    /** The host's keys, ads, crash flag, review, store goods, attribution, bind by type. */
    @Test
    fun adsStoreAndBind() {
        val h = SdkHarness("13", "6")
        val sdk = SdkManager.getInstance()
        // The host meta-data holds the AdMob application id and the IronSource and Tapjoy keys.
        // Tapjoy logging stays a real Boolean because hostMeta stores Booleans with putBoolean.
        hostMeta("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-0000000000000000~0000000001",
            "IronSource_AppKey" to "demo-is-key", "Tapjoy_SDK_KEY" to "demo-tj-key", "Tapjoy_ENABLE_LOGGING" to true)
        // With this flag, the init below leaves Crashlytics collection off, as the printed line
        // says.
        SdkConfig.getInstance().crashlyticsDisabled = true
        // evtTool in the product config carries the Adjust, AppsFlyer and AIHelp settings that
        // init reads.
        h.server.productConfig.put("showGuest", true).put("evtTool", JSONObject()
            .put("adjustConfig", JSONObject().put("appToken", "demo0token00").put("production", false))
            .put("afConfig", JSONObject().put("devKey", "demo-af-key").put("production", true))
            .put("aihelpConfig", JSONObject().put("appkey", "demo-ah-key").put("appid", "demo-ah-id").put("domain", "help.example.test")))
        // The server lists three goods ids. No product is added to the billing client here, so the
        // goods query later matches none of them.
        h.server.goods = JSONArray(listOf("gems_120", "gems_650", "season_pass").map { JSONObject().put("goodsId", it) })
        val ev = mutableListOf<String>()
        // Both IronSource listeners record into ev, so any calls they get during init appear in
        // the first print.
        sdk.setIronSourceInterstitialListener(recorder(LevelPlayInterstitialListener::class.java, ev))
        sdk.setIronSourceRewardedVideoListener(recorder(LevelPlayRewardedVideoListener::class.java, ev))
        h.init()
        println("== init: AdMob initialized ${MobileAds.isInitialized()}, IronSource key ${IronSource.getAppKey()}, " +
            "Tapjoy connected ${Tapjoy.isConnected()} ${Tapjoy.getConnectFlags()}, " +
            "Crashlytics collection ${FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled} (config disables it)")
        val af = AppsFlyerLib.getInstance()
        // Only the first 45 characters of the first Adjust log line are printed.
        println("== attribution: Adjust '${ShadowLog.getLogsForTag("Adjust").firstOrNull()?.msg?.take(45)}...', " +
            "AppsFlyer ${af.devKey} debug ${af.isDebugLog} started ${af.isStarted}, AIHelp ${AIHelpSupport.getAppKey()} ${AIHelpSupport.getAppId()} ${AIHelpSupport.getDomain()}")

        println("== IronSource after init: $ev")
        ev.clear()
        // Serving this ad unit lets its load succeed, while unfilled-unit is never served and
        // fails to load.
        MobileAds.serveAdUnit("demo-interstitial")
        val fullScreen = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { ev += "showed" }
            override fun onAdImpression() { ev += "impression" }
            override fun onAdDismissedFullScreenContent() { ev += "dismissed" }
        }
        // A loaded interstitial is shown at once with fullScreen. The served unit therefore yields
        // its load entry plus the three full-screen entries, and the other unit yields one
        // failure: five entries, which the wait below expects.
        for (id in listOf("demo-interstitial", "unfilled-unit")) AdMobImpl.loadInterstitial(h.game, id, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(p0: InterstitialAd) { ev += "loaded $id"; AdMobImpl.showInterstitial(h.game, p0, fullScreen) }
            override fun onAdFailedToLoad(p0: LoadAdError) { ev += "failed $id: ${p0.message}" }
        })
        waitFor { ev.size == 5 }
        println("== AdMob interstitial: $ev")
        ev.clear()
        // The load and both show calls go through SdkManager, so their listener calls land in ev.
        // getResumedActivity is read after onResume and again after onPause, and both values are
        // printed.
        sdk.loadIronSourceInterstitial(); sdk.showIronSourceInterstitial(); sdk.showIronSourceRewardedVideo()
        sdk.onResume()
        val resumed = IronSource.getResumedActivity()
        sdk.onPause()
        println("== IronSource interstitial + rewarded: $ev; host resumed: $resumed, paused: ${IronSource.getResumedActivity()}")
        ev.clear()
        // The placement listener and the balance listener record into ev. The award of 100 and the
        // spend of 30 are issued before the balance request.
        TapjoyImpl.requestPlacement(h.game, "demo_offerwall", recorder(TJPlacementListener::class.java, ev), TJEntryPoint.ENTRY_POINT_MAIN_MENU)
        TapjoyImpl.awardCurrency(100, null); TapjoyImpl.spendCurrency(30, null)
        TapjoyImpl.getCurrencyBalance(recorder(TJGetCurrencyBalanceListener::class.java, ev))
        println("== Tapjoy: $ev")

        var reviews = 0
        // No review shadow is installed here, so requestReview takes the path without the Play
        // Store.
        sdk.requestReview(h.game) { reviews++ }
        waitFor { reviews > 0 }
        println("== review without Play Store: onFinish x$reviews")
        var goods: List<String>? = null
        GoodsQueryHelper.querySkuList { l -> goods = l.map { "${it.sku} ${it.title} ${it.price}" } }
        waitFor { goods != null }
        println("== goods (server lists gems_120, gems_650, season_pass; the store stand-in knows none): $goods")

        // The guest button logs in without an account; the loop then shows what startLoginByType
        // does for a guest.
        h.login().click(R.id.ib_guest)
        waitFor { h.logins.size == 1 }
        for (type in listOf("13", "6", "99")) {
            // The queue is cleared first so the read below sees only what this type started; null
            // prints as nothing.
            shadowOf(h.game).clearNextStartedActivities()
            LoginBindHelper.startLoginByType(type)
            val next = shadowOf(h.game).nextStartedActivityForResult
            println("== guest, login by type $type: ${next?.let { "${it.intent.component!!.shortClassName} (${it.requestCode}) ${it.intent.getStringExtra("type") ?: ""}" } ?: "nothing"}")
        }
        // After logout an e-mail account logs in. Type 13 then finds the e-mail bound and reports
        // through onBindInfoChanged instead of starting a screen.
        sdk.logoutAccount()
        h.server.addEmailAccount("lena.vogt@example.org", "Maple-9")
        h.emailLogin("lena.vogt@example.org", "Maple-9")
        waitFor { h.logins.size == 2 }
        LoginBindHelper.startLoginByType("13")
        println("== e-mail user, login by type 13: listener hears bound e-mail ${h.bindInfo?.isBindEmail}")
        h.stop()
    }
}
