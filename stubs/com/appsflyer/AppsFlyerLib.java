// Stand-in for the AppsFlyer SDK (its served aar needs com.appsflyer:lvl and the install referrer
// library, which are not served, and calls its own servers at start): no attribution; the dev key,
// the debug-log flag and whether start ran are kept and readable.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private boolean debugLog, started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public AppsFlyerLib init(String devKey, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public boolean isStarted() {
        return started;
    }
}
