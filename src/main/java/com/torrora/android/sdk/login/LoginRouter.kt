/*
 * A singleton that supplies the login page and inherits LoginNavigator's default actions. The
 * attach, parameter and result hooks do nothing.
 */
package com.torrora.android.sdk.login

import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.account_util.EmailCodeFragment
import com.torrora.android.sdk.switchaccount.login.SwitchAccountLoginFragment

object LoginRouter : LoginNavigator {

    /**
     * Each read builds a new fragment. useMainLogin wins even when useAltLogin is also true. With
     * both flags false, EmailCodeFragment is used, and with only useAltLogin true,
     * SwitchAccountLoginFragment is used.
     */
    val loginFragment: BaseLoginFragment
        get() = if (SdkConfig.getInstance().useMainLogin) {
            LoginFragment.newInstance()
        } else if (!SdkConfig.getInstance().useAltLogin) {
            defaultLoginFragment
        } else {
            SwitchAccountLoginFragment()
        }

    val defaultLoginFragment: BaseLoginFragment
        get() = EmailCodeFragment()

    fun onParams(params: Map<String, Any>) {}

    fun onActivityAttached(activity: BaseActivity) {}

    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
