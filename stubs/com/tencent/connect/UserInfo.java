// Stand-in for the QQ sign-in SDK's profile request (com.tencent.connect.UserInfo): not rebuilt.
// Answers the signed-in account's profile (Tencent.signInAs) when the token belongs to it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject account = Tencent.account;
        if (account == null || token.getAccessToken() == null
                || !account.optString(Constants.PARAM_OPEN_ID).equals(token.getOpenId())) {
            listener.onError(new UiError(100030, "token invalid", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", account.optString("nickname")));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
