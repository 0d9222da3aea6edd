// Stand-in for the Tapjoy SDK (not served): no offerwall content or server. connect succeeds for
// any non-empty SDK key (keeping the key and the connect flags readable). The virtual currency
// ("coins") balance is kept in memory: award adds (and reports the earned amount to the earned
// currency listener), spend takes what the balance holds; currency and user id calls fail before
// connect. User id, segment, max level and the activity are kept and readable.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import java.util.Hashtable;

public class Tapjoy {
    public static final String CURRENCY = "coins";
    private static final String NOT_CONNECTED = "Tapjoy not connected";

    private static boolean connected;
    private static String sdkKey, userId;
    private static Hashtable<String, Object> connectFlags;
    private static Activity activity;
    private static TJSegment userSegment;
    private static int maxLevel, balance;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    /**
     * Answers on the calling thread and checks only that the key is not empty, while the real SDK
     * connects to Tapjoy's servers and reports later.
     */
    public static void connect(Context context, String key, Hashtable<String, Object> flags,
            TJConnectListener listener) {
        if (TextUtils.isEmpty(key)) {
            listener.onConnectFailure(1, "SDK key is empty");
            return;
        }
        sdkKey = key;
        connectFlags = flags;
        connected = true;
        listener.onConnectSuccess();
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static Hashtable<String, Object> getConnectFlags() {
        return connectFlags;
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        if (!connected || amount <= 0) {
            listener.onAwardCurrencyResponseFailure(
                    connected ? "amount must be positive" : NOT_CONNECTED);
            return;
        }
        balance += amount;
        listener.onAwardCurrencyResponse(CURRENCY, balance);
        if (earnedCurrencyListener != null) earnedCurrencyListener.onEarnedCurrency(CURRENCY, amount);
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (!connected || amount <= 0 || amount > balance) {
            listener.onSpendCurrencyResponseFailure(connected ? "balance too low" : NOT_CONNECTED);
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY, balance);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (connected) listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
        else listener.onGetCurrencyBalanceResponseFailure(NOT_CONNECTED);
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        if (!connected || TextUtils.isEmpty(id)) {
            listener.onSetUserIDFailure(connected ? "user id is empty" : NOT_CONNECTED);
            return;
        }
        userId = id;
        listener.onSetUserIDSuccess();
    }

    public static String getUserID() {
        return userId;
    }

    public static void setUserSegment(TJSegment segment) {
        userSegment = segment;
    }

    public static TJSegment getUserSegment() {
        return userSegment;
    }

    public static void setMaxLevel(int level) {
        maxLevel = level;
    }

    public static int getMaxLevel() {
        return maxLevel;
    }
}
