package com.sdk

import android.app.Activity
import android.content.Intent

/** Starts TikTok's sign-in; the answer (Access_Token, Code_Verifier) returns under 20240118. */
object TikTokLoginHelper {
    /**
     * The action the provider's sign-in screen is started with.
     */
    const val ACTION_SIGN_IN = "com.sdk.tiktok.action.SIGN_IN"

    /**
     * The result arrives in the activity's onActivityResult under the request code 20240118.
     */
    fun login(activity: Activity) = activity.startActivityForResult(Intent(ACTION_SIGN_IN), 20240118)
}
