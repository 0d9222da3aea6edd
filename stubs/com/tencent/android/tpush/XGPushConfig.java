// Replacement for XG push's settings (com.tencent.android.tpush.XGPushConfig): the access id and
// key, the debug switch and the device token, kept on the device in the "tpush" preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("accessId", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("accessKey", accessKey).apply();
    }

    /** The token of a registered device, "" before registration. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }
}
