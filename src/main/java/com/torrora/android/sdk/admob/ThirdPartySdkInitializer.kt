/*
 * Reads the Adjust, AppsFlyer and AIHelp settings from the SdkManager init data and starts each
 * SDK wrapper only when its token or key is non-empty. A missing evtTool or sub-config falls back
 * to an empty string or false, which skips that SDK.
 */
package com.torrora.android.sdk.admob

import android.content.Context
import android.text.TextUtils
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.thirdparty.AIHelpWrapper
import com.torrora.android.sdk.thirdparty.AdjustWrapper
import com.torrora.android.sdk.thirdparty.AppsFlyerWrapper

object ThirdPartySdkInitializer {

    /**
     * The production flag is inverted before being passed on, so an absent config or production
     * false passes true.
     */
    fun initAdjust(context: Context) {
        val adjustConfig = SdkManager.getInstance().initData.productConfig.evtTool?.adjustConfig
        val appToken = adjustConfig?.appToken ?: ""
        val isProduction = adjustConfig?.production ?: false

        if (!TextUtils.isEmpty(appToken)) {
            AdjustWrapper.getInstance().init(context, appToken, !isProduction, false)
        }
    }

    fun initAppsFlyerAndAiHelp(context: Context) {
        val afConfig = SdkManager.getInstance().initData.productConfig.evtTool?.afConfig
        val devKey = afConfig?.devKey ?: ""
        val isProduction = afConfig?.production ?: false

        // AppsFlyer and AIHelp are gated independently, so either one can start without the other.
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerWrapper.getInstance().init(context, devKey, !isProduction)
        }

        val aihelpConfig = SdkManager.getInstance().initData.productConfig.evtTool?.aihelpConfig
        val appkey = aihelpConfig?.appkey ?: ""
        val appid = aihelpConfig?.appid ?: ""
        val domain = aihelpConfig?.domain ?: ""

        // Only appkey gates AIHelp; domain and appid are passed through even if they are empty.
        if (!TextUtils.isEmpty(appkey)) {
            AIHelpWrapper.init(context, appkey, domain, appid)
        }
    }

}
