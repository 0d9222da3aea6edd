package com.torrora.android.sdk.thirdparty;

import android.content.Context;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/** Starts Adjust attribution with the app token from the init data. */
public class AdjustWrapper {
    private static final AdjustWrapper INSTANCE = new AdjustWrapper();

    public static AdjustWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appToken, boolean sandbox,
            boolean allowSuppressLogLevel) {
        String environment = sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Adjust.onCreate(new AdjustConfig(context.getApplicationContext(), appToken, environment,
                allowSuppressLogLevel));
    }
}
