/*
 * Runs the account-switch flow in one activity whose content area swaps between a login page, a
 * send-code reset page and a new-password page. Pages call back through the navigator and view
 * interfaces; each submit shows a loading indicator and passes the request to the presenter, whose
 * results come back through onAccountLoginSuccess/Failed and onSendCodeResult/Failed. After a
 * successful login, loginRole checks the user and enterGame either rejects the already-current
 * account or switches, reports and notifies the result, and finishes. Pages are looked up by tag
 * before being created, so a page the fragment manager still holds is reused instead of
 * duplicated.
 */
package com.torrora.android.sdk.switchaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.SdkManager;
import com.torrora.android.sdk.account_util.DialogHelper;
import com.torrora.android.sdk.account_util.EmailCodeFragment;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.event.SdkEvent;
import com.torrora.android.sdk.login.AccountActionsView;
import com.torrora.android.sdk.login.BaseLoginFragment;
import com.torrora.android.sdk.login.LoginNavigator;
import com.torrora.android.sdk.login.LoginRouter;
import com.torrora.android.sdk.manager.SdkConfig;
import com.torrora.android.sdk.login.register.ResetPasswordFragment;
import com.torrora.android.sdk.login.register.ResetPasswordSendCodeFragment;
import com.torrora.android.sdk.model.AccountStore;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.mvp.MvpBaseActivity;
import com.torrora.android.sdk.report.SdkEventReporter;
import com.torrora.android.sdk.switchaccount.login.SwitchAccountLoginFragment;
import com.torrora.android.sdk.switchaccount.SwitchAccountPresenter;
import com.torrora.android.sdk.ui.ToastUtils;

/**
 * 切换账户Activity
 */

public class SwitchAccountActivity extends MvpBaseActivity<SwitchAccountPresenter>
        implements SwitchAccountPresenter.SwitchAccountView, LoginNavigator, AccountActionsView {

    /**
     * Tags under which pages are added; the getters find pages again only if each tag matches the
     * one passed to showFragment.
     */
    private final String loginTag = "TAG_Login";
    private final String resetOneTag = "TAG_Reset_ONE";
    private final String resetTwoTag = "TAG_Reset_TWO";
    /**
     * Reassigned on every getResetTwoFragment call, including from the confirm listener in
     * onSendCodeResult.
     */
    private ResetPasswordFragment resetTwoFragment;

    /**
     * Plain intent with no extras; the caller is used only as the context.
     */
    public static void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, SwitchAccountActivity.class));
    }

    @Override
    public void exitToLogin() {
        // With a page above the first one the top page is popped first, and then the activity
        // finishes either way.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            getSupportFragmentManager().popBackStack();
        }
        // Closing is reported on every call, whether or not a page was popped first.
        SdkEventReporter.INSTANCE.reportClose();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever page is in the content container, so a page that launched
        // another activity receives its result.
        Fragment fragment = currentFragment();
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        // Must run after setContentView because it looks up ll_bg in the inflated layout.
        applyLoginBackground();

        // A re-created activity keeps the pages the framework restored; the login page gets its
        // callback again.
        BaseFragment loginFragment = getLoginFragment();
        if (savedInstanceState == null) showFragment(loginFragment, loginTag);
    }

    @Override
    protected void onStop() {
        // The loading indicator is dismissed whenever the activity stops, before the superclass
        // handles the stop.
        dismissLoading();
        super.onStop();
    }


    @Override
    public void onCancel()
    {
        // Pops one page; on the first page the back stack is empty, so the pop has nothing to
        // remove.
        getSupportFragmentManager().popBackStack();
    }

    public BaseFragment getResetOneFragment()
    {
        // Reuses the send-code page still held under resetOneTag, else creates one; unlike the
        // second reset page, it is not kept in a field.
        ResetPasswordSendCodeFragment resetOneFragment = (ResetPasswordSendCodeFragment) getSupportFragmentManager().findFragmentByTag(resetOneTag);
        if (resetOneFragment == null)
        {
            resetOneFragment = new ResetPasswordSendCodeFragment();
        }
        return resetOneFragment;

    }

    public ResetPasswordFragment getResetTwoFragment()
    {
        // The page found or created is also stored in resetTwoFragment.
        resetTwoFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(resetTwoTag);
        if (resetTwoFragment == null)
        {
            resetTwoFragment = new ResetPasswordFragment();
        }
        return resetTwoFragment;
    }

    public BaseFragment getLoginFragment()
    {
        BaseLoginFragment loginFragment = (BaseLoginFragment) getSupportFragmentManager().findFragmentByTag(loginTag);
        if (loginFragment == null)
        {
            // The useMainLogin flag picks the router's login page over SwitchAccountLoginFragment.
            loginFragment = SdkConfig.getInstance().useMainLogin ? LoginRouter.INSTANCE.getLoginFragment() : new SwitchAccountLoginFragment();
        }
        // Set in both branches, so a page found by tag is wired to this activity too.
        loginFragment.setCallback(this);
        return loginFragment;
    }

    @Override
    public void showLoginPage()
    {
        // Ignores useMainLogin and any page already under loginTag; the router's default page
        // replaces the content under the same tag.
        BaseLoginFragment fragment = LoginRouter.INSTANCE.getDefaultLoginFragment();
        fragment.setCallback(this);
        showFragment(fragment, loginTag);
    }

    @Override
    public void showResetPage()
    {
        BaseFragment fragment = getResetOneFragment();
        showFragment(fragment, resetOneTag);
    }

    @Override
    public void showToastMessage(String msg)
    {
        ToastUtils.INSTANCE.showToast(this, msg);
    }

    @Override
    public void onResetPageShown() {

    }

    @Override
    public void onLoginPageShown() {

    }

    @Override
    public void submitLogin(String email, String pwd)
    {
        // Every submit shows the indicator first; the result callbacks dismiss it again with
        // dismissLoadingDelayed.
        showLoading(getString(R.string.hw_msg_login));
        presenter.login(email, pwd);
    }

    @Override
    public void submitRegistration(String email, String emailCode, String pwd, String confirmPwd, String fromCode)
    {
        showLoading(getString(R.string.hw_msg_login));
        // fromCode moves to the first argument in the presenter's register call.
        presenter.register(fromCode, email, emailCode, pwd, confirmPwd);
    }

    @Override
    public void onLoginError(String email, int type)
    {
        // The type passed here comes back in onSendCodeResult, where 2 and 4 pick different dialog
        // behaviour.
        showLoading(getString(R.string.hw_msg_email_code));
        presenter.sendEmailCode(email, type);
    }

    @Override
    public void cancelRequest()
    {
        // Shown with an empty message while the presenter's quick login runs.
        showLoading("");
        presenter.quickLogin();
    }

    @Override
    public void onLoginSuccess(String account, String pwd, String code)
    {
        showLoading(getString(R.string.hw_msg_committing));
        // Sends the account, new password and code to the presenter's reset.
        presenter.resetPassword(account, pwd, code);
    }

    private Fragment currentFragment()
    {
        // Null until the first page is shown; showFragment relies on that to keep the first page
        // off the back stack.
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    public void showFragment(Fragment fragment, String tag)
    {

        Log.d("QGSwitchAccountAct", fragment.getClass().getName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes the page currently in the container, so one page shows at a time, and
        // the tag lets the getters find it later.
        transaction.replace(R.id.qg_main_content, fragment, tag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Every page after the first is added to the back stack, so onCancel and the back key
        // return to the previous page; back on the first page closes the activity.
        if (currentFragment() != null) transaction.addToBackStack(null);
        try {
            // Allowing state loss lets a page change requested after the state was saved still
            // commit, at the cost of losing it if the activity is re-created; other exceptions are
            // only logged.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e("QGSwitchAccountAct", "commit fragment ex " + ex.getMessage());
        }
    }

    @Override
    public void onAccountLoginSuccess()
    {
        Log.d("QGSwitchAccountAct", "account login success");
        // All success handling, including closing the activity, continues in loginRole.
        loginRole();
    }

    @Override
    public void onAccountLoginFailed(String msg) {
        // Failure leaves the current page open: the indicator goes, a toast shows the message and
        // subscribers get a login_failed event.
        dismissLoadingDelayed();
        Log.w("QGSwitchAccountAct", "account login fail " + msg);

        ToastUtils.INSTANCE.showToast(this,msg);

        org.greenrobot.eventbus.EventBus.getDefault().post(new SdkEvent("action.login_failed"));
    }

    @Override
    public void onSendCodeResult(final String account, final int type)
    {
        dismissLoadingDelayed();
        org.greenrobot.eventbus.EventBus.getDefault().post(new SdkEvent("send_code.success"));

        // Only types 2 and 4 show a dialog; any other type just dismisses loading and posts the
        // success event.
        switch (type)
        {
            case 2:
            {
                Fragment fragment = currentFragment();

                try {
                    // Off the email-code page the indicator is dismissed at once and the dialog's
                    // confirm does nothing.
                    if (!(fragment instanceof EmailCodeFragment)) {
                        dismissLoading();
                        DialogHelper dialog = DialogHelper.newInstance();
                        dialog.setOnConfirmListener(new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                        dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    } else {
                        DialogHelper.newInstance().show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.INSTANCE.showToast(this, ex.getMessage());
                }
            }
            break;

            case 4:
            {
                Fragment fragment = currentFragment();
                try {
                    // Already on the new-password page means a resend, so only the dialog shows.
                    // Example: on the send-code page a type-4 result shows the dialog; confirm
                    // gives the account to the second reset page and shows it under resetTwoTag,
                    // stacked because a page is present.
                    if (fragment instanceof ResetPasswordFragment) {
                        DialogHelper.newInstance().show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    } else {
                        dismissLoading();
                        DialogHelper dialog = DialogHelper.newInstance();
                        dialog.setOnConfirmListener(new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                resetTwoFragment = getResetTwoFragment();

                                resetTwoFragment.setAccount(account);

                                showFragment(resetTwoFragment, resetTwoTag);
                            }
                        });
                        dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastUtils.INSTANCE.showToast(this, ex.getMessage());
                }
            }
            break;
        }
    }

    @Override
    public void onSendCodeFailed(String account, int type, String msg)
    {
        dismissLoadingDelayed();
        org.greenrobot.eventbus.EventBus.getDefault().post(new SdkEvent("send_code.failed", msg));
        ToastUtils.INSTANCE.showToast(this,msg);

    }

    private void applyLoginBackground() {
        // Looks for a drawable named sdk_login_bg in the host package; 0 means none exists and the
        // layout's background stays.
        int bgResource = getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (bgResource != 0) {
            View view = findViewById(R.id.ll_bg);
            view.setBackgroundResource(bgResource);
        }
    }

    private void loginRole()
    {
        Log.d("QGSwitchAccountAct", "loginRole");

        dismissLoadingDelayed();

        SdkManager sdkManager = SdkManager.getInstance();

        // A trash user stops the flow here with a toast; the activity stays open.
        if (sdkManager.getUser() != null && sdkManager.getUser().isTrash()) {
            Log.d("QGSwitchAccountAct", "account is trash");
            showToast("Account is Trash");
            return;
        }

        // The stored current account's login type decides below whether the indicator is
        // dismissed.
        int lastLoginType = AccountStore.getInstance().getCurrentAccount().getLoginType();
        String toastStr = sdkManager.getUser().getUsername();

        if (sdkManager.getUser().isGuest()) {
            toastStr = getString(R.string.hw_guest_username);
        }

        // Login types 11, 14, 16 and 17 keep the loading indicator shown
        if (lastLoginType != 11
                && lastLoginType != 14
                && lastLoginType != 16
                && lastLoginType != 17)
        {
            dismissLoading();
        }

        // Runs whether or not the indicator was dismissed above.
        enterGame();
    }

    public void enterGame()
    {
        Log.d("QGSwitchAccountAct", "enterGame");

        // Compares the uid the presenter reports as current with the uid of the user SdkManager
        // now holds.
        String oldUid = presenter.getCurrentUid();

        if (oldUid.equals(SdkManager.getInstance().getUser().getUid())) {
            //不切换用户
            Log.d("QGSwitchAccountAct", "The new user is the current user");
            showToast(R.string.hw_user_has_logged);
            org.greenrobot.eventbus.EventBus.getDefault().post(new SdkEvent("action.login_failed"));

            // For the same account the presenter gets a null response and a failure is reported;
            // the activity stays open so another account can be chosen.
            presenter.onLoginResponse(null);

            SdkEventReporter.INSTANCE.reportFailure("The user has logged in");
        } else {
            SdkManager.getInstance().setLoginListener(SdkManager.getInstance().getLoginListener());
            // Only this branch switches, reports success, notifies the result with state code 1
            // and finishes.
            presenter.switchAccount();

            SdkEventReporter.INSTANCE.reportSuccess();
            QGUserHolder holder = new QGUserHolder();
            holder.setStateCode(1);

            SdkManager.getInstance().notifyLoginResult(holder);

            finish();
        }
    }

    @Override
    public SwitchAccountPresenter createPresenter()
    {
        // The activity itself is the presenter's view, so presenter results arrive in the
        // callbacks above.
        return new SwitchAccountPresenter(this);
    }
}
