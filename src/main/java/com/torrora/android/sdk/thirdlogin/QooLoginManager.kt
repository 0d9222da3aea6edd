/*
 * Drives login and logout through the QooApp open SDK, starting the SDK the first time either call
 * needs it. Each public call stores its listener first, then checks by reflection that the SDK
 * class can be loaded and returns quietly if not. Once sdkInitialized is true, the call goes
 * straight to the SDK; until then it runs initialize with a callback that sets the flag and then
 * makes the real login or logout call. Login results arrive in QooLoginResultCallback, which reads
 * the JSON reply and passes the fields to the listener.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.util.Log
import com.qooapp.opensdk.QooAppOpenSDK
import com.qooapp.opensdk.common.QooAppCallback
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Only one listener is held at a time; each login or logout call replaces it, so a callback that
 * arrives late reports to the newest caller, or to nobody if that listener has been collected.
 */
object QooLoginManager {
    /**
     * Set only inside an initialize success callback and never cleared here, so every later login
     * or logout skips initialize.
     */
    private var sdkInitialized = false

    /**
     * A weak reference does not keep the listener reachable; every callback reads it through get()
     * and does nothing when it returns null.
     */
    private var listenerRef: WeakReference<LoginCallback>? = null
    private var loggedIn = false

    /**
     * Holds the activity from the login call so that login can start as soon as initialize
     * succeeds; the login result then goes to QooLoginResultCallback.
     */
    private class InitCallback(private val activity: Activity) : QooAppCallback {
        override fun onError(error: String) {
            Log.d("QGQooLoginManager", "onError $error")
            listenerRef?.get()?.onError("24", error)
        }

        override fun onSuccess(response: String) {
            Log.d("QGQooLoginManager", "init onSuccess")
            sdkInitialized = true
            QooAppOpenSDK.getInstance().login(QooLoginResultCallback(), activity)
        }
    }

    /**
     * This is the path for logout before initialize has run; on error it only logs and never tells
     * the listener.
     */
    private  class InitLogoutCallback(private val activity: Activity) : QooAppCallback {
        override fun onError(error: String) {
            Log.d("QGQooLoginManager", "onError $error")

            Log.d("QGQooLoginManager", "logout error $error")
        }

        override fun onSuccess(response: String) {
            Log.d("QGQooLoginManager", "init onSuccess")
            sdkInitialized = true
            QooAppOpenSDK.getInstance().logout(LogoutCallback(), activity)
        }
    }

    /**
     * The listener hears about logout only on success; an error is only written to the log.
     */
    private class LogoutCallback : QooAppCallback {
        override fun onError(error: String?) {
            Log.w("QGQooLoginManager", "qooAppLogout error $error")
        }

        override fun onSuccess(response: String?) {
            Log.d("QGQooLoginManager", "qooAppLogout onSuccess")
            listenerRef?.get()?.onLogout()
        }
    }

    private class QooLoginResultCallback : QooAppCallback {
        override fun onError(error: String) {
            Log.w("QGQooLoginManager", error)
            listenerRef?.get()?.onError("24", error)
        }

        override fun onSuccess(response: String) {
            Log.d("QGQooLoginManager", response)
            loggedIn = true
            try {
                val json = JSONObject(response)
                val data = json.optJSONObject("data")
                // optJSONObject returns null when "data" is missing or is not an object, so the
                // listener gets an error here instead of a thrown exception.
                if (data == null) {
                    listenerRef?.get()?.onError("24", "data is null")
                    return
                }

                // getString throws when a key is missing; for example {"data":{"name":"a"}} lacks
                // user_id, so the catch below calls onError with the exception message.
                val name = data.getString("name")
                val userId = data.getString("user_id")

                // Arguments in order: user id, display name, the literal string "null", an empty
                // string, then "24", which is also the first argument of every onError here.
                listenerRef?.get()?.onSuccess(userId, name, "null", "", "24")
            } catch (ex: Exception) {
                listenerRef?.get()?.onError("24", ex.message)
            }
        }
    }

    fun login(activity: Activity, listener: LoginCallback) {
        listenerRef = WeakReference(listener)

        // 检查是否集成了 QooApp SDK
        try {
            // If the class cannot be loaded, the call logs and returns, and the stored listener
            // never receives a callback.
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (ex: Exception) {
            Log.w("QGQooLoginManager", "ex ${ex.message}")
            return
        }

        if(sdkInitialized) {
            QooAppOpenSDK.getInstance().login(QooLoginResultCallback(), activity)
        } else {
            QooAppOpenSDK.initialize(InitCallback(activity), activity)
        }
    }

    fun logout(context: Activity, listener: LoginCallback) {
        listenerRef = WeakReference(listener)
        // Cleared before the SDK check, so it is false even when logout returns early.
        loggedIn = false

        // 检查是否集成了 QooApp SDK
        try {
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (ex: Exception) {
            Log.w("QGQooLoginManager", "ex ${ex.message}")
            return
        }

        if(sdkInitialized) {
            QooAppOpenSDK.getInstance().logout(LogoutCallback(), context)
        } else {
            QooAppOpenSDK.initialize(InitLogoutCallback(context), context)
        }
    }
}
