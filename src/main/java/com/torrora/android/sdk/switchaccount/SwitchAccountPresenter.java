package com.torrora.android.sdk.switchaccount;

import com.torrora.android.sdk.SdkManager;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.login.LoginCallback;
import com.torrora.android.sdk.model.AccountStore;
import com.torrora.android.sdk.network.ApiException;
import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.HeartBeatHelper;
import com.torrora.android.sdk.network.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Runs the login pages' server requests and reports back to SwitchAccountActivity. */
public class SwitchAccountPresenter {
    public interface SwitchAccountView extends LoginCallback {
        void onAccountLoginSuccess();

        void onAccountLoginFailed(String msg);

        void onSendCodeResult(String account, int type);

        void onSendCodeFailed(String account, int type, String msg);
    }

    private final SwitchAccountView view;
    private String currentUid;
    private String pendingEmail;
    private int pendingType;

    public SwitchAccountPresenter(SwitchAccountView view) {
        this.view = view;
        UserData user = SdkManager.getInstance().getUser();
        currentUid = user == null ? "" : user.getUid();
    }

    public String getCurrentUid() {
        return currentUid;
    }

    public void login(String email, String pwd) {
        request("/v1/user/emailLogin", params("email", email, "password", pwd), email, 13);
    }

    /** Type 13: e-mail registration (email, code, password); other types: third-party login. */
    public void register(String type, String a, String b, String c, String d) {
        if ("13".equals(type)) {
            request("/v1/user/emailRegister", params("email", a, "code", b, "password", c), a, 13);
        } else {
            request("/v1/user/thirdLogin", params("openType", type, "uid", a, "userName", b,
                    "accessToken", c, "appToken", d), null, Integer.parseInt(type));
        }
    }

    public void quickLogin() {
        request("/v1/user/guestLogin", params("deviceId", AccountStore.getInstance().getDeviceId()), null, 0);
    }

    public void resetPassword(String account, String pwd, String code) {
        request("/v1/user/resetPassword", params("email", account, "password", pwd, "code", code), account, 13);
    }

    public void sendEmailCode(final String email, final int type) {
        ApiRequest.post("/v1/user/sendEmailCode", params("email", email, "type", String.valueOf(type)), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                view.onSendCodeResult(email, type);
            }

            @Override
            public void onFailed(ApiException error) {
                view.onSendCodeFailed(email, type, error.getErrorMessage());
            }
        });
    }

    /** Keeps the logged-in user and saves the account; null means the attempt ended without one. */
    public void onLoginResponse(JSONObject data) {
        if (data == null) {
            return;
        }
        UserData user = new UserData(data);
        SdkManager.getInstance().setUser(user);
        if (pendingEmail != null) {
            AccountStore.getInstance().saveAccount(pendingEmail);
        }
        AccountStore.getInstance().setCurrentAccount(user.getUid(), pendingType);
        view.onAccountLoginSuccess();
    }

    /** The new user replaces the previous one: the old heartbeat stops. */
    public void switchAccount() {
        HeartBeatHelper.INSTANCE.stop();
        currentUid = SdkManager.getInstance().getUser().getUid();
    }

    private void request(String path, JSONObject params, final String email, final int type) {
        ApiRequest.post(path, params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                pendingEmail = email;
                pendingType = type;
                onLoginResponse(result);
            }

            @Override
            public void onFailed(ApiException error) {
                view.onAccountLoginFailed(error.getErrorMessage());
            }
        });
    }

    private static JSONObject params(String... kv) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                json.put(kv[i], kv[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
