// Stand-in for the IronSource Ad Quality SDK's init listener (see IronSourceAdQuality).
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener {
    void adQualitySdkInitFailed(ISAdQualityInitError error, String message);

    void adQualitySdkInitSuccess();
}
