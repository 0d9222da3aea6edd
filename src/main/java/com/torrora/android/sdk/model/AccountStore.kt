package com.torrora.android.sdk.model

import android.content.Context
import com.torrora.android.sdk.SdkManager
import org.json.JSONArray
import java.util.UUID

/** Saved e-mail accounts (newest first) and the current account with its login type. */
class AccountStore private constructor() {
    class SavedAccount(var accounts: MutableList<String>?)
    class CurrentAccount(val uid: String, val loginType: Int)

    private val prefs get() = SdkManager.getInstance().getContext().getSharedPreferences("qg_accounts", Context.MODE_PRIVATE)

    val savedAccount: SavedAccount
        get() {
            val a = JSONArray(prefs.getString("emails", "[]"))
            return SavedAccount(MutableList(a.length()) { a.getString(it) })
        }

    val currentAccount: CurrentAccount
        get() = CurrentAccount(prefs.getString("uid", "")!!, prefs.getInt("loginType", -1))

    /** An id of this install, made once and kept: the guest account's key on the server. */
    val deviceId: String
        get() = prefs.getString("deviceId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("deviceId", it).apply() }

    fun saveAccount(email: String) {
        val list = savedAccount.accounts!!
        list.remove(email)
        list.add(0, email)
        prefs.edit().putString("emails", JSONArray(list).toString()).apply()
    }

    fun removeAccount(email: String) {
        val list = savedAccount.accounts!!
        list.remove(email)
        prefs.edit().putString("emails", JSONArray(list).toString()).apply()
    }

    fun setCurrentAccount(uid: String, loginType: Int) {
        prefs.edit().putString("uid", uid).putInt("loginType", loginType).apply()
    }

    companion object {
        private val instance = AccountStore()
        @JvmStatic fun getInstance() = instance
    }
}

/** The login result handed to the game: state code 1 = logged in. */
class QGUserHolder {
    var stateCode = 0
    var user: com.torrora.android.sdk.http.bean.UserData? = null
}
