/*
 * Static holder for the single user-centre callback the game installs.
 */
package com.torrora.android.sdk.manager;

/** Holds the game's user-centre callback. */
public class CallbackManager {
    public interface UserCenterCallback {
        void onCustomerServiceClicked();
    }

    /**
     * Only one callback is kept; each set replaces the last, and it is null until set.
     */
    private static UserCenterCallback userCenterCallback;

    public static UserCenterCallback getUserCenterCallback() {
        return userCenterCallback;
    }

    public static void setUserCenterCallback(UserCenterCallback callback) {
        userCenterCallback = callback;
    }
}
