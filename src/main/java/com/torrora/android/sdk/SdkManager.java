/*
 * Keeps the SDK's shared state in one instance: the app context, the latest activity, the server's
 * init data and the logged-in user. init must run first. It sets the server address, registers on
 * EventBus, starts the crash and ad SDKs and posts the init request, and its answer is handed to
 * the game's listener. login then opens the update check or the login screens. When login ends,
 * the result comes back through setUser and notifyLoginResult, which starts the heartbeat, and
 * logoutAccount stops the heartbeat and clears both the user and the stored account.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import com.torrora.android.sdk.activity.CheckActivity;
import com.torrora.android.sdk.admob.AdMobImpl;
import com.torrora.android.sdk.admob.CrashlyticsHelper;
import com.torrora.android.sdk.admob.IronSourceManager;
import com.torrora.android.sdk.admob.ReviewHelper;
import com.torrora.android.sdk.admob.TapjoyImpl;
import com.torrora.android.sdk.admob.ThirdPartySdkInitializer;
import com.torrora.android.sdk.http.bean.BindInfo;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.listener.CallBackListener;
import com.torrora.android.sdk.listener.QueryGoogleSkuListener;
import com.torrora.android.sdk.listener.SdkEventListener;
import com.torrora.android.sdk.login.LoginRouter;
import com.torrora.android.sdk.login.TermsManager;
import com.torrora.android.sdk.manager.MenuManager;
import com.torrora.android.sdk.manager.SdkConfig;
import com.torrora.android.sdk.model.AccountStore;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.network.ApiException;
import com.torrora.android.sdk.network.ApiRequest;
import com.torrora.android.sdk.network.HeartBeatHelper;
import com.torrora.android.sdk.network.ResultCallback;
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity;
import com.torrora.android.sdk.thirdlogin.LoginCallback;
import com.torrora.android.sdk.thirdlogin.QooLoginManager;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import java.util.List;

/** The SDK's core: the game inits it, logs in, and hears results through its listener. */
public class SdkManager {
    /**
     * A path with no scheme, so HWWebViewActivity puts the server base URL in front of it before
     * loading.
     */
    public static final String WEB_VIEW_PAGE = "/v1/page/help";
    /**
     * Created when the class loads, so getInstance always returns this one object.
     */
    private static final SdkManager instance = new SdkManager();

    /**
     * The application context, which stays valid after the activity passed to init is destroyed.
     */
    private Context context;
    /**
     * The activity most recently given to init, login, showMenu or onUserCenterOpened; pause,
     * resume, the user-centre event and the logout of login type 24 all use it.
     */
    private Activity activity;
    private InitData initData;
    private UserData user;
    /**
     * Only the init success callback sets this, so it stays false while the request is in flight
     * and after a failure.
     */
    private boolean initSuccess;
    /**
     * Set to true by login and otherwise changed only through setLoginFlag.
     */
    private boolean loginFlag;
    private SdkEventListener loginListener;

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Points the SDK at its server, starts the ad and crash SDKs (keys from the host's meta-data)
     * and fetches the init data (login types, product config, version, attribution keys).
     */
    public void init(Activity activity, String serverUrl, SdkEventListener listener) {
        this.activity = activity;
        // The application context is kept rather than the activity, so attribution, ads and the
        // version lookup do not hold on to a screen.
        this.context = activity.getApplicationContext();
        this.loginListener = listener;
        // Must come before the init post below and before any relative web page is opened, because
        // both resolve paths against this base URL.
        ApiRequest.setBaseUrl(serverUrl);
        // init can be called more than once, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The crash collection switch is applied from the config before the ad SDKs start.
        CrashlyticsHelper.INSTANCE.setCollectionDisabled(getConfig().crashlyticsDisabled);
        AdMobImpl.INSTANCE.initialize(context);
        IronSourceManager.INSTANCE.init(context);
        TapjoyImpl.INSTANCE.connect(activity);
        JSONObject params = new JSONObject();
        try {
            // A put with a string key and value does not fail in practice, so the checked
            // exception is ignored and the request still goes out.
            params.put("packageName", context.getPackageName());
        } catch (Exception ignored) {
        }
        // The request is asynchronous, so init returns at once and the game learns the outcome
        // only through onInitFinished.
        ApiRequest.post("/v1/system/init", params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // parse also sets InitData's static show flags that the login screens read.
                initData = InitData.parse(result);
                getConfig().setVersion(initData.getVersion());
                initSuccess = true;
                // TermsManager.init reads initData back through this instance, so initData must be
                // assigned before this call.
                TermsManager.INSTANCE.init();
                // Adjust, AppsFlyer and AiHelp start only after a successful init, because their
                // keys come from the init data's product config.
                ThirdPartySdkInitializer.INSTANCE.initAdjust(context);
                ThirdPartySdkInitializer.INSTANCE.initAppsFlyerAndAiHelp(context);
                // On success the message is always the empty string.
                loginListener.onInitFinished(true, "");
            }

            @Override
            public void onFailed(ApiException error) {
                // A failed init leaves initData null and initSuccess false, so a later login goes
                // straight to the login screens.
                loginListener.onInitFinished(false, error.getErrorMessage());
            }
        });
    }

    /**
     * Opens the update check when the init data has a newer version, else the login screens. A
     * non-forced update opens over the login screens, so "later" leaves the player on them.
     */
    public void login(Activity activity) {
        this.activity = activity;
        loginFlag = true;
        // For example, a server versionCode of 120 against an installed 118 offers the update. A
        // missing version, or init not yet answered, skips the check. If the package lookup fails,
        // appVersionCode gives 0.
        if (initData != null && initData.getVersion() != null && initData.getVersion().getVersionCode() > appVersionCode()) {
            if (!initData.getVersion().isForceUpdate()) {
                SwitchAccountActivity.start(activity);
            }
            // Started after the login screens, so the update check lies on top of them.
            activity.startActivity(new Intent(activity, CheckActivity.class));
        } else {
            SwitchAccountActivity.start(activity);
        }
    }

    public void switchAccount(Activity activity) {
        SwitchAccountActivity.start(activity);
    }

    /**
     * Logout stops the heartbeat and clears the user before the stored account is read and reset.
     */
    public void logoutAccount() {
        HeartBeatHelper.INSTANCE.stop();
        user = null;
        // 24 is the code that InitData maps to the Qoo login, so only those accounts also sign out
        // of that provider. The callback ignores every outcome.
        if (AccountStore.getInstance().getCurrentAccount().getLoginType() == 24) {
            QooLoginManager.INSTANCE.logout(activity, new LoginCallback() {
                @Override
                public void onSuccess(String uid, String userName, String accessToken, String appToken, String openType) {
                }

                @Override
                public void onError(String openType, String message) {
                }

                @Override
                public void onCancel(String openType) {
                }
            });
        }
        // Marks that no account is current, using an empty id and -1.
        AccountStore.getInstance().setCurrentAccount("", -1);
        // Unlike the other listener calls in this class, this one is null-checked, so logout works
        // before init.
        if (loginListener != null) {
            loginListener.onLogout();
        }
    }

    /** Hands the login result to the game and starts the heartbeat. */
    public void notifyLoginResult(QGUserHolder holder) {
        // The holder gets whatever user was last passed to setUser; that is null if setUser was
        // never called.
        holder.setUser(user);
        // Stopping before starting restarts the heartbeat for this login, rather than relying on
        // start to handle one that is already running.
        HeartBeatHelper.INSTANCE.stop();
        HeartBeatHelper.INSTANCE.start();
        loginListener.onLoginResult(holder);
    }

    public void notifyBindInfo(BindInfo bindInfo) {
        // Called by the e-mail and third-party bind screens. The user's bind info is replaced
        // before the game is told, and success is always true on this path.
        user.setBindInfo(bindInfo);
        loginListener.onBindInfoChanged(user.getUid(), true, bindInfo);
    }

    public void enterUserCenter(Activity activity) {
        LoginRouter.INSTANCE.openUserCenterWithSdk(activity);
    }

    public void onUserCenterOpened(Activity activity) {
        // Stored so that a later user-centre event opens over this activity.
        this.activity = activity;
    }

    /**
     * No threadMode is given, so EventBus delivers this event on the thread that posted it.
     */
    @Subscribe
    public void onUserCenterEvent(UserCenterActivity.UserCenterEvent event) {
        UserCenterActivity.start(activity);
    }

    /** Shows the floating menu whose clicks the navigator handles, when the config enables it. */
    public void showMenu(Activity activity) {
        this.activity = activity;
        // The social-account page opens every time; only the floating menu depends on the config
        // switch.
        LoginRouter.INSTANCE.openSocialAccount(activity);
        if (getConfig().menuEnabled) {
            MenuManager.show(activity);
        }
    }

    public void onPause() {
        // Pause and resume are forwarded to the heartbeat and to IronSource together, with the
        // stored activity.
        HeartBeatHelper.INSTANCE.pause();
        IronSourceManager.INSTANCE.onPause(activity);
    }

    public void onResume() {
        HeartBeatHelper.INSTANCE.resume();
        IronSourceManager.INSTANCE.onResume(activity);
    }

    /** Asks the store for the details of the ids; the listener gets those the store knows. */
    public void querySkuDetails(List<String> ids, QueryGoogleSkuListener listener) {
        // The null check runs inside the callback, so the store query goes ahead even when no
        // listener is given.
        BillingClient.querySkuDetails(ids, (List<SkuDetails> details) -> {
            if (listener != null) listener.onResult(details);
        });
    }

    public void requestReview(Activity activity, CallBackListener listener) {
        ReviewHelper.INSTANCE.requestReview(activity, listener);
    }

    public void setIronSourceInterstitialListener(LevelPlayInterstitialListener listener) {
        IronSourceManager.INSTANCE.setInterstitialListener(listener);
    }

    public void setIronSourceRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        IronSourceManager.INSTANCE.setRewardedVideoListener(listener);
    }

    public void setIronSourceRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        IronSourceManager.INSTANCE.setRewardedVideoManualListener(listener);
    }

    public void loadIronSourceInterstitial() {
        IronSourceManager.INSTANCE.loadInterstitial();
    }

    public void showIronSourceInterstitial() {
        IronSourceManager.INSTANCE.showInterstitial();
    }

    public void loadIronSourceRewardedVideo() {
        IronSourceManager.INSTANCE.loadRewardedVideo();
    }

    public void showIronSourceRewardedVideo() {
        IronSourceManager.INSTANCE.showRewardedVideo();
    }

    public void loadIronSourceBanner(Activity activity, ViewGroup rootView, ISBannerSize size, LevelPlayBannerListener listener) {
        IronSourceManager.INSTANCE.loadBanner(activity, rootView, size, listener);
    }

    private int appVersionCode() {
        try {
            // Reads the installed versionCode that login compares with the server's version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public SdkConfig getConfig() {
        return SdkConfig.getInstance();
    }

    public InitData getInitData() {
        return initData;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public BindInfo getBindInfo() {
        // Reads the bind info from the current user.
        return user.getBindInfo();
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public SdkEventListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(SdkEventListener loginListener) {
        this.loginListener = loginListener;
    }
}
