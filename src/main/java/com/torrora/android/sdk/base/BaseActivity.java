/*
 * Base of the SDK's screens. It provides one reusable loading dialog, the three result finishes
 * (OK, cancel, fail with an "error" extra) and a back key that is offered first to the page in
 * qg_main_content.
 */
package com.torrora.android.sdk.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.ui.ToastUtils;

/** Base of the SDK's screens: loading indicator, result finishes, back to the current page. */
public class BaseActivity extends FragmentActivity {
    private ProgressDialog loading;

    public void showLoading(String msg) {
        // A single dialog is created lazily and reused. It cannot be cancelled, so the back key
        // cannot close it.
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.setMessage(msg);
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void dismissLoadingDelayed() {
        // Waits 500 ms on the main thread before dismissing. Because dismissLoading checks
        // isShowing, a dialog already closed by then is left alone.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismissLoading, 500);
    }

    public void showToast(String msg) {
        ToastUtils.INSTANCE.showToast(this, msg);
    }

    public void showToast(int resId) {
        ToastUtils.INSTANCE.showToast(this, resId);
    }

    public void finishWithOK(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    public void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void finishWithFail(String error) {
        // The failure result uses RESULT_FIRST_USER, so callers can tell it apart from an OK or a
        // cancel, and the message travels in the "error" extra.
        setResult(RESULT_FIRST_USER, new Intent().putExtra("error", error));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes a still-showing loading dialog so it does not outlive the activity.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
        // Back is consumed only when the current page is a BaseFragment that has back enabled and
        // whose onBackPressed returns true. Otherwise the default handling runs, which usually
        // finishes the screen.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isBackEnabled()
                && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
