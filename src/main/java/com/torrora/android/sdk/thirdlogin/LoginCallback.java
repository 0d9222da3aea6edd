package com.torrora.android.sdk.thirdlogin;

/** Result of a third-party sign-in, keyed by login type (openType). */
public interface LoginCallback {
    void onSuccess(String uid, String userName, String accessToken, String appToken, String openType);

    void onError(String openType, String message);

    void onCancel(String openType);

    default void onLogout() {
    }
}
