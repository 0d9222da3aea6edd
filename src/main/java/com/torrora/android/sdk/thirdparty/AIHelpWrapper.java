package com.torrora.android.sdk.thirdparty;

import android.content.Context;
import net.aihelp.init.AIHelpSupport;

/** Starts the AIHelp customer service with the values from the init data. */
public class AIHelpWrapper {
    public static void init(Context context, String appKey, String domain, String appId) {
        AIHelpSupport.init(context, appKey, domain, appId);
    }
}
