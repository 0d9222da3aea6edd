/*
 * Tests the AdMob, IronSource and Tapjoy paths through AdMobImpl, TapjoyImpl and the IronSource
 * methods of SdkManager. They check that each network starts only once its host meta-data key is
 * present, and that ad events reach the caller's listeners in order. AdMob callbacks append short
 * strings to ev through the shared screen and reward callbacks. IronSource and Tapjoy listeners
 * come from recorder, which logs each listener call into a list. Each ordered list is compared
 * whole, so a missing, extra or reordered callback fails the test.
 */
package com.torrora.android.sdk

import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.tapjoy.TJAwardCurrencyListener
import com.tapjoy.TJConnectListener
import com.tapjoy.TJEarnedCurrencyListener
import com.tapjoy.TJEntryPoint
import com.tapjoy.TJError
import com.tapjoy.TJGetCurrencyBalanceListener
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJSegment
import com.tapjoy.TJSetUserIDListener
import com.tapjoy.TJSpendCurrencyListener
import com.tapjoy.Tapjoy
import com.torrora.android.sdk.SdkHarness.Companion.hostMeta
import com.torrora.android.sdk.SdkHarness.Companion.idle
import com.torrora.android.sdk.SdkHarness.Companion.recorder
import com.torrora.android.sdk.admob.AdMobImpl
import com.torrora.android.sdk.admob.TapjoyImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** AdMob, IronSource and Tapjoy through the SDK (the stand-ins play the ad networks). */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * The harness's game activity is the Activity and Context passed to every ad call.
     */
    private val h = SdkHarness()
    private val game = h.game
    private val sdk = SdkManager.getInstance()
    private val ev = mutableListOf<String>()

    @After
    fun tearDown() = h.stop()

    /**
     * Returns only the message text of each ShadowLog entry for the tag, for substring checks.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private val screen = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() { ev += "showed" }
        override fun onAdImpression() { ev += "impression" }
        override fun onAdDismissedFullScreenContent() { ev += "dismissed" }
        override fun onAdFailedToShowFullScreenContent(p0: AdError) { ev += "show failed ${p0.code}" }
    }
    /**
     * Records the reward amount, so a rewarded show adds "reward 1" to ev.
     */
    private val reward = OnUserEarnedRewardListener { ev += "reward ${it.amount}" }

    @Test
    fun adMobInitNeedsTheApplicationId() {
        // Without the APPLICATION_ID meta-data, initialize should not reach the point that logs
        // "init status". Once hostMeta supplies the id, the next h.init does.
        AdMobImpl.initialize(game)
        idle()
        assertFalse(logs("QGAdMobImpl").any { "init status" in it })
        hostMeta("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-1~2")
        h.init()
        assertTrue(logs("QGAdMobImpl").any { "init status" in it })
    }

    @Test
    fun adMobFullScreenAdsLoadAndShowWithTheCallerCallbacks() {
        // Only the three ids served here can load. Each "-x" id fails with code 3.
        listOf("int-1", "rw-1", "rwi-1").forEach { MobileAds.serveAdUnit(it) }
        val ads = mutableListOf<Any>()
        for (id in listOf("int-1", "int-x")) AdMobImpl.loadInterstitial(game, id, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(p0: InterstitialAd) { ads += p0 }
            override fun onAdFailedToLoad(p0: LoadAdError) { ev += "load failed ${p0.code}" }
        })
        for (id in listOf("rw-1", "rw-x")) AdMobImpl.loadRewarded(game, id, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(p0: RewardedAd) { ads += p0 }
            override fun onAdFailedToLoad(p0: LoadAdError) { ev += "load failed ${p0.code}" }
        })
        for (id in listOf("rwi-1", "rwi-x")) AdMobImpl.loadRewardedInterstitial(game, id, object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(p0: RewardedInterstitialAd) { ads += p0 }
            override fun onAdFailedToLoad(p0: LoadAdError) { ev += "load failed ${p0.code}" }
        })
        // A load with a null callback adds no event, so exactly three "load failed 3" entries are
        // expected.
        AdMobImpl.loadRewarded(game, "rw-1", null)
        idle()
        assertEquals(List(3) { "load failed 3" }, ev)
        ev.clear()
        // The casts rely on the loaded ads arriving in the order interstitial, rewarded, rewarded
        // interstitial.
        AdMobImpl.showInterstitial(game, ads[0] as InterstitialAd, screen)
        AdMobImpl.showRewarded(game, ads[1] as RewardedAd, screen, reward)
        AdMobImpl.showRewardedInterstitial(game, ads[2] as RewardedInterstitialAd, screen, reward)
        // Showing the same interstitial a second time produces "show failed 1" instead of a second
        // showing.
        AdMobImpl.showInterstitial(game, ads[0] as InterstitialAd, screen)
        val shown = listOf("showed", "impression", "dismissed")
        // The interstitial gives showed, impression and dismissed. Each rewarded kind inserts
        // "reward 1" before dismissed, and the doubled list covers both rewarded kinds.
        assertEquals(shown + listOf("showed", "impression", "reward 1", "dismissed").let { it + it } + "show failed 1", ev)
        ev.clear()
        // A null ad is ignored, and none of the callbacks fire.
        AdMobImpl.showInterstitial(game, null, screen)
        AdMobImpl.showRewarded(game, null, screen, reward)
        AdMobImpl.showRewardedInterstitial(game, null, screen, reward)
        assertEquals(emptyList<String>(), ev)
    }

    @Test
    fun adMobBannerForwardsItsSixEvents() {
        MobileAds.serveAdUnit("banner-1")
        val listener = object : AdListener() {
            override fun onAdClicked() { ev += "clicked" }
            override fun onAdClosed() { ev += "closed" }
            override fun onAdFailedToLoad(p0: LoadAdError) { ev += "failed ${p0.code}" }
            override fun onAdImpression() { ev += "impression" }
            override fun onAdLoaded() { ev += "loaded" }
            override fun onAdOpened() { ev += "opened" }
        }
        val banner = AdView(game).apply { setAdUnitId("banner-1") }
        AdMobImpl.loadBanner(banner, listener)
        // The unserved unit produces "failed 3", and a null AdView adds nothing, so the listener
        // sees one load and one failure.
        AdMobImpl.loadBanner(AdView(game).apply { setAdUnitId("banner-x") }, listener)
        AdMobImpl.loadBanner(null, listener)
        idle()
        // The click on the loaded banner produces clicked, opened and closed, in that order.
        banner.performClick()
        assertEquals(listOf("loaded", "impression", "failed 3", "clicked", "opened", "closed"), ev)
    }

    @Test
    fun ironSourceRunsOnlyAfterInitWithTheAppKey() {
        val inter = mutableListOf<String>()
        val auto = mutableListOf<String>()
        sdk.setIronSourceInterstitialListener(recorder(LevelPlayInterstitialListener::class.java, inter))
        sdk.setIronSourceRewardedVideoListener(recorder(LevelPlayRewardedVideoListener::class.java, auto))
        // Without IronSource_AppKey, init leaves IronSource unstarted. The load reaches no
        // listener, and onResume does not pass the activity on.
        h.init()
        sdk.loadIronSourceInterstitial()
        sdk.onResume()
        assertEquals(emptyList<String>(), inter)
        assertEquals(null, IronSource.getResumedActivity())

        hostMeta("IronSource_AppKey" to "is-key-1")
        // With the key, init starts IronSource with it. The rewarded listener is told at once that
        // an ad is available.
        h.init()
        assertEquals("is-key-1", IronSource.getAppKey())
        assertEquals(listOf("onAdAvailable"), auto)
        sdk.loadIronSourceInterstitial()
        sdk.showIronSourceInterstitial()
        // The second show follows a show with no reload, so it reports onAdShowFailed and logs it
        // under QGIronSource.
        sdk.showIronSourceInterstitial()
        assertEquals(listOf("onAdReady", "onAdOpened", "onAdShowSucceeded", "onAdClosed", "onAdShowFailed"), inter)
        assertTrue("InterstitialListener onAdShowFailed" in logs("QGIronSource").last())
        sdk.showIronSourceRewardedVideo()
        // A rewarded show runs opened, rewarded and closed, then reports onAdAvailable again.
        assertEquals(listOf("onAdAvailable", "onAdOpened", "onAdRewarded", "onAdClosed", "onAdAvailable"), auto)

        val manual = mutableListOf<String>()
        // After the manual listener is set, the rewarded events go to manual, and auto stops
        // growing.
        sdk.setIronSourceRewardedVideoManualListener(recorder(LevelPlayRewardedVideoManualListener::class.java, manual))
        sdk.loadIronSourceRewardedVideo()
        sdk.showIronSourceRewardedVideo()
        // While ads are unavailable, both loads fail: the rewarded one on manual, the interstitial
        // one on inter.
        IronSource.setAdsAvailable(false)
        sdk.loadIronSourceRewardedVideo()
        sdk.loadIronSourceInterstitial()
        IronSource.setAdsAvailable(true)
        assertEquals(listOf("onAdReady", "onAdOpened", "onAdRewarded", "onAdClosed", "onAdLoadFailed"), manual)
        assertEquals("onAdLoadFailed", inter.last())

        val banner = mutableListOf<String>()
        val root = FrameLayout(game).apply { addView(TextView(game)) }
        sdk.loadIronSourceBanner(game, root, ISBannerSize.BANNER, recorder(LevelPlayBannerListener::class.java, banner))
        // The banner layout is inserted at index 0 of root, ahead of the TextView already there.
        val layout = root.getChildAt(0) as IronSourceBannerLayout
        layout.performClick()
        assertEquals(listOf("onAdLoaded", "onAdClicked", "onAdLeftApplication"), banner)

        // onResume hands the game activity to IronSource, and onPause clears it.
        sdk.onResume()
        assertEquals(game, IronSource.getResumedActivity())
        sdk.onPause()
        assertEquals(null, IronSource.getResumedActivity())
    }

    @Test
    fun tapjoyConnectsWithTheKeyAndKeepsCurrencyAndUser() {
        val tj = mutableListOf<String>()
        val args = mutableListOf<Any?>()
        // Requesting a placement before any connect fails at once with TJError code -1.
        TapjoyImpl.requestPlacement(game, "offerwall", recorder(TJPlacementListener::class.java, tj, args), null)
        assertEquals(listOf("onRequestFailure"), tj)
        assertEquals(-1, (args[1] as TJError).code)
        h.init()
        // init without Tapjoy_SDK_KEY does not connect.
        assertFalse(Tapjoy.isConnected())

        var connected = 0
        TapjoyImpl.setConnectListener(object : TJConnectListener() {
            override fun onConnectSuccess() { connected++ }
        })
        hostMeta("Tapjoy_SDK_KEY" to "tj-key", "Tapjoy_ENABLE_LOGGING" to true)
        h.init()
        // The connect listener runs exactly once. The logging meta-data becomes the connect flag
        // "TJC_OPTION_ENABLE_LOGGING" with the value "true".
        assertEquals(1, connected)
        assertEquals(mapOf("TJC_OPTION_ENABLE_LOGGING" to "true"), Tapjoy.getConnectFlags())
        hostMeta("Tapjoy_SDK_KEY" to "tj-key")
        // Connecting again without the logging key sends an empty flag map, so earlier flags do
        // not carry over.
        TapjoyImpl.connect(game)
        assertEquals(emptyMap<String, Any>(), Tapjoy.getConnectFlags())

        tj.clear()
        args.clear()
        TapjoyImpl.requestPlacement(game, "store", recorder(TJPlacementListener::class.java, tj, args), TJEntryPoint.ENTRY_POINT_STORE)
        assertEquals(listOf("onRequestSuccess", "onContentReady"), tj)
        // The placement handed to the listener keeps the entry point passed to requestPlacement.
        assertEquals(TJEntryPoint.ENTRY_POINT_STORE, (args[0] as TJPlacement).entryPoint)
        tj.clear()
        TapjoyImpl.setEarnedCurrencyListener(recorder(TJEarnedCurrencyListener::class.java, tj))
        // The balance trace runs: award 50 takes it from 0 to 50, spending 20 leaves 30, spending
        // 99 fails as too low, and the balance query reports 30.
        TapjoyImpl.awardCurrency(50, recorder(TJAwardCurrencyListener::class.java, tj))
        TapjoyImpl.spendCurrency(20, recorder(TJSpendCurrencyListener::class.java, tj))
        TapjoyImpl.spendCurrency(99, recorder(TJSpendCurrencyListener::class.java, tj))
        TapjoyImpl.getCurrencyBalance(recorder(TJGetCurrencyBalanceListener::class.java, tj))
        TapjoyImpl.setUserId("player-7", recorder(TJSetUserIDListener::class.java, tj))
        TapjoyImpl.setUserSegment(TJSegment.PAYER)
        TapjoyImpl.setMaxLevel(40)
        assertEquals(listOf("onAwardCurrencyResponse coins 50", "onEarnedCurrency coins 50", "onSpendCurrencyResponse coins 30",
            "onSpendCurrencyResponseFailure balance too low", "onGetCurrencyBalanceResponse coins 30", "onSetUserIDSuccess"), tj)
        // The user id, segment and max level set above are read back from Tapjoy unchanged.
        assertEquals(listOf("player-7", TJSegment.PAYER, 40), listOf(Tapjoy.getUserID(), Tapjoy.getUserSegment(), Tapjoy.getMaxLevel()))
    }
}
