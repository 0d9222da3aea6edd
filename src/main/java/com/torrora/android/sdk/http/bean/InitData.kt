/*
 * Parses the server's init answer into login types, product config and an optional version. parse
 * also copies the answer into static show flags that are shared by every screen.
 */
package com.torrora.android.sdk.http.bean

import org.json.JSONObject

/** The server's init answer: login types (which set the show* flags), product config, version. */
class InitData(json: JSONObject) {
    /**
     * A missing array gives an empty list, and the a!! is reached only when the length is above
     * zero, so it never fails on null.
     */
    val loginTypes: List<String> = json.optJSONArray("loginTypes").let { a ->
        List(a?.length() ?: 0) { a!!.getString(it) }
    }
    /**
     * A missing productConfig is read as an empty object, so its flags are false and its URLs are
     * empty strings.
     */
    val productConfig = ProductConfig(json.optJSONObject("productConfig") ?: JSONObject())
    /**
     * Null when the answer has no version, and SdkManager.login then skips the update check.
     */
    val version: Version? = json.optJSONObject("version")?.let { Version(it) }

    companion object {
        /**
         * These flags are global and are set only by parse; creating an InitData directly leaves
         * them unchanged.
         */
        @JvmField var showEmailLogin = false
        @JvmField var showGuestLogin = false
        @JvmField var showFBLogin = false
        @JvmField var showGoogleLogin = false
        @JvmField var showNaverLogin = false
        @JvmField var showTwitterLogin = false
        @JvmField var showLineLogin = false
        @JvmField var showVKLogin = false
        @JvmField var showAppleLogin = false
        @JvmField var showPlayGameLogin = false
        @JvmField var showTapTapLogin = false
        @JvmField var showQooLogin = false
        @JvmField var showTiktok = false

        /** Parses the answer and sets the show* flags from its login types. */
        @JvmStatic
        fun parse(json: JSONObject): InitData = InitData(json).apply {
            val t = loginTypes
            // Each flag is true only if its code is in loginTypes, and every call overwrites every
            // flag. BindInfo keys use the same codes, for example "13" for e-mail and "24" for
            // Qoo.
            showEmailLogin = "13" in t; showFBLogin = "6" in t; showGoogleLogin = "8" in t
            showNaverLogin = "9" in t; showTwitterLogin = "10" in t; showLineLogin = "11" in t
            showVKLogin = "14" in t; showAppleLogin = "16" in t; showPlayGameLogin = "17" in t
            showTapTapLogin = "21" in t; showQooLogin = "24" in t; showTiktok = "27" in t
            // The guest flag comes from the product config, not from the login types.
            showGuestLogin = productConfig.showGuest
        }
    }
}

/**
 * Product settings; the terms and privacy URLs are copied into TermsManager after init.
 */
class ProductConfig(json: JSONObject) {
    val showGuest = json.optBoolean("showGuest")
    val guestShowBind = json.optBoolean("guestShowBind")
    val termsUrl: String = json.optString("termsUrl")
    val privacyUrl: String = json.optString("privacyUrl")
    /**
     * Null when the answer has no evtTool, and then none of the attribution settings exist.
     */
    val evtTool = json.optJSONObject("evtTool")?.let { EvtTool(it) }
}

/** Attribution and customer-service settings (ThirdPartySdkInitializer). */
class EvtTool(json: JSONObject) {
    /**
     * Each sub-config is null when its object is missing.
     */
    val adjustConfig = json.optJSONObject("adjustConfig")?.let { AdjustConfig(it) }
    val afConfig = json.optJSONObject("afConfig")?.let { AfConfig(it) }
    val aihelpConfig = json.optJSONObject("aihelpConfig")?.let { AihelpConfig(it) }
}

class AdjustConfig(json: JSONObject) {
    val appToken: String = json.optString("appToken")
    val production = json.optBoolean("production")
}

class AfConfig(json: JSONObject) {
    val devKey: String = json.optString("devKey")
    val production = json.optBoolean("production")
}

class AihelpConfig(json: JSONObject) {
    val appkey: String = json.optString("appkey")
    val appid: String = json.optString("appid")
    val domain: String = json.optString("domain")
}

class Version(json: JSONObject) {
    /**
     * A missing versionCode reads as 0, which is never treated as newer than the installed code or
     * the 0 that appVersionCode falls back to.
     */
    val versionCode = json.optInt("versionCode")
    val versionName: String = json.optString("versionName")
    val downloadUrl: String = json.optString("downloadUrl")
    /**
     * Decides whether SdkManager.login opens the login screens under the update check.
     */
    val isForceUpdate = json.optBoolean("forceUpdate")
}
