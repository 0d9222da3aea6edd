// Stand-in for the QooApp open SDK (com.qooapp.opensdk): login fails unless a test gives it an
// account (setAccount); logout always succeeds.
package com.qooapp.opensdk;

import android.app.Activity;

import com.qooapp.opensdk.common.QooAppCallback;

import org.json.JSONObject;

public class QooAppOpenSDK {
    private static final QooAppOpenSDK instance = new QooAppOpenSDK();
    private static String userId;
    private static String name;

    public static void setAccount(String id, String userName) {
        userId = id;
        name = userName;
    }

    public static QooAppOpenSDK getInstance() {
        return instance;
    }

    public static void initialize(QooAppCallback callback, Activity activity) {
        callback.onSuccess("{}");
    }

    public void login(QooAppCallback callback, Activity activity) {
        if (userId == null) {
            callback.onError("no QooApp account");
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("data", new JSONObject().put("user_id", userId).put("name", name)).toString());
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }

    public void logout(QooAppCallback callback, Activity activity) {
        userId = null;
        callback.onSuccess("{}");
    }
}
