// Stand-in for the IronSource SDK's banner layout (see IronSource): a plain FrameLayout. A load
// reports loaded or the load failure to its listener; a click on a loaded banner reports clicked
// and left application.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private LevelPlayBannerListener listener;
    private boolean loaded;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(info());
                listener.onAdLeftApplication(info());
            }
        });
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    private AdInfo info() {
        return new AdInfo(IronSource.AD_UNIT.BANNER);
    }

    void answerLoad(IronSourceError error) {
        loaded = error == null;
        if (listener == null) return;
        if (loaded) listener.onAdLoaded(info());
        else listener.onAdLoadFailed(error);
    }
}
