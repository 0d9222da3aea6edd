// Replacement for XG push's registration (com.tencent.android.tpush.XGPushManager): no push server
// can be had, so registration makes a device token once and keeps it, with the bound account and
// the tags, on the device. Registration needs the access id and key first.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    /** Binds the token to account; the account "*" unbinds it. */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        if (prefs.getLong("accessId", 0) <= 0 || prefs.getString("accessKey", "").isEmpty()) {
            callback.onFail(null, 10004, "access id or access key not set");
            return;
        }
        String token = prefs.getString("token", "");
        SharedPreferences.Editor editor = prefs.edit();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            editor.putString("token", token);
        }
        if ("*".equals(account)) {
            editor.remove("account");
        } else if (account != null) {
            editor.putString("account", account);
        }
        editor.apply();
        callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove("token").remove("account").apply();
    }

    public static void setTag(Context context, String tag) {
        Set<String> tags = getTags(context);
        tags.add(tag);
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
    }

    public static void deleteTag(Context context, String tag) {
        Set<String> tags = getTags(context);
        tags.remove(tag);
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).apply();
    }

    private static Set<String> getTags(Context context) {
        return new HashSet<>(XGPushConfig.prefs(context).getStringSet("tags", new HashSet<String>()));
    }
}
