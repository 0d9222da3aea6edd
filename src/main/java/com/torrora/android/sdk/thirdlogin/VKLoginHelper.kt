/*
 * Runs VK ID sign-in inside its own activity. The caller launches it with start, and onCreate
 * shows a loading state and then calls authorize on itself. The VK callback reports one of three
 * outcomes through the inherited finishWithOK, finishWithCancel or finishWithFail helpers, and a
 * success carries "uid" and "token" extras. The caller reads the outcome in onActivityResult.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail

class VKLoginHelper : BaseActivity() {

    companion object {
        /**
         * VK 的登录结果采用onActivityResult回传
         * */
        @JvmStatic
        fun start(activity: Activity) {
            // The caller must compare requestCode with this same literal to pick out the VK
            // result.
            activity.startActivityForResult(
                Intent(activity, VKLoginHelper::class.java),
                20231211
            )
        }
    }

    public fun authorize(activity: FragmentActivity) {
        // Whatever activity is passed in, the finish calls in the callback act on this helper
        // activity.
        VKID(activity).authorize(activity, object : VKID.AuthCallback {
            override fun onSuccess(accessToken: AccessToken) {
                val userId = accessToken.userID
                val token = accessToken.token

                Log.d("QGVKLogin", "onSuccess userid=$userId")
                finishWithOK(Intent().apply {
                    putExtra("uid", userId)
                    putExtra("token", token)
                })
            }

            override fun onFail(fail: VKIDAuthFail) {
                // Only a user cancel gets its own outcome; every other failure subtype goes to
                // finishWithFail with its description.
                if (fail is VKIDAuthFail.Canceled) {
                    Log.d("QGVKLogin", "cancel")
                    finishWithCancel()
                } else {
                    Log.w("QGVKLogin", "error ${fail.description}")
                    finishWithFail(fail.description)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")
        authorize(this)
    }
}
