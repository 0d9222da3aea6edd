/*
 * Wraps the Tapjoy SDK in one object whose calls become no-ops when the Tapjoy classes are absent
 * at runtime. connect reads the SDK key and logging switch from metadata and connects with the
 * application context; requestPlacement will not request content until Tapjoy reports a
 * connection, so connect has to succeed first for placements. Currency, user-ID and placement
 * calls hand the SDK wrapper listeners that forward each result to the caller's listener, which
 * may be null; all but the placement wrapper also log it. The connection result goes to whichever
 * listener setConnectListener last stored.
 */
package com.torrora.android.sdk.admob

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.torrora.android.sdk.ui.MetaDataReader
import com.tapjoy.TJAwardCurrencyListener
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJEarnedCurrencyListener
import com.tapjoy.TJEntryPoint
import com.tapjoy.TJError
import com.tapjoy.TJGetCurrencyBalanceListener
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJSegment
import com.tapjoy.TJSetUserIDListener
import com.tapjoy.TJSpendCurrencyListener
import com.tapjoy.Tapjoy
import java.util.Hashtable

object TapjoyImpl {
    /**
     * Evaluated once, when the object is first used: Class.forName throws if the Tapjoy class
     * cannot be loaded, and every method that calls into Tapjoy returns early while this is false.
     */
    private val enabled = try {
        Class.forName("com.tapjoy.Tapjoy")
        true
    } catch (e: Exception) {
        Log.d("QGTapjoyImpl", "not found tapjoy")
        false
    }

    /**
     * Read only when a connection result arrives, so a listener set after connect but before that
     * result still receives it; a later set replaces the earlier one.
     */
    private var connectListener: TJConnectListener? = null

    private var connected = false

    /**
     * Passed to Tapjoy.connect; both outcomes are logged and relayed to connectListener, and
     * success also sets the connected flag, which a failure leaves unchanged.
     */
    private class TapjoyConnectListenerImpl : TJConnectListener() {
        override fun onConnectSuccess() {
            Log.d("QGTapjoyImpl", "connectSuccess")
            connected = true
            connectListener?.onConnectSuccess()
        }

        override fun onConnectFailure(code: Int, msg: String?) {
            Log.d("QGTapjoyImpl", "connectFailure $code $msg")
            connectListener?.onConnectFailure(code, msg)
        }

    }

    fun awardCurrency(amount: Int, listener: TJAwardCurrencyListener?) {
        if (!enabled) return
        // The result is logged, then passed on to the caller's listener.
        Tapjoy.awardCurrency(amount, AwardCurrencyListener(listener))
    }


    fun connect(context: Activity) {
        // A null or empty key ends the call with no connect attempt and no callback to
        // connectListener.
        val tapjoySdkKey = MetaDataReader.getMetaString(context, "Tapjoy_SDK_KEY")
        if (!enabled || TextUtils.isEmpty(tapjoySdkKey)) return
        val debugMode = MetaDataReader.getMetaBoolean(context, "Tapjoy_ENABLE_LOGGING")

        // The options stay empty unless the logging metadata is true, in which case the logging
        // option is set to the string "true".
        val connectFlags = Hashtable<String, Any>()
        if (debugMode) {
            connectFlags["TJC_OPTION_ENABLE_LOGGING"] = "true"
        }

        Tapjoy.connect(
            context.getApplicationContext(),
            tapjoySdkKey,
            connectFlags,
            TapjoyConnectListenerImpl()
        )
    }

    /**
     * Logs the earned amount, then forwards name and amount to the listener given to
     * setEarnedCurrencyListener, if any.
     */
    private fun notifyEarnedCurrency(
        listener: TJEarnedCurrencyListener?,
        currencyName: String,
        amount: Int
    ) {
        Log.i("Tapjoy", "You've just earned " + amount + " " + currencyName)
        listener?.onEarnedCurrency(currencyName, amount)
    }

    /**
     * Stores the listener used by TapjoyConnectListenerImpl; storing works even when Tapjoy is
     * absent, though connect then returns early and no result arrives.
     */
    fun setConnectListener(listener: TJConnectListener) {
        connectListener = listener
    }

    /**
     * Creates the placement even when offline; when connected it applies a non-null entry point
     * and requests content, and the outcome reaches the caller through PlacementListenerWrapper.
     */
    fun requestPlacement(
        context: Activity, placeName: String,
        listener: TJPlacementListener?, entryPoint: TJEntryPoint?
    ) {
        if (!enabled) return
        Tapjoy.setActivity(context)
        val placement = Tapjoy.getPlacement(placeName, PlacementListenerWrapper(listener))
        if (Tapjoy.isConnected()) {
            if (entryPoint != null) placement.setEntryPoint(entryPoint)
            placement.requestContent()
        } else {
            Log.w("QGTapjoyImpl", "requestContent Tapjoy not Connected ")
            // The offline failure is reported during this call, directly to the caller's listener
            // with code -1, not through the wrapper.
            listener?.onRequestFailure(placement, TJError(-1, "Tapjoy not Connected"))
        }
    }

    fun setMaxLevel(maxLevel: Int) {
        if (!enabled) return
        Tapjoy.setMaxLevel(maxLevel)
    }

    fun setEarnedCurrencyListener(listener: TJEarnedCurrencyListener?) {
        if (!enabled) return
        // The lambda captures this listener; with a null listener earned currency is still logged
        // by notifyEarnedCurrency.
        Tapjoy.setEarnedCurrencyListener { name: String, amount: Int ->
            notifyEarnedCurrency(
                listener,
                name,
                amount
            )
        }
    }

    fun getCurrencyBalance(listener: TJGetCurrencyBalanceListener?) {
        if (!enabled) return
        Tapjoy.getCurrencyBalance(CurrencyBalanceListenerWrapper(listener))
    }

    fun setUserSegment(userSegment: TJSegment) {
        if (!enabled) return
        Tapjoy.setUserSegment(userSegment)
    }

    fun setUserId(userId: String, listener: TJSetUserIDListener?) {
        if (!enabled) return
        Tapjoy.setUserID(userId, UserIdListenerWrapper(listener))
    }

    fun spendCurrency(amount: Int, listener: TJSpendCurrencyListener?) {
        if (!enabled) return
        // As with awardCurrency, the result is logged, then passed on to the caller's listener.
        Tapjoy.spendCurrency(amount, SpendCurrencyListener(listener))
    }

    /**
     * Logs the award result or error, then forwards it unchanged; with a null listener only the
     * log happens.
     */
    private class AwardCurrencyListener(private val listener: TJAwardCurrencyListener?) : TJAwardCurrencyListener {
        override fun onAwardCurrencyResponse(currencyName: String, balance: Int) {
            // If you awarded currency to a user, you would get that currency name and resulting balance.
            Log.i("Tapjoy", "$currencyName: $balance")
            listener?.onAwardCurrencyResponse(currencyName, balance)
        }

        override fun onAwardCurrencyResponseFailure(error: String) {
            Log.i("Tapjoy", "awardCurrency error: $error")
            listener?.onAwardCurrencyResponseFailure(error)
        }
    }

    /**
     * Same log-then-forward pattern for balance queries, passing currency name and balance through
     * unchanged.
     */
    private class CurrencyBalanceListenerWrapper(val listener: TJGetCurrencyBalanceListener?) :
        TJGetCurrencyBalanceListener {
        override fun onGetCurrencyBalanceResponse(currencyName: String, balance: Int) {
            // getCurrencyBalance was successful
            // currencyName is the name of the currency
            // balance is the currency balance
            Log.i("QGTapjoyImpl", "getCurrencyBalance returned $currencyName:$balance")
            listener?.onGetCurrencyBalanceResponse(
                currencyName,
                balance
            )
        }

        override fun onGetCurrencyBalanceResponseFailure(error: String) {
            // getCurrencyBalance failed with an error message
            Log.i("Tapjoy", "getCurrencyBalance error: $error")
            listener?.onGetCurrencyBalanceResponseFailure(error)
        }
    }


    /**
     * Forwards every placement callback as is, with no logging, so a null caller listener turns
     * all of them into no-ops.
     */
    private class PlacementListenerWrapper(private val listener: TJPlacementListener?) :
        TJPlacementListener {
        override fun onClick(placement: TJPlacement?) {
            listener?.onClick(placement)
        }

        override fun onContentDismiss(placement: TJPlacement?) {
            listener?.onContentDismiss(placement)
        }

        override fun onContentReady(placement: TJPlacement?) {
            listener?.onContentReady(placement)
        }

        override fun onContentShow(placement: TJPlacement?) {
            listener?.onContentShow(placement)
        }

        override fun onPurchaseRequest(
            placement: TJPlacement?,
            actionRequest: TJActionRequest?,
            productId: String?
        ) {
            listener?.onPurchaseRequest(
                placement,
                actionRequest,
                productId
            )
        }

        override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
            listener?.onRequestFailure(placement, error)
        }

        override fun onRequestSuccess(placement: TJPlacement?) {
            listener?.onRequestSuccess(placement)
        }

        override fun onRewardRequest(
            placement: TJPlacement?,
            actionRequest: TJActionRequest?,
            itemId: String?,
            quantity: Int
        ) {
            listener?.onRewardRequest(
                placement,
                actionRequest,
                itemId,
                quantity
            )
        }

    }

    /**
     * Logs the outcome of setUserID at debug level and forwards it; the failure reason may be
     * null.
     */
    private
    class UserIdListenerWrapper(private val listener: TJSetUserIDListener?) : TJSetUserIDListener {
        override fun onSetUserIDFailure(reason: String?) {
            Log.d("QGTapjoyImpl", "setUserIDFailure $reason")
            listener?.onSetUserIDFailure(reason)
        }

        override fun onSetUserIDSuccess() {
            Log.d("QGTapjoyImpl", "setUserIDSuccess")
            listener?.onSetUserIDSuccess()
        }

    }

    /**
     * Logs the spend result or error and forwards it; with a null listener only the log remains.
     */
    private
    class SpendCurrencyListener(private val listener: TJSpendCurrencyListener?) : TJSpendCurrencyListener {
        override fun onSpendCurrencyResponse(currencyName: String, balance: Int) {
            // If you spent currency, you would get that currency name and resulting balance.
            Log.i("Tapjoy", "$currencyName: $balance")
            listener?.onSpendCurrencyResponse(currencyName, balance)
        }

        override fun onSpendCurrencyResponseFailure(error: String) {
            Log.i("Tapjoy", "spendCurrency error: $error")
            listener?.onSpendCurrencyResponseFailure(error)
        }
    }
}
