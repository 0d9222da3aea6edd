/*
 * Starts login or account binding for a login type string. startLoginByType reads the matching
 * bind flag from SdkManager's bindInfo and hands it, with SdkManager's current activity, to
 * startLoginOrBind. Type "13" is handled here: when already bound, the current uid and bind info
 * go straight to the login listener; otherwise BindEmailActivity opens for a result. All other
 * types go to LoginRouter.openThirdBind.
 */
package com.torrora.android.sdk.admob

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.activity.BindEmailActivity
import com.torrora.android.sdk.login.LoginRouter

object LoginBindHelper {
    fun startLoginOrBind(activity: Activity, isBind: Boolean, loginOpenType: String) {
        if ("13" == loginOpenType) {
            if (isBind) {
                //已经绑定，直接回调当前绑定信息
                val userInfo = SdkManager.getInstance().user
                val bindInfo = SdkManager.getInstance().bindInfo
                SdkManager.getInstance().loginListener.onBindInfoChanged(
                    userInfo.uid,
                    true,
                    bindInfo
                )
                return
            }
            //打开邮箱绑定/登录页面
            val intent = Intent(activity, BindEmailActivity::class.java)
            // Request code 507 is the value the activity's result handler has to match to receive
            // this page's outcome.
            activity.startActivityForResult(intent, 507)
            return
        } else {
            LoginRouter.openThirdBind(activity, isBind, loginOpenType)
        }
    }


    fun startLoginByType(loginOpenType: String) {
        val bindInfo = SdkManager.getInstance().bindInfo
        // Each known type string selects one bind flag, for example "8" reads isBindGoogle, and
        // that flag becomes isBind for startLoginOrBind.
        val isBind = when (loginOpenType) {
            "13" -> {
                bindInfo.isBindEmail
            }
            "11" -> {
                bindInfo.isBindLine
            }
            "14" -> {
                bindInfo.isBindVk
            }
            "9" -> {

                bindInfo.isBindNaver
            }
            "21" -> {
                bindInfo.isBindTapTap
            }
            "16" -> {
                bindInfo.isBindApple
            }
            "6" -> {
                bindInfo.isBindFacebook
            }
            "17" -> {
                bindInfo.isBindPlay
            }

            "27" -> {
                bindInfo.isBindTikTok
            }
            "8" -> {
                bindInfo.isBindGoogle
            }
            "10" -> {
                bindInfo.isBindTwitter
            }
            else -> {
                // An unlisted type returns here, so nothing opens and no listener is called.
                return
            }
        }
        val activity = SdkManager.getInstance().activity
        startLoginOrBind(activity, isBind, loginOpenType)
    }
}
