package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.base.BaseFragment
import com.torrora.android.sdk.trashaccount.TrashAccountConfirmFragment
import com.torrora.android.sdk.trashaccount.TrashAccountFragment

/** The user centre: account deletion (ask, then confirm with the typed phrase). */
class UserCenterActivity : BaseActivity(), TrashAccountFragment.TrashAccountListener, TrashAccountConfirmFragment.OnFinishListener {
    /** Posted to open the user centre over the game's current activity. */
    class UserCenterEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        if (savedInstanceState == null) show(TrashAccountFragment(this))
    }

    private fun show(fragment: BaseFragment) =
        supportFragmentManager.beginTransaction().replace(R.id.qg_main_content, fragment).commitAllowingStateLoss()

    override fun onYesClicked() {
        show(TrashAccountConfirmFragment(SdkManager.getInstance().getUser()?.isGuest() == true, this))
    }

    override fun onNoClicked() = finish()

    override fun onFinish() = finish()

    companion object {
        @JvmStatic
        fun start(activity: Activity) = activity.startActivity(Intent(activity, UserCenterActivity::class.java))
    }
}
