/*
 * The four callbacks the game gives SdkManager to learn of init, login, logout and bind changes.
 */
package com.torrora.android.sdk.listener;

import com.torrora.android.sdk.http.bean.BindInfo;
import com.torrora.android.sdk.model.QGUserHolder;

/** The game-facing listener held by SdkManager. */
public interface SdkEventListener {
    void onInitFinished(boolean success, String message);

    void onLoginResult(QGUserHolder holder);

    void onLogout();

    /**
     * As called from SdkManager.notifyBindInfo, success is always true and bindInfo is the new
     * state.
     */
    void onBindInfoChanged(String uid, boolean success, BindInfo bindInfo);
}
