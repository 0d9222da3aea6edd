/*
 * Wraps the IronSource mediation SDK in one process-wide object. init reads the app key from
 * manifest metadata, starts mediation for interstitial, rewarded video and banner units, and
 * starts the Ad Quality SDK with the same key. The private initialized flag is the shared state:
 * every show, load, banner and lifecycle call returns silently until init has set it, so init must
 * run first. The listener setters do not check the flag. Each setter, and loadBanner, installs a
 * wrapper that logs every callback under the QGIronSource tag and then forwards it to the caller's
 * listener when one was given.
 */
package com.torrora.android.sdk.admob

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.torrora.android.sdk.ui.MetaDataReader

internal object IronSourceManager {
    /**
     * Set only once init finds a non-empty app key and the IronSource class, and never reset. It
     * becomes true before IronSource.init is called, so it records that init was attempted, not
     * that the SDK finished starting.
     */
    private var initialized = false
    private fun onInitComplete() {
        Log.d("QGIronSource", "init Complete")
    }

    /**
     * Does nothing before init; events from the show reach the wrapper installed by
     * setInterstitialListener.
     */
    fun showInterstitial() {
        if (!initialized) return
        IronSource.showInterstitial()
    }

    /**
     * Same guard as showInterstitial, for the rewarded unit.
     */
    fun showRewardedVideo() {
        if (!initialized) return
        IronSource.showRewardedVideo()
    }

    /**
     * Forwards the activity pause to the SDK and pairs with onResume. Before init it is a no-op,
     * so callers can invoke it unconditionally.
     */
    fun onPause(activity: Activity) {
        if (!initialized) return
        IronSource.onPause(activity)
    }

    /**
     * Creates a banner of the given size, adds it to rootView, wraps listener, then requests the
     * ad. Load success or failure reaches listener through the wrapper's onAdLoaded or
     * onAdLoadFailed. A null listener still gets the logging wrapper.
     */
    fun loadBanner(activity: Activity, rootView: ViewGroup, bannerSize: ISBannerSize, listener: LevelPlayBannerListener?) {
        if (!initialized) return
        val layout = IronSource.createBanner(activity, bannerSize)
        // When createBanner returns null, nothing is added to rootView and only a warning is
        // logged.
        if (layout != null) {
            // MATCH_PARENT in both directions makes the banner fill rootView.
            val param = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Index 0 makes the banner the first child, so views already in rootView are drawn
            // over it. Each call adds another banner and removes none.
            rootView.addView(layout, 0, param)
            // The wrapper is attached before IronSource.loadBanner, so the callbacks for that load
            // request have a receiver.
            layout.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                override fun onAdClicked(adInfo: AdInfo?) {
                    Log.d("QGIronSource", "BannerListener onAdClicked $adInfo")
                    if (listener != null) {
                        listener.onAdClicked(adInfo)
                    }
                }

                override fun onAdLeftApplication(adInfo: AdInfo?) {
                    Log.d("QGIronSource", "BannerListener onAdLeftApplication $adInfo")
                    if (listener != null) {
                        listener.onAdLeftApplication(adInfo)
                    }
                }

                override fun onAdLoadFailed(error: IronSourceError?) {
                    Log.d("QGIronSource", "BannerListener onAdLoadFailed $error")
                    if (listener != null) {
                        listener.onAdLoadFailed(error)
                    }
                }

                override fun onAdLoaded(adInfo: AdInfo?) {
                    Log.d("QGIronSource", "BannerListener onAdLoaded $adInfo")
                    if (listener != null) {
                        listener.onAdLoaded(adInfo)
                    }
                }

                override fun onAdScreenDismissed(adInfo: AdInfo?) {
                    Log.d("QGIronSource", "BannerListener onAdScreenDismissed $adInfo")
                    if (listener != null) {
                        listener.onAdScreenDismissed(adInfo)
                    }
                }

                override fun onAdScreenPresented(adInfo: AdInfo?) {
                    Log.d("QGIronSource", "BannerListener onAdScreenPresented $adInfo")
                    if (listener != null) {
                        listener.onAdScreenPresented(adInfo)
                    }
                }
            })
            Log.d("QGIronSource", "loadBanner")
            IronSource.loadBanner(layout)
        } else {
            Log.w("QGIronSource", "IronSource.createBanner returned null")
        }
    }

    /**
     * Returns early, leaving initialized false, when the IronSource_AppKey metadata is null or
     * empty or the IronSource class cannot be loaded.
     */
    fun init(context: Context) {
        val appKey = MetaDataReader.getMetaString(context, "IronSource_AppKey")
        // TextUtils.isEmpty treats both null and a zero-length string as missing.
        if(TextUtils.isEmpty(appKey)) return
        try {
            // Probing by name turns a build without the mediation library into a logged return,
            // instead of a failure on the IronSource calls below.
            Class.forName("""com.ironsource.mediationsdk.IronSource""")
        } catch (ex: Exception) {
            Log.d("QGIronSource", "not found sdk library")
            return
        }
        // Set before IronSource.init so the guarded methods act as soon as this returns, whether
        // or not the init callback has fired.
        initialized = true
        // Registers the three ad units that the show, load and banner methods use; the completion
        // callback only logs, through onInitComplete.
        IronSource.init(
            context,
            appKey,
            { onInitComplete() },
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.BANNER
        )
        // The Ad Quality init result is only logged, so its failure affects neither initialized
        // nor the mediation calls.
        val builder = ISAdQualityConfig.Builder()
        builder.setAdQualityInitListener(object : ISAdQualityInitListener {
            override fun adQualitySdkInitFailed(error: ISAdQualityInitError?, errorMsg: String?) {
                Log.d("QGIronSource", "AdQualityInitListener adQualitySdkInitFailed $error message: $errorMsg")
            }

            override fun adQualitySdkInitSuccess() {
                Log.d("QGIronSource", "AdQualityInitListener adQualitySdkInitSuccess")
            }
        })
        // Test mode comes from the ISAdQuality_TestMode metadata flag.
        builder.setTestMode(MetaDataReader.getMetaBoolean(context, "ISAdQuality_TestMode"))
        IronSourceAdQuality.getInstance().initialize(context, appKey, builder.build())
    }

    /**
     * Can be called before init. Passing null still installs a wrapper that logs each interstitial
     * event without forwarding it.
     */
    fun setInterstitialListener(listener: LevelPlayInterstitialListener?) {
        IronSource.setLevelPlayInterstitialListener(object : LevelPlayInterstitialListener {
            override fun onAdClicked(adInfo: AdInfo?) {
                Log.d("QGIronSource", "InterstitialListener onAdClicked $adInfo")
                if (listener != null) {
                    listener.onAdClicked(adInfo)
                }
            }

            override fun onAdClosed(adInfo: AdInfo?) {
                Log.d("QGIronSource", "InterstitialListener onAdClosed $adInfo")
                if (listener != null) {
                    listener.onAdClosed(adInfo)
                }
            }

            override fun onAdLoadFailed(error: IronSourceError?) {
                Log.d("QGIronSource", "InterstitialListener onAdLoadFailed $error")
                if (listener != null) {
                    listener.onAdLoadFailed(error)
                }
            }

            override fun onAdOpened(adInfo: AdInfo?) {
                Log.d("QGIronSource", "InterstitialListener onAdOpened $adInfo")
                if (listener != null) {
                    listener.onAdOpened(adInfo)
                }
            }

            override fun onAdReady(adInfo: AdInfo?) {
                Log.d("QGIronSource", "InterstitialListener onAdReady $adInfo")
                if (listener != null) {
                    listener.onAdReady(adInfo)
                }
            }

            override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
                Log.d(
                    "QGIronSource",
                    "InterstitialListener onAdShowFailed $error $adInfo"
                )
                if (listener != null) {
                    listener.onAdShowFailed(error, adInfo)
                }
            }

            override fun onAdShowSucceeded(adInfo: AdInfo?) {
                Log.d("QGIronSource", "InterstitialListener onAdShowSucceeded $adInfo")
                if (listener != null) {
                    listener.onAdShowSucceeded(adInfo)
                }
            }
        })
    }


    /**
     * Unguarded like setInterstitialListener, and a null listener yields logging only. onAdClicked
     * and onAdRewarded pass the Placement along with adInfo.
     */
    fun setRewardedVideoListener(listener: LevelPlayRewardedVideoListener?) {
        IronSource.setLevelPlayRewardedVideoListener(object : LevelPlayRewardedVideoListener {
            override fun onAdAvailable(adInfo: AdInfo?) {
                Log.d("QGIronSource", "RewardedListener onAdAvailable $adInfo")
                if (listener != null) {
                    listener.onAdAvailable(adInfo)
                }
            }

            override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
                Log.d(
                    "QGIronSource",
                    "RewardedListener onAdClicked $placement $adInfo"
                )
                if (listener != null) {
                    listener.onAdClicked(placement, adInfo)
                }
            }

            override fun onAdClosed(adInfo: AdInfo?) {
                Log.d("QGIronSource", "RewardedListener onAdClosed $adInfo")
                if (listener != null) {
                    listener.onAdClosed(adInfo)
                }
            }

            override fun onAdOpened(adInfo: AdInfo?) {
                Log.d("QGIronSource", "RewardedListener onAdOpened $adInfo")
                if (listener != null) {
                    listener.onAdOpened(adInfo)
                }
            }

            override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
                Log.d(
                    "QGIronSource",
                    "RewardedListener onAdRewarded $placement $adInfo"
                )
                if (listener != null) {
                    listener.onAdRewarded(placement, adInfo)
                }
            }

            override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
                Log.d(
                    "QGIronSource",
                    "RewardedListener onAdShowFailed $error $adInfo"
                )
                if (listener != null) {
                    listener.onAdShowFailed(error, adInfo)
                }
            }

            override fun onAdUnavailable() {
                Log.d("QGIronSource", "RewardedListener onAdUnavailable")
                if (listener != null) {
                    listener.onAdUnavailable()
                }
            }
        })
    }

    /**
     * Registers the rewarded variant whose events include onAdReady and onAdLoadFailed, which the
     * other rewarded wrapper lacks. Its callbacks declare non-null parameters, unlike the other
     * wrappers.
     */
    fun setRewardedVideoManualListener(listener: LevelPlayRewardedVideoManualListener?) {
        IronSource.setLevelPlayRewardedVideoManualListener(
            object : LevelPlayRewardedVideoManualListener {
                override fun onAdClicked(placement: Placement, adInfo: AdInfo) {
                    Log.d("QGIronSource", "RewardedManualListener onAdClicked $placement $adInfo")
                    if (listener != null) {
                        listener.onAdClicked(placement, adInfo)
                    }
                }

                override fun onAdClosed(adInfo: AdInfo) {
                    Log.d("QGIronSource", "RewardedManualListener onAdClosed $adInfo")
                    if (listener != null) {
                        listener.onAdClosed(adInfo)
                    }
                }

                override fun onAdLoadFailed(error: IronSourceError) {
                    Log.d("QGIronSource", "RewardedManualListener onAdLoadFailed $error")
                    if (listener != null) {
                        listener.onAdLoadFailed(error)
                    }
                }

                override fun onAdOpened(adInfo: AdInfo) {
                    Log.d("QGIronSource", "RewardedManualListener onAdOpened $adInfo")
                    if (listener != null) {
                        listener.onAdOpened(adInfo)
                    }
                }

                override fun onAdReady(adInfo: AdInfo) {
                    Log.d("QGIronSource", "RewardedManualListener onAdReady $adInfo")
                    if (listener != null) {
                        listener.onAdReady(adInfo)
                    }
                }

                override fun onAdRewarded(placement: Placement, adInfo: AdInfo) {
                    Log.d("QGIronSource", "RewardedManualListener onAdRewarded $placement $adInfo")
                    if (listener != null) {
                        listener.onAdRewarded(placement, adInfo)
                    }
                }

                override fun onAdShowFailed(error: IronSourceError, adInfo: AdInfo) {
                    Log.d("QGIronSource", "RewardedManualListener onAdShowFailed $error $adInfo")
                    if (listener != null) {
                        listener.onAdShowFailed(error, adInfo)
                    }
                }
            })
    }

    /**
     * Does nothing before init; the load result arrives at the interstitial wrapper as onAdReady
     * or onAdLoadFailed.
     */
    fun loadInterstitial() {
        if (!initialized) return
        IronSource.loadInterstitial()
    }

    /**
     * Counterpart of onPause, with the same no-op before init.
     */
    fun onResume(activity: Activity) {
        if (!initialized) return
        IronSource.onResume(activity)
    }

    /**
     * Before init, no request is made and no rewarded wrapper is called.
     */
    fun loadRewardedVideo() {
        if (!initialized) return
        IronSource.loadRewardedVideo()
    }
}
