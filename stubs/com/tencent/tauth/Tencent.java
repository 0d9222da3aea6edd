// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent): the sign-in service is not rebuilt.
// It knows no QQ account until a test's own call gives it one (signInAs); without one, login is
// cancelled. With one, login answers that account's token and openid, and UserInfo its profile.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The account the "user" signs in with; null: the user cancels the sign-in. */
    public static JSONObject account;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static void signInAs(String openId, String nickname) throws JSONException {
        account = new JSONObject().put(Constants.PARAM_OPEN_ID, openId).put("nickname", nickname);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (account == null) {
            listener.onCancel();
            return -1;
        }
        try {
            listener.onComplete(new JSONObject()
                    .put(Constants.PARAM_ACCESS_TOKEN, "token-" + account.getString(Constants.PARAM_OPEN_ID))
                    .put(Constants.PARAM_EXPIRES_IN, "7776000")
                    .put(Constants.PARAM_OPEN_ID, account.getString(Constants.PARAM_OPEN_ID)));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    /** This stand-in answers login at once, so no result is left to deliver. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    /**
     * This stub keeps the session valid for as long as a token and openid are set and never checks
     * expiry, whereas the QQ SDK also ends it once expires_in has passed.
     */
    public boolean isSessionValid() {
        return token.getAccessToken() != null && token.getOpenId() != null;
    }

    public QQToken getQQToken() {
        return token;
    }
}
