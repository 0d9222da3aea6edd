package com.torrora.android.sdk.http.bean

import org.json.JSONObject

/** The logged-in user as the server answers it. */
class UserData(json: JSONObject) {
    val uid: String = json.optString("uid")
    val username: String = json.optString("username")
    val token: String = json.optString("token")
    /**
     * A missing flag reads as false, so an unmarked user counts as not a guest.
     */
    private val guest = json.optBoolean("isGuest")
    val isTrash = json.optBoolean("isTrash")
    fun isGuest() = guest
    /**
     * This is a var because SdkManager.notifyBindInfo replaces it after a bind or unbind. A
     * missing object means nothing is bound.
     */
    var bindInfo = BindInfo(json.optJSONObject("bindInfo") ?: JSONObject())
}

/** Which login types are bound to the account (keys are the login type codes). */
class BindInfo(json: JSONObject) {
    /**
     * Each key is a login type code, as in InitData. A missing key reads as false.
     */
    val isBindEmail = json.optBoolean("13")
    val isBindFacebook = json.optBoolean("6")
    val isBindGoogle = json.optBoolean("8")
    val isBindNaver = json.optBoolean("9")
    val isBindTwitter = json.optBoolean("10")
    val isBindLine = json.optBoolean("11")
    val isBindVk = json.optBoolean("14")
    val isBindApple = json.optBoolean("16")
    val isBindPlay = json.optBoolean("17")
    val isBindTapTap = json.optBoolean("21")
    val isBindTikTok = json.optBoolean("27")
}
