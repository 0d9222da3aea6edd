// Stand-in for the IronSource (LevelPlay) mediation SDK (not served): no ads are fetched.
// init registers the ad units and answers its listener on the main looper. Loads answer at once:
// ready (or rewarded available) while ads are available and the unit was registered in init, else
// a load failure (or rewarded unavailable). setAdsAvailable(false) lets a caller turn the fill off.
// A show reports opened, show succeeded (or rewarded with placement "DefaultRewardedVideo"),
// closed; a show with nothing ready reports a show failure. The rewarded events go to the manual
// listener when one is set, else to the automatic one, which after init and after each show hears
// whether a video is available. The registered listeners and the resumed activity are readable.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoBaseListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static String appKey;
    private static boolean adsAvailable = true;
    private static boolean interstitialReady, rewardedReady;
    private static Activity resumedActivity;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static LevelPlayRewardedVideoManualListener rewardedManualListener;

    public static void init(Context context, String key, InitializationListener listener,
            AD_UNIT... units) {
        appKey = key;
        adUnits.addAll(Arrays.asList(units));
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInitializationComplete();
            if (rewardedManualListener == null) reportRewardedAvailability();
        });
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAdsAvailable(boolean available) {
        adsAvailable = available;
    }

    static boolean fills(AD_UNIT unit) {
        return adsAvailable && adUnits.contains(unit);
    }

    static IronSourceError noFill(AD_UNIT unit) {
        return new IronSourceError(509, "No ads to show for " + unit);
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setLevelPlayRewardedVideoManualListener(
            LevelPlayRewardedVideoManualListener listener) {
        rewardedManualListener = listener;
    }

    /**
     * Answers on the calling thread before returning, while the real SDK loads over the network
     * and reports later.
     */
    public static void loadInterstitial() {
        interstitialReady = fills(AD_UNIT.INTERSTITIAL);
        if (interstitialListener == null) return;
        if (interstitialReady) interstitialListener.onAdReady(new AdInfo(AD_UNIT.INTERSTITIAL));
        else interstitialListener.onAdLoadFailed(noFill(AD_UNIT.INTERSTITIAL));
    }

    public static void showInterstitial() {
        AdInfo info = new AdInfo(AD_UNIT.INTERSTITIAL);
        boolean ready = interstitialReady;
        interstitialReady = false;
        if (interstitialListener == null) return;
        if (!ready) {
            interstitialListener.onAdShowFailed(noFill(AD_UNIT.INTERSTITIAL), info);
            return;
        }
        interstitialListener.onAdOpened(info);
        interstitialListener.onAdShowSucceeded(info);
        interstitialListener.onAdClosed(info);
    }

    private static void reportRewardedAvailability() {
        rewardedReady = fills(AD_UNIT.REWARDED_VIDEO);
        if (rewardedListener == null) return;
        if (rewardedReady) rewardedListener.onAdAvailable(new AdInfo(AD_UNIT.REWARDED_VIDEO));
        else rewardedListener.onAdUnavailable();
    }

    public static void loadRewardedVideo() {
        rewardedReady = fills(AD_UNIT.REWARDED_VIDEO);
        if (rewardedManualListener == null) return;
        if (rewardedReady) rewardedManualListener.onAdReady(new AdInfo(AD_UNIT.REWARDED_VIDEO));
        else rewardedManualListener.onAdLoadFailed(noFill(AD_UNIT.REWARDED_VIDEO));
    }

    public static void showRewardedVideo() {
        AdInfo info = new AdInfo(AD_UNIT.REWARDED_VIDEO);
        boolean ready = rewardedReady;
        rewardedReady = false;
        LevelPlayRewardedVideoBaseListener l =
                rewardedManualListener != null ? rewardedManualListener : rewardedListener;
        if (l != null && !ready) l.onAdShowFailed(noFill(AD_UNIT.REWARDED_VIDEO), info);
        if (l != null && ready) {
            l.onAdOpened(info);
            l.onAdRewarded(new Placement("DefaultRewardedVideo", "reward", 1), info);
            l.onAdClosed(info);
        }
        if (rewardedManualListener == null) reportRewardedAvailability();
    }

    /** Null unless BANNER was registered in init. */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return adUnits.contains(AD_UNIT.BANNER) ? new IronSourceBannerLayout(activity, size) : null;
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.answerLoad(fills(AD_UNIT.BANNER) ? null : noFill(AD_UNIT.BANNER));
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) resumedActivity = null;
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }
}
