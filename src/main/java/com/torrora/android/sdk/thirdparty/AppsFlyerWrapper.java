package com.torrora.android.sdk.thirdparty;

import android.content.Context;
import com.appsflyer.AppsFlyerLib;

/** Starts AppsFlyer attribution with the dev key from the init data. */
public class AppsFlyerWrapper {
    private static final AppsFlyerWrapper INSTANCE = new AppsFlyerWrapper();

    public static AppsFlyerWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String devKey, boolean debug) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(debug);
        appsFlyer.init(devKey, context.getApplicationContext()).start(context);
    }
}
