/*
 * Shows the SDK login screen and starts whichever sign-in the user picks. onCreateView inflates
 * hw_fragment_login, then initView binds the views and sets which buttons show from the InitData
 * flags, SdkConfig and the loginTypes list; initListener wires the clicks, and initTermServices
 * sets up the agreement checkbox. Every login action first calls isRejectedAgreement, which stops
 * it while the checkbox is unchecked. The provider helpers are built lazily and share
 * loginCallback, which passes a successful login on to callBack.submitRegistration. Results that
 * come back through onActivityResult go to the enabled helpers, and two request codes are turned
 * into loginCallback calls here.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.base.SingleClickListener
import com.torrora.android.sdk.event.SdkEvent
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.thirdlogin.AppleLoginHelper
import com.torrora.android.sdk.thirdlogin.FacebookLoginHelper
import com.torrora.android.sdk.thirdlogin.GoogleLoginHelper
import com.torrora.android.sdk.thirdlogin.LineLoginHelper
import com.torrora.android.sdk.thirdlogin.LoginCallback
import com.torrora.android.sdk.thirdlogin.NaverLoginHelper
import com.torrora.android.sdk.thirdlogin.QooLoginManager
import com.torrora.android.sdk.thirdlogin.TapTapLoginHelper
import com.torrora.android.sdk.thirdlogin.TwitterLoginHelper
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.torrora.android.sdk.thirdlogin.WebLoginHelper
import com.torrora.android.sdk.report.SdkEventReporter
import com.torrora.android.sdk.ui.AgreementPrefs
import com.torrora.android.sdk.ui.ClauseLinkUtils
import com.torrora.android.sdk.ui.ToastUtils
import com.torrora.android.sdk.account_util.form.LoginInputView
import com.sdk.TikTokLoginHelper

/**
 * Acts as the View.OnClickListener only for the guest, facebook and google views; every other
 * button gets its own lambda in initListener, and each of those lambdas repeats the agreement
 * check.
 */
class LoginFragment : BaseLoginFragment(), View.OnClickListener {
    /**
     * Wraps the email and password fields. initView creates it, onLoginClick reads it, and onStop
     * closes its popup.
     */
    private var inputView: LoginInputView? = null
    private var titleTv: TextView? = null
    private var logoIv: ImageView? = null
    private var forgotTv: TextView? = null
    private var loginBtn: TextView? = null
    private var registerTv: TextView? = null
    private var facebookBtn: ImageButton? = null
    private var googleBtn: ImageButton? = null
    /**
     * The wide Google button. initView can hide it in favour of the compact googleBtn icon when
     * many login types are offered.
     */
    private var googleLoginBtn: LinearLayout? = null
    private var guestBtn: ImageButton? = null
    private var twitterBtn: ImageButton? = null
    private var lineBtn: ImageButton? = null
    private var vkBtn: ImageButton? = null
    private var appleBtn: ImageButton? = null
    private var fbLoginLayout: LinearLayout? = null
    /**
     * A row that holds guestLoginNew and intervalFbBtn, with intervalTv between them. Only
     * adjustLoginButtons shows or collapses it.
     */
    private var guestAndFbLayout: LinearLayout? = null
    private var intervalFbBtn: LinearLayout? = null
    private var guestLoginNew: LinearLayout? = null
    private var intervalTv: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var loginIbLayout: LinearLayout? = null
    // 添加playgame按钮
    private var playgameBtn: ImageButton? = null

    // 添加taptap按钮
    private var taptapBtn: ImageButton? = null
    private var tiktokBtn: ImageButton? = null
    private var naverBtn: ImageButton? = null
    private var qooBtn: ImageButton? = null
    private var txtClause: TextView? = null
    /**
     * Holds the terms-agreement state. While it is unchecked, isRejectedAgreement blocks every
     * login and navigation action.
     */
    private var agreeAgreementCheckbox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    /**
     * Built on first access, so attach runs once per fragment. Because onActivityResult touches
     * these helpers whenever their show flag is on, a result can create a helper that was never
     * clicked. The helpers that call requireActivity must first be touched while the fragment is
     * attached.
     */
    private val facebookHelper: FacebookLoginHelper by lazy {
        FacebookLoginHelper().let {
            it.attach(loginCallback)
            it
        }
    }
    /**
     * This helper is never attached; onTapTapClick passes loginCallback with each login call
     * instead.
     */
    private val tapTapHelper: TapTapLoginHelper by lazy { TapTapLoginHelper() }
    private val googleHelper: GoogleLoginHelper by lazy {
        GoogleLoginHelper().let {
            it.attach(requireActivity(), loginCallback)
            it
        }
    }

    private val playgameDialogHelper: WebLoginHelper by lazy {
        WebLoginHelper(requireActivity()).let {
            it.attach(loginCallback)
            it
        }
    }
    private val twitterHelper: TwitterLoginHelper by lazy {
        TwitterLoginHelper().let {
            it.attach(requireActivity(), loginCallback)
            it
        }
    }

    private val naverHelper: NaverLoginHelper by lazy {
        NaverLoginHelper().let {
            it.attach(requireActivity(), loginCallback)
            it
        }
    }

    private val lineLoginHelper: LineLoginHelper by lazy {
        LineLoginHelper().let {
            it.attach(requireActivity(), loginCallback)
            it
        }
    }
    private val appleHelper: AppleLoginHelper by lazy {
        AppleLoginHelper().let {
            it.attach(loginCallback)
            it
        }
    }
    /**
     * Shared by every provider helper and by the two request codes decoded in onActivityResult.
     * openType is the login type string the caller supplies. onError and onCancel clear the
     * loading indicator, but onSuccess does not.
     */
    private val loginCallback: LoginCallback = object : LoginCallback {
        override fun onError(openType: String, message: String) {
            Log.d("QGLoginFragment", "loginError $message")
            dismissLoading()
            callBack.showToastMessage(message)
        }

        override fun onSuccess(
            uid: String,
            userName: String,
            accessToken: String,
            appToken: String,
            openType: String
        ) {
            Log.d("QGLoginFragment", "loginSuccessful $openType")
            callBack.submitRegistration(uid, userName, accessToken, appToken, openType)
        }

        override fun onCancel(openType: String) {
            Log.d("QGLoginFragment", "loginCancel")
            dismissLoading()
            // After a cancel, the host is told the login page is showing again, so it can restore
            // its state.
            callBack.onLoginPageShown()
        }
    }

    override fun onStop() {
        Log.d("QGLoginFragment", "onStop")
        // The input popup is closed before super.onStop, so it does not stay on screen after the
        // fragment stops.
        if (inputView != null) {
            inputView!!.dismissPopup()
        }
        super.onStop()
    }

    /**
     * Runs on the main thread because it touches loginBtn. It undoes the isClickable = false that
     * onLoginClick sets after a submit, so the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SdkEvent) {
        if ("action.login_failed" == event.action) {
            loginBtn?.isClickable = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported in onCreate, so it fires once per fragment instance and not each time the view
        // is rebuilt.
        SdkEventReporter.onLoginPageShow()
    }


    /**
     * 初始化界面
     *
     * @param inflater           [LayoutInflater]对象
     * @param container          [ViewGroup]对象
     * @param savedInstanceState 一个[Bundle]对象
     * @return `hw_fragment_login`的[View]对象
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("QGLoginFragment", "onCreateView")
        // attachToRoot is false because the fragment framework adds the returned view itself.
        // initView must run before initListener, since the listeners are set on fields that
        // initView fills.
        val rootView = inflater.inflate(R.layout.hw_fragment_login, container, false)
        initView(rootView)
        initListener()
        initTermServices()
        return rootView
    }


    /**
     * 处理点击事件
     *
     * @param v 点击的View
     */
    override fun onClick(v: View) {
        // The agreement check runs before the id switch, so a refused click shows no loading and
        // reports no event.
        if (isRejectedAgreement()) {
            return
        }
        when (v.id) {
            R.id.ll_guest_login_new, R.id.ib_guest -> {
                // Both guest entries, the icon and the row item, go to callBack.cancelRequest.
                callBack.cancelRequest()
            }

            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.ib_facebook -> {
                SdkEventReporter.onFacebookLoginClick()
                facebookHelper.login(activity)
            }

            R.id.ib_google, R.id.ll_google_login -> {
                SdkEventReporter.onGoogleLoginClick()
                // Only Google shows loading on this path. onActivityResult, or an error or cancel
                // through loginCallback, dismisses it.
                showLoading("")
                googleHelper.login(activity)
            }
        }
    }

    /**
     * 初始化界面
     *
     * @param view 包含`hw_fragment_login`的布局文件[View]
     */
    private fun initView(view: View) {
        inputView = LoginInputView(requireActivity(), view)
        logoIv = view.findViewById(R.id.iv_login_logo)
        titleTv = view.findViewById(R.id.tv_title)
        forgotTv = view.findViewById(R.id.tv_forgot)
        registerTv = view.findViewById(R.id.tv_register)
        loginBtn = view.findViewById(R.id.btn_login)
        facebookBtn = view.findViewById(R.id.ib_facebook)
        // 添加naver按钮
        naverBtn = view.findViewById(R.id.ib_naver)
        twitterBtn = view.findViewById(R.id.ib_twitter)
        lineBtn = view.findViewById(R.id.ib_line)
        vkBtn = view.findViewById(R.id.ib_vk)
        appleBtn = view.findViewById(R.id.ib_apple)
        // 添加playgame按钮
        playgameBtn = view.findViewById(R.id.ib_playgame)
        // 添加taptap按钮
        taptapBtn = view.findViewById(R.id.ib_taptap)
        qooBtn = view.findViewById(R.id.ib_qoo)
        tiktokBtn = view.findViewById(R.id.ib_tiktok)
        googleBtn = view.findViewById(R.id.ib_google)
        guestBtn = view.findViewById(R.id.ib_guest)
        googleLoginBtn = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        guestLoginNew = view.findViewById(R.id.ll_guest_login_new)
        intervalFbBtn = view.findViewById(R.id.ll_fb_login_new)
        intervalTv = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        loginIbLayout = view.findViewById(R.id.layout_login_ib)
        txtClause = view.findViewById(R.id.tv_clause_content);
        agreeAgreementCheckbox = view.findViewById(R.id.cb_agree);
        agreementLayout = view.findViewById(R.id.ll_agreement)
        // Looked up as nullable because the layout may not contain ib_exit; with no exit button,
        // nothing is wired.
        val ibExit: View? = view.findViewById(R.id.ib_exit)
        ibExit?.setOnClickListener {
            onExitClick(it)
        }
        val loginBgName = "bg_login_hw"
        // getIdentifier returns 0 when the drawable does not exist, and then the layout's own
        // background is kept.
        val loginBgId = resources.getIdentifier(loginBgName, "drawable", requireActivity().packageName)
        if (loginBgId != 0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(loginBgId)
        }
        // With email login off, the form, the forgot/register row and the login button are hidden.
        // bg_automatic_hw, if present, replaces any bg_login_hw set just above.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginBtn?.visibility = View.GONE
            val resName = "bg_automatic_hw"
            val resId = resources.getIdentifier(resName, "drawable", requireActivity().packageName)
            if (resId != 0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(resId)
            }
        }
        // The logo and the title are mutually exclusive: showLogo picks one of them.
        logoIv?.visibility = if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        titleTv?.visibility = if (SdkConfig.getInstance().showLogo) View.GONE else View.VISIBLE
        googleLoginBtn?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestBtn?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterBtn?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookBtn?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        // 添加naver按钮
        naverBtn?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineBtn?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkBtn?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleBtn?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        // 添加playgame按钮
        playgameBtn?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        // 添加taptap按钮
        taptapBtn?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooBtn?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokBtn?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE
        // The compact layout is considered only when the network is up, email login is shown and
        // account login is not disabled. In every other case, adjustLoginButtons arranges the
        // guest and Facebook entries.
        if (ClauseLinkUtils.isNetworkAvailable(requireContext())
            && InitData.showEmailLogin
            && !SdkConfig.getInstance().accountLoginDisabled
        ) {
            // A null initData is treated as an empty list, which keeps the condition below false.
            val list = SdkManager.getInstance().initData?.loginTypes ?: emptyList()
            // && binds tighter than ||, so this reads (no "13" and size > 1) or size > 2. Traced:
            // ["13","1"] gives false; ["1","2"] gives true; ["13","1","2"] gives true. When it is
            // true, the logo and title are hidden and the Google icon replaces the wide button.
            if ((!list.contains("13") && list.size > 1 || list.size > 2)
            ) {
                logoIv?.visibility = View.GONE
                titleTv?.visibility = View.GONE
                if (InitData.showGoogleLogin) {
                    googleBtn?.visibility = View.VISIBLE
                    googleLoginBtn?.visibility = View.GONE
                }
            }
        } else {
            adjustLoginButtons()
        }

    }

    /**
     * 绑定监听
     *
     *
     * 对`loginBtn`、`facebookBtn`、`googleBtn`、`guestBtn` 绑定点击监听器
     */
    private fun initListener() {
        googleLoginBtn?.setOnClickListener(this)
        googleBtn?.setOnClickListener(this)
        guestBtn?.setOnClickListener(this)
        guestLoginNew?.setOnClickListener(this)
        facebookBtn?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        intervalFbBtn?.setOnClickListener(this)
        forgotTv?.setOnClickListener { v ->
            onForgotClick(
                v
            )
        }
        registerTv?.setOnClickListener { v ->
            onRegisterClick(
                v
            )
        }
        // The email login click goes through SingleClickListener, unlike the other buttons.
        loginBtn?.setOnClickListener(SingleClickListener { v ->
            onLoginClick(
                v
            )
        })
        playgameBtn?.setOnClickListener { v ->
            onPlayGameClick(
                v
            )
        }
        naverBtn?.setOnClickListener { v ->
            onNaverClick(
                v
            )
        }
        twitterBtn?.setOnClickListener { v ->
            onTwitterClick(
                v
            )
        }
        lineBtn?.setOnClickListener { v ->
            onLineClick(
                v
            )
        }
        vkBtn?.setOnClickListener { v ->
            onVkClick(
                v
            )
        }
        appleBtn?.setOnClickListener { v ->
            onAppleClick(
                v
            )
        }

        taptapBtn?.setOnClickListener { v ->
            onTapTapClick(v)
        }
        qooBtn?.setOnClickListener { v ->
            onQooClick(v);
        }
        tiktokBtn?.setOnClickListener { v ->
            onTikTokClick(view = v)
        }
        // 监听屏幕指针的状态（按住，抬起等）
        val onTouchListener = View.OnTouchListener { v, event ->
            onTouchAlpha(
                v,
                event
            )
        }
        googleBtn?.setOnTouchListener(onTouchListener)
        guestBtn?.setOnTouchListener(onTouchListener)
        facebookBtn?.setOnTouchListener(onTouchListener)
        // 添加naver按钮
        naverBtn?.setOnTouchListener(onTouchListener)
        lineBtn?.setOnTouchListener(onTouchListener)
        twitterBtn?.setOnTouchListener(onTouchListener)
        vkBtn?.setOnTouchListener(onTouchListener)
        appleBtn?.setOnTouchListener(onTouchListener)
        playgameBtn?.setOnTouchListener(onTouchListener)

        taptapBtn?.setOnTouchListener(onTouchListener)
        qooBtn?.setOnTouchListener(onTouchListener)
    }

    private fun initTermServices() {
        // TermsManager.init runs before the config is read to decide whether the agreement row is
        // shown.
        TermsManager.init()
        if (SdkManager.getInstance().config.showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE;
            ClauseLinkUtils.setClauseClickText(requireActivity(), txtClause);
            agreeAgreementCheckbox?.let {
                // When the agreement row is shown, the checkbox restores the saved choice. When it
                // is hidden, the box is forced to checked, so isRejectedAgreement never blocks.
                it.isChecked = AgreementPrefs.load(requireContext())
            }
        } else {
            agreementLayout?.visibility = View.GONE;
            agreeAgreementCheckbox?.let {
                it.isChecked = true
            }
        }
        // The listener is set after the initial isChecked assignment, so a forced true is not
        // written to AgreementPrefs. Only real toggles are saved.
        agreeAgreementCheckbox?.setOnCheckedChangeListener { compoundButton, isChecked ->
            run {
                AgreementPrefs.save(requireContext(), isChecked)
            }
        }
    }
    /**
     * Dims the view to 0.6 on press and restores it to 1.0 on release or cancel. Returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private fun onTouchAlpha(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1.0f
            else -> {}
        }
        return false
    }

    // 添加Apple按钮
    private fun onAppleClick(view: View) {
        Log.d("QGLoginFragment", "appleLogin")
        if (isRejectedAgreement()) {
            return
        }
        appleHelper.login(activity)
    }

    /**
     * 点击注册按钮
     *
     * @param view 注册View
     */
    private fun onRegisterClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        callBack.showLoginPage()
    }

    /**
     * 点击登录按钮
     *
     * @param view 登录View
     */
    private fun onLoginClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }

        // A missing inputView gives empty strings, so the check below skips the submit.
        val account = inputView?.getEmail() ?: ""
        val password = inputView?.getPassword() ?: ""
        // If either field is empty, nothing happens and no message is shown.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            callBack.submitLogin(account, password)
            // The button stays unclickable until onMessageEvent receives "action.login_failed".
            loginBtn?.isClickable = false
        }
    }

    /**
     * 点击忘记按钮
     *
     * @param view 忘记View
     */
    private fun onForgotClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        callBack.showResetPage()
    }

    /**
     * naver登录
     *
     * @param view 点击View
     */
    private fun onNaverClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        naverHelper.login(activity)
    }

    /**
     * twitter登录
     *
     * @param view 点击View
     */
    private fun onTwitterClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        twitterHelper.login(activity)
    }

    /**
     * vk登录
     *
     * @param view 点击View
     */
    private fun onVkClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        // Started through a static call with no callback. onActivityResult turns results with
        // request code 20231211 into loginCallback calls with openType "14".
        VKLoginHelper.start(requireActivity())
    }

    /**
     * line登录
     *
     * @param view 点击View
     */
    private fun onLineClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        lineLoginHelper.login(activity)
    }

    /**
     * Playgame登录
     *
     * @param view 点击View
     */
    private fun onPlayGameClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        playgameDialogHelper.login()
    }

    private fun onTapTapClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        // The callback is passed on each call because tapTapHelper is never attached.
        tapTapHelper.login(requireActivity(), loginCallback)
    }

    private fun onQooClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        // The loading shown here is cleared by loginCallback on error or cancel.
        showLoading("")
        QooLoginManager.login(requireActivity(), loginCallback)
    }

    private fun onExitClick(view: View) {
        // The exit button takes the same path as the back key: report, log out, then exit.
        onBackPressed()
    }

    private fun onTikTokClick(view: View) {
        if (isRejectedAgreement()) {
            return
        }
        // No callback is passed. onActivityResult handles request code 20240118 and reports it as
        // openType "27".
        TikTokLoginHelper.login(requireActivity());
    }

    /**
     * 是否登录或者注册成功
     *
     * @param requestCode  请求提交码
     * @param resultCode   返回状态码
     * @param data         返回的Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Helper results are not routed by request code: each helper whose show flag is on
        // receives every result. With Google enabled, dismissLoading runs for any result at all.
        super.onActivityResult(requestCode, resultCode, data)
        if (InitData.showGoogleLogin) {
            googleHelper.onActivityResult(requestCode, resultCode, data)
            dismissLoading()
        }
        if (InitData.showFBLogin) {
            facebookHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) {
            twitterHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showLineLogin) {
            lineLoginHelper.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showVKLogin && requestCode == 20231211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The uid falls back to -1 when the extra is absent. With null data, uid is
                    // null, and uid.toString() then gives "null".
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d("QGLoginFragment", "vk login success uid=$uid")
                    loginCallback.onSuccess(
                        uid.toString(),
                        "",
                        token,
                        "",
                        "14"
                    )
                }

                Activity.RESULT_CANCELED -> {
                    loginCallback.onCancel("14")
                }

                else -> {
                    // Any result code other than OK or CANCELED counts as an error, and the
                    // message comes from the "error" extra or is empty.
                    val error = data?.getStringExtra("error") ?: ""
                    loginCallback.onError("14", error)
                }
            }
        }
        if (InitData.showTiktok && requestCode == 20240118) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // On success, the access token goes in the accessToken slot and the code
                    // verifier in the appToken slot. The uid is the literal string "null".
                    val accessToken = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d("QGLoginFragment", "tiktok login success")
                    loginCallback.onSuccess(
                        "null",
                        "",
                        accessToken,
                        codeVerifier,
                        "27"
                    )
                }

                Activity.RESULT_CANCELED -> {
                    loginCallback.onCancel("27")
                }

                else -> {
                    val error = data?.getStringExtra("error") ?: ""
                    loginCallback.onError("27", error)
                }
            }
        }

        if (InitData.showPlayGameLogin) {
            playgameDialogHelper.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * 根据登录类型调整按钮显示: FB登录 / Guest登录
     */
    private fun adjustLoginButtons() {

        // When the config asks for the large Facebook button, fbLoginLayout replaces the
        // facebookBtn icon. The rest of this method then does nothing.
        if (InitData.showFBLogin && SdkManager.getInstance().config.showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookBtn?.visibility = View.GONE
        }
        if (fbLoginLayout == null || fbLoginLayout!!.visibility != View.VISIBLE) {
            // Unlike initView, this reads initData without a null fallback.
            val loginTypesSize =
                SdkManager.getInstance().initData.loginTypes.size
            val isShowFbLogin = InitData.showFBLogin
            val isShowGuestLogin = InitData.showGuestLogin
            val isEmailLoginType =
                SdkManager.getInstance().initData.loginTypes.contains("13")
            // Shows the guest/FB row when there are at most 3 types and guest or FB is on, or
            // exactly 4 types that include "13" with both on. Traced: 4 types with "13" and both
            // flags gives true; 4 types without "13" gives false.
            if (loginTypesSize <= 3 && (isShowFbLogin || isShowGuestLogin) || loginTypesSize == 4 && isEmailLoginType && isShowGuestLogin && isShowFbLogin) {
                guestAndFbLayout?.visibility = View.VISIBLE
                // An enabled login moves from its icon into the row, while a disabled login loses
                // its row entry. The same rule applies to guest and FB.
                if (InitData.showGuestLogin) {
                    guestBtn?.visibility = View.GONE
                } else {
                    guestLoginNew?.visibility = View.GONE
                }
                if (InitData.showFBLogin) {
                    facebookBtn?.visibility = View.GONE
                } else {
                    intervalFbBtn?.visibility = View.GONE
                }
                // The separator appears only when both row entries are visible.
                if (guestLoginNew != null && guestLoginNew!!.visibility == View.VISIBLE && intervalFbBtn != null && intervalFbBtn!!.visibility == View.VISIBLE) {
                    intervalTv?.visibility = View.VISIBLE
                } else {
                    intervalTv?.visibility = View.GONE
                }
                // If only the FB entry remains, the row collapses and the large fbLoginLayout
                // shows in its place.
                if (guestLoginNew != null && guestLoginNew!!.visibility == View.GONE) {
                    if (intervalFbBtn != null && intervalFbBtn!!.visibility == View.VISIBLE) {
                        guestAndFbLayout?.visibility = View.GONE
                        fbLoginLayout?.visibility = View.VISIBLE
                    }
                }
            } else {
                guestAndFbLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * 点击返回按钮
     */
    override fun onBackPressed(): Boolean {
        // Returning true marks the back press as handled after logging out and leaving the login
        // flow.
        SdkEventReporter.reportClose()
        SdkManager.getInstance().logoutAccount()
        callBack?.exitToLogin()
        return true
    }
    /**
     * A null checkbox counts as agreed. An unchecked one shows a toast and returns true, so
     * callers stop.
     */
    private fun isRejectedAgreement() : Boolean {
        if (agreeAgreementCheckbox != null && !agreeAgreementCheckbox!!.isChecked) {
            // 显示提示条
            ToastUtils.showToast(
                activity,
                getString(R.string.sdk_agreement_content3)
            )
            return true
        }
        return false;
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle; the fragment reads all its state from InitData,
         * SdkConfig and SdkManager.
         */
        fun newInstance() = LoginFragment()
    }
}
