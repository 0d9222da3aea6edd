/*
 * Default methods route account actions through the SdkManager singleton, so an implementer such
 * as LoginRouter gets them without writing any code. The two user-center entry points both stop
 * with a warning when the activity is null or init has not succeeded. One of them hands the
 * opening off through EventBus, and the other starts the activity itself. openThirdBind launches
 * the bind helper for a result. openSocialAccount opens no screen itself: it only installs a menu
 * listener that later turns menu indices into account actions.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import org.greenrobot.eventbus.EventBus
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.manager.CallbackManager
import com.torrora.android.sdk.manager.MenuClickListener
import com.torrora.android.sdk.manager.MenuManager
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.user.activity.UserCenterActivity
import com.torrora.android.sdk.view.dialog.GuestBindDialog

/**
 * Default navigation actions shared by login components. All entry points use SdkManager's
 * global state.
 */
interface LoginNavigator {

    fun openUserCenter(activity: Activity?) {
        if (activity == null || !SdkManager.getInstance().isInitSuccess()) {
            Log.w("QGError", "call userCenter fail: init not success")
            return
        }
        // The event carries no data, so the actual opening is left to whichever code subscribes to
        // UserCenterActivity.UserCenterEvent.
        EventBus.getDefault().post(UserCenterActivity.UserCenterEvent())
    }

    fun openThirdBind(activity: Activity, unbind: Boolean, loginOpenType: String) {
        // The login flag is cleared before the bind screen starts, so it already reads false while
        // that screen runs.
        SdkManager.getInstance().setLoginFlag(false)
        val bindIntent = Intent(activity, ThirdBindHelpActivity::class.java)
        // The "type" extra is "unbind" when unbind is true and "bind" otherwise; "openType" passes
        // loginOpenType through unchanged.
        bindIntent.putExtra("type", if (unbind) {
            "unbind"
        } else {
            "bind"
        })
        bindIntent.putExtra("openType", loginOpenType)
        // The result returns to the calling activity's onActivityResult under request code 507, so
        // that activity must match on this code.
        activity.startActivityForResult(bindIntent, 507)
    }

    fun openSocialAccount(activity: Activity) {
        // When menuEnabled is false, nothing is registered and the call has no effect; the
        // listener always acts on SdkManager's current activity at click time, not on the
        // argument.
        if (SdkConfig.getInstance().menuEnabled) {
            MenuManager.setMenuClickListener(object : MenuClickListener() {
                override fun onItemClick(view: View, index: Short) {
                    // Index 1 opens the user center, 2 the web page, 3 the customer-service
                    // callback and 4 the account switch; any other index is ignored.
                    val type = index.toInt()
                    if (type == 1) {
                        //进入账号设置
                        SdkManager.getInstance().enterUserCenter(SdkManager.getInstance().getActivity())
                    } else if (type == 2) {
                        HWWebViewActivity.start(SdkManager.getInstance().getActivity(), "", SdkManager.WEB_VIEW_PAGE)
                    } else if (type == 3) {
                        //进入客服中心
                        CallbackManager.getUserCenterCallback().onCustomerServiceClicked()
                    } else if (type == 4) {
                        val userData = SdkManager.getInstance().getUser()
                        if (userData != null) {
                            // A guest sees GuestBindDialog first only when
                            // productConfig.guestShowBind is true; OK switches the account, while
                            // cancel and X leave it as is.
                            if (userData.isGuest() &&
                                SdkManager.getInstance().getInitData().productConfig.guestShowBind) {
                                GuestBindDialog(
                                    SdkManager.getInstance().getActivity(), true,
                                    object : GuestBindDialog.OnDialogClickListener{
                                        override fun onOKClick() {
                                            SdkManager.getInstance().switchAccount(SdkManager.getInstance().getActivity())
                                        }

                                        override fun onCancelClick() {
                                        }

                                        override fun onXClick() {
                                        }
                                    }).show()
                                // Returning here stops the direct switch below from running behind
                                // the dialog.
                                return
                            }
                        }

                        // Reached for non-guests, for guests when guestShowBind is false, and when
                        // getUser returns null.
                        SdkManager.getInstance().switchAccount(SdkManager.getInstance().getActivity())
                    }
                }
            })
        }
    }

    fun openUserCenterWithSdk(activity: Activity?) {
        if (activity == null || !SdkManager.getInstance().isInitSuccess()) {
            Log.w("QGError", "call userCenter fail: init not success")
            return
        }
        // Unlike openUserCenter, this starts the activity directly and then notifies SdkManager.
        UserCenterActivity.start(activity)
        SdkManager.getInstance().onUserCenterOpened(activity)
    }

    companion object
}
