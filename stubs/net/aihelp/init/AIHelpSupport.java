// Stand-in for the AIHelp customer-service SDK (its served aar accepts only a domain set up on
// AIHelp's dashboard, so it cannot be pointed at a local address): no help centre; the app key,
// domain and app id given to init are kept and readable.
package net.aihelp.init;

import android.content.Context;

public class AIHelpSupport {
    private static String appKey, domain, appId;

    public static void init(Context context, String key, String helpDomain, String id) {
        appKey = key;
        domain = helpDomain;
        appId = id;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getDomain() {
        return domain;
    }

    public static String getAppId() {
        return appId;
    }
}
