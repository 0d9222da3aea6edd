// Stand-in for the IronSource Ad Quality SDK (not served): initialize keeps the app key and
// config and answers the config's listener at once (failed with ILLEGAL_APP_KEY for an empty key).
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.text.TextUtils;

public class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();
    private String appKey;
    private ISAdQualityConfig config;

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        ISAdQualityInitListener listener = config.getAdQualityInitListener();
        if (TextUtils.isEmpty(appKey)) {
            if (listener != null) {
                listener.adQualitySdkInitFailed(ISAdQualityInitError.ILLEGAL_APP_KEY, "empty app key");
            }
            return;
        }
        this.appKey = appKey;
        this.config = config;
        if (listener != null) listener.adQualitySdkInitSuccess();
    }

    public String getAppKey() {
        return appKey;
    }

    public ISAdQualityConfig getConfig() {
        return config;
    }
}
