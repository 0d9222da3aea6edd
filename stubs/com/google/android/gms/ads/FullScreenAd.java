// Stand-in helper for the Google Mobile Ads SDK (no such class there): what the stand-in
// interstitial, rewarded and rewarded interstitial ads share. show reports showed, impression,
// the reward (1 "reward") and dismissed at once; a second show of one ad, or a show on a
// finishing activity, reports a failure to show (code 1) instead.
package com.google.android.gms.ads;

import android.app.Activity;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback cb = fullScreenContentCallback;
        if (shown || activity.isFinishing()) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1,
                        shown ? "The ad has already been shown" : "The activity is finishing"));
            }
            return;
        }
        shown = true;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
            cb.onAdImpression();
        }
        if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem("reward", 1));
        // Fires at once here; the SDK waits until the user closes the ad.
        if (cb != null) cb.onAdDismissedFullScreenContent();
    }
}
