/*
 * Runs the SDK's update check by hosting fragments in the qg_main_content container, starting with
 * an UpdateFragment on first creation. showFragment swaps in any BaseFragment with an open
 * transition and records it on the back stack. Fragments call onFragmentSwitched from onResume,
 * and here it does nothing.
 */
package com.torrora.android.sdk.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.activity.update.UpdateFragment;
import com.torrora.android.sdk.base.BaseActivity;
import com.torrora.android.sdk.base.BaseFragment;

/**
 * @Class CheckActivity
 * @Description Sdk首先检测更新
 */
public class CheckActivity extends BaseActivity {

    /**
     * Assigned in onCreate; showFragment dereferences it, so it must not be called before
     * onCreate.
     */
    private FragmentManager fragmentManager;


    public void showFragment(BaseFragment fragment) {
        Log.d("QGCheckActivity", fragment.getClass().getName());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is currently in the container before adding this one.
        transaction.replace(R.id.qg_main_content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // A null name records an unnamed entry, so back pops to the previous fragment.
        transaction.addToBackStack(null);
        try {
            // Allows committing after the activity's state is saved, accepting that this change
            // may be lost on restore; any exception is logged and the transaction is dropped.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("switchfragment", "commit fragment but destoryed");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        fragmentManager = getSupportFragmentManager();
        // Needs fragmentManager set on the line above, or showFragment would hit a null manager. A
        // re-created activity keeps the page the framework restored.
        if (savedInstanceState == null) showFragment(UpdateFragment.newInstance());
    }

    /**
     * Empty hook, called by UpdateFragment on each resume.
     */
    public void onFragmentSwitched(BaseFragment fragment) {

    }
}
