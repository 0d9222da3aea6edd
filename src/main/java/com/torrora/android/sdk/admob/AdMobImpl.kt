/*
 * Wraps the Google Mobile Ads SDK in one object. initialize checks for the manifest application ID
 * and the MobileAds class before starting the SDK. Each load method builds a default AdRequest and
 * gives the SDK a wrapper that logs the result and forwards it to the caller's load callback. The
 * ad the caller receives there is what it later passes to the matching show method. That method
 * installs a logging FullScreenContentCallback that forwards the five full-screen events, and it
 * routes reward grants through a small notifier. Banners load and attach a forwarding AdListener
 * in one call, and the only shared state is the initialized flag.
 */
package com.torrora.android.sdk.admob

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.torrora.android.sdk.ui.MetaDataReader

/** Loads and shows AdMob interstitial, rewarded, rewarded interstitial and banner ads. */
object AdMobImpl {

    private const val TAG = "QGAdMobImpl"

    /**
     * Logs the load result, then passes the same ad or error unchanged to the caller's callback,
     * which is non-null here, so the caller hears about every load outcome.
     */
    private class InterstitialLoadCallbackWrapper(
        private val callback: InterstitialAdLoadCallback
    ) : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Log.d(TAG, "Ad was loaded.")
            callback.onAdLoaded(interstitialAd)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG, adError.toString())
            callback.onAdFailedToLoad(adError)
        }
    }

    /**
     * Works like the interstitial wrapper, but the caller's callback may be null, in which case
     * the result is only logged and the loaded RewardedAd is dropped.
     */
    private class RewardedLoadCallbackWrapper(
        private val callback: RewardedAdLoadCallback?,
    ) : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(p0: LoadAdError) {
            Log.d(TAG, "onAdFailedToLoad ${p0.message}")
            callback?.onAdFailedToLoad(p0)
        }

        override fun onAdLoaded(p0: RewardedAd) {
            Log.d(TAG, "Ad was loaded.")
            callback?.onAdLoaded(p0)
        }

    }

    /**
     * Logs the adapter names and marks MobileAds as initialized.
     */
    private class InitializationListener : OnInitializationCompleteListener {
        /**
         * Runs when the SDK reports completion. Only the adapter names, the keys of the status
         * map, are logged, and the flag is set whatever state each adapter reports.
         */
        override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            val statusMap: Map<String, AdapterStatus> = initializationStatus.adapterStatusMap
            val adapterNames: Set<String> = statusMap.keys

            Log.d(TAG, " init status ${adapterNames}")

            initialized = true
        }
    }

    /**
     * Set to true from InitializationListener. It stays false if initialize returned early or the
     * SDK has not yet reported completion.
     */
    private var initialized = false

    /**
     * Init MobileAds
     */
    fun initialize(context: Context) {
        // Without an AdMob application ID in the manifest metadata, initialization is skipped
        // entirely; TextUtils.isEmpty treats a null lookup the same as an empty value.
        if (TextUtils.isEmpty(
                MetaDataReader.getMetaString(
                    context,
                    "com.google.android.gms.ads.APPLICATION_ID"
                )
            )
        ) {
            return
        }

        // The reflective lookup confirms the Mobile Ads classes are present at runtime before
        // MobileAds is touched. If the class is missing, the method logs and returns, leaving
        // initialized false.
        try {
            val adClass =
                Class.forName("com.google.android.gms.ads.MobileAds")

            Log.d(TAG, "className ${adClass.simpleName}")
        } catch (e: ClassNotFoundException) {
            Log.d(TAG, "not found MobileAds class")
            return
        }

        // Initialization completes asynchronously; the listener instance created here sets
        // initialized when it does.
        MobileAds.initialize(context, InitializationListener())
    }

    /**
     * Load interstitial.
     */
    fun loadInterstitial(
        context: Context,
        adUnitId: String,
        callback: InterstitialAdLoadCallback
    ) {
        // A default request with no extras or targeting; each load method here builds a fresh one
        // per call.
        val adRequest = AdRequest.Builder().build()

        Log.d(TAG, "loadInterstitialAd")

        // The result arrives later through the wrapper. The caller must keep the InterstitialAd it
        // receives and hand it to showInterstitial.
        InterstitialAd.load(
            context,
            adUnitId,
            adRequest,
            InterstitialLoadCallbackWrapper(callback)
        )
    }

    /**
     * Show interstitial.
     */
    fun showInterstitial(
        activity: Activity,
        ad: InterstitialAd?,
        callback: FullScreenContentCallback?
    ) {
        Log.d(TAG, "showInterstitialAd")
        // With a null ad, only the log line above runs. The callback is reassigned on each call,
        // so the most recent caller's callback receives the events.
        ad?.run {
            // Each of the five events calls the base implementation, logs, then forwards to the
            // caller's callback when one was given.
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.d(TAG, "onAdClicked")
                    callback?.onAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    Log.d(TAG, "onAdDismissedFullScreenContent")
                    callback?.onAdDismissedFullScreenContent()
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    super.onAdFailedToShowFullScreenContent(p0)
                    Log.d(TAG, "onAdFailedToShowFullScreenContent ${p0.message}")
                    callback?.onAdFailedToShowFullScreenContent(p0)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.d(TAG, "onAdImpression")
                    callback?.onAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    Log.d(TAG, "onAdShowedFullScreenContent")
                    callback?.onAdShowedFullScreenContent()
                }
            }
        }
        // The callback is assigned before show so that events from this showing reach it.
        ad?.show(activity)
    }

    /**
     * Logs each full-screen event and forwards it to the optional caller callback; showRewarded
     * installs it.
     */
    private class RewardedFullScreenCallbackWrapper(
        private val callback: FullScreenContentCallback?
    ) : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            Log.d(TAG, "onAdClicked")
            callback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            Log.d(TAG, "onAdDismissedFullScreenContent")
            callback?.onAdDismissedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(p0: AdError) {
            super.onAdFailedToShowFullScreenContent(p0)
            Log.d(TAG, "onAdFailedToShowFullScreenContent ${p0.message}")
            callback?.onAdFailedToShowFullScreenContent(p0)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            Log.d(TAG, "onAdImpression")
            callback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            Log.d(TAG, "onAdShowedFullScreenContent")
            callback?.onAdShowedFullScreenContent()
        }
    }

    /**
     * Show rewarded.
     */
    fun showRewarded(
        activity: Activity,
        ad: RewardedAd?,
        callback: FullScreenContentCallback?,
        listener: OnUserEarnedRewardListener?
    ) {
        // As in showInterstitial, a null ad makes the method do nothing, and each call replaces
        // the ad's previous full-screen callback.
        ad?.run {
            fullScreenContentCallback =
                RewardedFullScreenCallbackWrapper(callback)
        }

        // The SDK always gets a non-null reward listener, so the grant is logged through
        // notifyUserEarnedReward even when the caller passed no listener.
        ad?.show(activity, OnUserEarnedRewardListener { rewardItem ->
            notifyUserEarnedReward(listener, rewardItem)
        })
    }

    /**
     * Logs the grant and forwards the RewardItem, carrying the reward type and amount from the
     * SDK, to the caller's listener when present.
     */
    private fun notifyUserEarnedReward(
        listener: OnUserEarnedRewardListener?,
        rewardItem: RewardItem
    ) {
        Log.d(TAG, "onUserEarnedReward")
        listener?.onUserEarnedReward(rewardItem)
    }

    /**
     * Loads a rewarded ad with a default request; the optional callback receives the RewardedAd to
     * pass to showRewarded.
     */
    fun loadRewarded(
        context: Context,
        adUnitId: String,
        callback: RewardedAdLoadCallback?
    ) {
        RewardedAd.load(
            context,
            adUnitId,
            AdRequest.Builder().build(),
            RewardedLoadCallbackWrapper(callback)
        )
    }

    /**
     * Logs a load error in its full string form rather than only its message, then forwards it;
     * the caller's callback is required here.
     */
    private class RewardedInterstitialCallbackWrapper(
        private val callback: RewardedInterstitialAdLoadCallback
    ) : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(p0: RewardedInterstitialAd) {
            Log.d(TAG, "Ad was loaded.")
            callback.onAdLoaded(p0)
        }

        override fun onAdFailedToLoad(p0: LoadAdError) {
            Log.d(TAG, p0.toString())
            callback.onAdFailedToLoad(p0)
        }

    }

    /**
     * The RewardedInterstitialAd delivered to the callback is what showRewardedInterstitial
     * expects.
     */
    fun loadRewardedInterstitial(
        context: Context,
        adUnitId: String,
        callback: RewardedInterstitialAdLoadCallback
    ) {
        RewardedInterstitialAd.load(
            context,
            adUnitId,
            AdRequest.Builder().build(),
            RewardedInterstitialCallbackWrapper(callback)
        )
    }

    /**
     * Follows the same pattern as showRewarded, with an inline callback in place of
     * RewardedFullScreenCallbackWrapper; a null ad makes the call do nothing.
     */
    fun showRewardedInterstitial(
        activity: Activity,
        ad: RewardedInterstitialAd?,
        callback: FullScreenContentCallback?,
        listener: OnUserEarnedRewardListener?
    ) {
        ad?.run {
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.d(TAG, "onAdClicked")
                    callback?.onAdClicked()
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    Log.d(TAG, "onAdDismissedFullScreenContent")
                    callback?.onAdDismissedFullScreenContent()
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    super.onAdFailedToShowFullScreenContent(p0)
                    Log.d(TAG, "onAdFailedToShowFullScreenContent ${p0.message}")
                    callback?.onAdFailedToShowFullScreenContent(p0)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.d(TAG, "onAdImpression")
                    callback?.onAdImpression()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    Log.d(TAG, "onAdShowedFullScreenContent")
                    callback?.onAdShowedFullScreenContent()
                }
            }
        }

        // Wrapping the caller's listener means the reward is logged through
        // notifyRewardedInterstitialEarned even when listener is null.
        ad?.show(activity, OnUserEarnedRewardListener { rewardItem ->
            notifyRewardedInterstitialEarned(listener, rewardItem)
        })
    }

    /**
     * Has the same behaviour as notifyUserEarnedReward, kept apart for the rewarded interstitial
     * path.
     */
    private fun notifyRewardedInterstitialEarned(
        listener: OnUserEarnedRewardListener?,
        rewardItem: RewardItem
    ) {
        Log.d(TAG, "onUserEarnedReward")
        listener?.onUserEarnedReward(rewardItem)
    }

    /**
     * Banners have no separate show step, because the AdView is already in the layout and displays
     * the ad once it loads.
     */
    fun loadBanner(
        view: AdView?,
        listener: AdListener?
    ) {
        val adRequest = AdRequest.Builder().build()
        // A null view makes the whole method do nothing: no request is sent and no listener is
        // attached.
        view?.loadAd(adRequest)

        // Forwards each of the six banner events unchanged and, unlike the full-screen callbacks,
        // without logging.
        view?.adListener = object : AdListener() {
            override fun onAdClicked() {
                listener?.onAdClicked()
            }

            override fun onAdClosed() {
                listener?.onAdClosed()
            }

            override fun onAdFailedToLoad(p0: LoadAdError) {
                listener?.onAdFailedToLoad(p0)
            }

            override fun onAdImpression() {
                listener?.onAdImpression()
            }

            override fun onAdLoaded() {
                listener?.onAdLoaded()
            }

            override fun onAdOpened() {
                listener?.onAdOpened()
            }
        }
    }

}
