// Stand-in for the Google Mobile Ads SDK's banner AdView (see MobileAds): a plain FrameLayout.
// loadAd answers the listener set at answer time (main looper): loaded + impression for a served
// ad unit id (setAdUnitId), else onAdFailedToLoad. A click on a loaded banner reports clicked,
// opened and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Needs no ad size, unlike the SDK, which throws without one.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(adUnitId, () -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        }, error -> {
            loaded = false;
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }
}
