// Stand-in for the IronSource Ad Quality SDK's config (see IronSourceAdQuality).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    private final ISAdQualityInitListener listener;
    private final boolean testMode;

    private ISAdQualityConfig(ISAdQualityInitListener listener, boolean testMode) {
        this.listener = listener;
        this.testMode = testMode;
    }

    public ISAdQualityInitListener getAdQualityInitListener() {
        return listener;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public static class Builder {
        private ISAdQualityInitListener listener;
        private boolean testMode;

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(listener, testMode);
        }
    }
}
