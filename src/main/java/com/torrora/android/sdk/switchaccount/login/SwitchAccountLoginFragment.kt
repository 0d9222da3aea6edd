/*
 * Shows the switch-account login screen: an email and password form plus a row of third-party
 * sign-in buttons, each shown or hidden from InitData flags and SdkConfig. onCreateView runs
 * initViews, bindClickListeners and setupAgreement in that order, because the later two read view
 * fields that are null until initViews fills them. Every form and provider action first passes
 * isAgreementBlocked. Provider results reach loginCallback either straight from a helper or, for
 * VK and TikTok, through onActivityResult. Success goes to callBack.submitRegistration, and error
 * or cancel goes to a toast or back to the page. The email button disables itself on submit and is
 * re-enabled by the "action.login_failed" event.
 */
package com.torrora.android.sdk.switchaccount.login

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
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
import com.torrora.android.sdk.account_util.form.LoginInputView
import com.torrora.android.sdk.report.SdkEventReporter
import com.torrora.android.sdk.base.SingleClickListener
import com.torrora.android.sdk.event.SdkEvent
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.BaseLoginFragment
import com.torrora.android.sdk.login.LoginSession
import com.torrora.android.sdk.manager.SdkConfig
import com.torrora.android.sdk.thirdlogin.FacebookLoginHelper
import com.torrora.android.sdk.thirdlogin.GoogleLoginHelper
import com.torrora.android.sdk.thirdlogin.AppleLoginHelper
import com.torrora.android.sdk.thirdlogin.LineLoginHelper
import com.torrora.android.sdk.thirdlogin.NaverLoginHelper
import com.torrora.android.sdk.thirdlogin.WebLoginHelper
import com.torrora.android.sdk.thirdlogin.QooLoginManager
import com.torrora.android.sdk.thirdlogin.TapTapLoginHelper
import com.torrora.android.sdk.thirdlogin.LoginCallback
import com.torrora.android.sdk.thirdlogin.TwitterLoginHelper
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.torrora.android.sdk.ui.AgreementPrefs
import com.torrora.android.sdk.ui.ClauseLinkUtils
import com.torrora.android.sdk.ui.LoginViewUtils
import com.torrora.android.sdk.ui.ToastUtils
import com.sdk.TikTokLoginHelper

class SwitchAccountLoginFragment : BaseLoginFragment(), View.OnClickListener {

    private var viewHelper: LoginInputView? = null
    private var loginButton: TextView? = null
    private var forgotPasswordView: TextView? = null
    private var facebookButton: ImageButton? = null
    private var naverButton: ImageButton? = null
    private var twitterButton: ImageButton? = null
    private var lineButton: ImageButton? = null
    private var vkButton: ImageButton? = null
    private var appleButton: ImageButton? = null
    private var taptapButton: ImageButton? = null
    private var qooButton: ImageButton? = null

    private var googleButton: ImageButton? = null
    private var guestButton: ImageButton? = null
    private var fbLoginLayout: LinearLayout? = null
    private var guestLoginLayout: LinearLayout? = null
    private var googleLoginLayout: LinearLayout? = null
    private var loginIconLayout: LinearLayout? = null

    private var fbLoginNewLayout: LinearLayout? = null
    private var guestAndFbLayout: LinearLayout? = null
    private var intervalText: TextView? = null
    private var titleView: TextView? = null
    private var loginLogo: ImageView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var tiktokButton: ImageButton? = null
    private var playGameButton: ImageButton? = null

    private var clauseContentView: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    /**
     * Helpers are built lazily, so attach runs on first use, inside a click or onActivityResult.
     * Those that call requireActivity must first be touched while the fragment is attached.
     * Referencing loginCallback here is fine even though it is declared below, because the lazy
     * body only runs after construction.
     */
    private val facebookHelper by lazy { FacebookLoginHelper().apply { attach(loginCallback) } }
    private val googleHelper by lazy { GoogleLoginHelper().apply { attach(requireActivity(), loginCallback) } }
    private val appleHelper by lazy { AppleLoginHelper().apply { attach(loginCallback) } }
    /**
     * Unlike the others, this helper is not attached here; the callback is passed on each login
     * call instead.
     */
    private val tapTapHelper by lazy { TapTapLoginHelper() }
    private val playGameHelper by lazy { WebLoginHelper(requireActivity()).apply { attach(loginCallback) } }
    private val naverHelper by lazy { NaverLoginHelper().apply { attach(requireActivity(), loginCallback) } }
    private val twitterHelper by lazy { TwitterLoginHelper().apply { attach(requireActivity(), loginCallback) } }
    private val lineHelper by lazy { LineLoginHelper().apply { attach(requireActivity(), loginCallback) } }

    companion object {
        /**
         * Request codes that onActivityResult compares against to pick out VK and TikTok results.
         */
        const val RC_VK_LOGIN = 20231211
        const val RC_TIKTOK_LOGIN = 20240118
    }

    /**
     * Shared sink for every provider. Error and cancel hide the loading indicator, but success
     * leaves it to whatever submitRegistration does next.
     */
    private val loginCallback: LoginCallback = object : LoginCallback {
        override fun onSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
            Log.d("QGLoginFragment", "loginSuccessful $openType")
            // openType is forwarded unchanged, so the caller can tell which provider produced the
            // credentials.
            callBack.submitRegistration(uid, userName, accessToken, appToken, openType)
        }

        override fun onError(openType: String, message: String) {
            Log.d("QGLoginFragment", "loginError $message")
            dismissLoading()
            callBack.showToastMessage(message)
        }

        override fun onCancel(openType: String) {
            Log.d("QGLoginFragment", "loginCancel")
            dismissLoading()
            // Cancel shows no message and just tells the host the login page is on screen again.
            callBack.onLoginPageShown()
        }
    }

    private fun setupAgreement() {
        // Runs on every view creation, before the agreement state is applied.
        LoginSession.reset()
        val showAgreement = SdkManager.getInstance().getConfig().showLoginServicesAndPrivacyPolicy()
        val checkBox = agreeCheckBox

        if (showAgreement) {
            agreementLayout?.visibility = View.VISIBLE
            ClauseLinkUtils.setClauseClickText(requireActivity(), clauseContentView)

            // The box is set before the change listener below is attached, so restoring the saved
            // value does not write it back.
            checkBox?.isChecked = AgreementPrefs.load(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // With the agreement hidden, the box is forced on so isAgreementBlocked never blocks;
            // the value is not saved, because no listener exists yet.
            checkBox?.isChecked = true
        }

        // From here on, each user toggle is saved, and the next setupAgreement restores it when
        // the agreement is shown.
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementPrefs.save(requireContext(), isChecked)
        }
    }

    private fun bindClickListeners() {

        // These views route to onClick, which sorts them by id. The remaining providers get their
        // own lambdas below.
        googleLoginLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLoginLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)

        forgotPasswordView?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            callBack.showResetPage()
        }

        loginButton?.setOnClickListener(SingleClickListener {
            if (isAgreementBlocked()) return@SingleClickListener
            val email = viewHelper?.getEmail()
            val password = viewHelper?.getPassword()
            // Blank email or password returns silently with no message. TextUtils.isEmpty is true
            // for null, so the !! on the next line cannot throw.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                return@SingleClickListener
            }
            callBack.submitLogin(email!!, password!!)
            // Stays unclickable until onMessageEvent receives "action.login_failed"; a successful
            // login leaves it disabled.
            loginButton?.setClickable(false)
        })


        playGameButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            playGameHelper.login()
        }
        naverButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            naverHelper.login(activity)
        }

        twitterButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            twitterHelper.login(activity)
        }

        lineButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            lineHelper.login(activity)
        }

        vkButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            // VK returns through onActivityResult with RC_VK_LOGIN rather than through
            // loginCallback directly.
            VKLoginHelper.start(requireActivity())
        }
        appleButton?.setOnClickListener {
            Log.d("QGLoginFragment", "appleLogin")
            if (isAgreementBlocked()) return@setOnClickListener
            appleHelper.login(activity)
        }
        taptapButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            tapTapHelper.login(requireActivity(), loginCallback)
        }

        qooButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            // Qoo is the only lambda-bound provider here that shows loading first; loginCallback's
            // onError or onCancel hides it.
            showLoading("")
            QooLoginManager.login(requireActivity(), loginCallback)
        }

        tiktokButton?.setOnClickListener {
            if (isAgreementBlocked()) return@setOnClickListener
            // TikTok results also come back through onActivityResult, matched on RC_TIKTOK_LOGIN.
            TikTokLoginHelper.login(requireActivity())
        }

        // Dims a pressed button to 0.6 alpha and restores full alpha on release or cancel.
        // Returning false leaves the event unconsumed, so the click listeners still fire.
        val buttonTouchListener = View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
        listOf(
            googleButton, guestButton, facebookButton, naverButton,
            lineButton, twitterButton, vkButton, appleButton,
            playGameButton, taptapButton, qooButton
        ).forEach { it?.setOnTouchListener(buttonTouchListener) }
    }

    private fun initViews(view: View) {
        // Fields are assigned here and are all null before this runs; bindClickListeners and
        // setupAgreement rely on that order.
        viewHelper = LoginInputView(requireActivity(), view)
        loginLogo = view.findViewById(R.id.iv_login_logo)
        titleView = view.findViewById(R.id.tv_title)
        forgotPasswordView = view.findViewById(R.id.tv_forgot)
        loginButton = view.findViewById(R.id.btn_login)
        facebookButton = view.findViewById(R.id.ib_facebook)
        naverButton = view.findViewById(R.id.ib_naver)
        twitterButton = view.findViewById(R.id.ib_twitter)
        lineButton = view.findViewById(R.id.ib_line)
        vkButton = view.findViewById(R.id.ib_vk)
        appleButton = view.findViewById(R.id.ib_apple)
        playGameButton = view.findViewById(R.id.ib_playgame)
        taptapButton = view.findViewById(R.id.ib_taptap)
        qooButton = view.findViewById(R.id.ib_qoo)
        tiktokButton = view.findViewById(R.id.ib_tiktok)
        googleButton = view.findViewById(R.id.ib_google)
        guestButton = view.findViewById(R.id.ib_guest)
        googleLoginLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLoginLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalText = view.findViewById(R.id.interval_tv)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        loginIconLayout = view.findViewById(R.id.layout_login_ib)
        clauseContentView = view.findViewById<TextView?>(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById<CheckBox?>(R.id.cb_agree)
        agreementLayout = view.findViewById<LinearLayout?>(R.id.ll_agreement)

        // The exit button goes through onBackPressed and is the one action here that skips the
        // agreement check.
        view.findViewById<View>(R.id.ib_exit)?.also { iv ->
            iv.setOnClickListener {
                onBackPressed()
            }
        }

        // getIdentifier returns 0 when the app has no drawable with this name, so the layout's own
        // background stays in that case.
        val loginBackgroundId = resources.getIdentifier(
            "bg_login_hw", "drawable", requireActivity().packageName
        )
        if (loginBackgroundId != 0x0) {
            view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(loginBackgroundId)
        }

        // Without email login, the form, the forgot/register row and the login button are hidden.
        // bg_automatic_hw, if present, replaces any bg_login_hw set just above.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE

            val backgroundId = resources.getIdentifier(
                "bg_automatic_hw", "drawable", requireActivity().packageName
            )
            if (backgroundId != 0x0) {
                view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(backgroundId)
            }
        }
        // Logo and title are mutually exclusive: exactly one of them is shown, chosen by showLogo.
        loginLogo?.visibility = if (SdkConfig.getInstance().showLogo) View.VISIBLE else View.GONE
        titleView?.visibility = if (SdkConfig.getInstance().showLogo) View.GONE else View.VISIBLE
        googleLoginLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        taptapButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE

        // Compact landscape mode applies only when email login is shown and compact layout is not
        // disabled; every other case falls through to updateLoginTypeVisibility.
        if (LoginViewUtils.isLandscape(requireContext()) && InitData.showEmailLogin && !SdkConfig.getInstance().disableCompactLayout) {
            val loginTypes = SdkManager.getInstance().initData?.loginTypes ?: emptyList()
            // Compact mode triggers with two or more types when "13" is absent, or with three or
            // more otherwise. For example, ["13","a"] stays normal, ["a","b"] goes compact, and
            // ["13","a","b"] goes compact.
            if ((!loginTypes.contains("13") && loginTypes.size > 1) || loginTypes.size > 2) {
                loginLogo?.visibility = View.GONE
                titleView?.visibility = View.GONE
                // In compact mode the wide Google row gives way to the small Google icon.
                if (InitData.showGoogleLogin) {
                    googleButton?.visibility = View.VISIBLE
                    googleLoginLayout?.visibility = View.GONE
                }
            }
        } else {
            updateLoginTypeVisibility()
        }
    }

    /**
     * Reached both from the system back path and from the exit button. It reports the close, hands
     * control back to the login flow and returns true.
     */
    override fun onBackPressed(): Boolean {
        SdkEventReporter.reportClose()
        callBack?.exitToLogin()
        return true
    }

    private fun isAgreementBlocked(): Boolean {
        // A missing checkbox counts as agreed, so the layout may omit it without blocking
        // anything.
        val agreed = agreeCheckBox?.isChecked ?: true
        if (!agreed) {
            ToastUtils.showToast(
                activity,
                getString(R.string.sdk_agreement_content3)
            )
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each enabled helper receives every result. This dismissLoading hides the indicator shown
        // by the Google click, and it runs for any request code whenever Google login is enabled.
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
            lineHelper.onActivityResult(requestCode, resultCode, data)
        }
        // Request codes decide between the VK and TikTok branches, so at most one of them runs per
        // result.
        if (InitData.showVKLogin && requestCode == RC_VK_LOGIN) {
            when (resultCode) {
                RESULT_OK -> {
                    // The uid comes as a Long with -1 as the missing default. For example, 123 is
                    // sent on as "123". The "14" passed alongside is the openType for this path.
                    val uid = data?.getLongExtra("uid", -1)
                    val token = data?.getStringExtra("token")
                    Log.d("QGLoginFragment", "vk login success uid=$uid")
                    loginCallback.onSuccess(uid.toString(), "", token, "", "14")
                }

                RESULT_CANCELED -> {
                    loginCallback.onCancel("14")
                }

                else -> {
                    // A missing error extra becomes an empty message, so onError still shows a
                    // toast and hides loading.
                    val error = data?.getStringExtra("error") ?: ""
                    loginCallback.onError("14", error)
                }
            }
        } else if (InitData.showTiktok && requestCode == RC_TIKTOK_LOGIN) {
            when (resultCode) {
                RESULT_OK -> {
                    // For TikTok, the uid slot gets the literal "null" and the code verifier
                    // travels in the appToken position, with "27" as openType.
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

                RESULT_CANCELED -> {
                    loginCallback.onCancel("27")
                }

                else -> {
                    val error = data?.getStringExtra("error") ?: ""
                    loginCallback.onError("27", error)
                }
            }

        }

        // Play Game results go to its helper regardless of request code.
        if (InitData.showPlayGameLogin) {
            playGameHelper.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onClick(v: View) {
        // One agreement check covers all three id groups below.
        if (isAgreementBlocked()) return

        when (v.id) {
            // Any of the three Facebook views starts the same login, so both the icon and the
            // large-button variants work.
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.ib_facebook -> {
                SdkEventReporter.onFacebookLoginClick()
                facebookHelper.login(activity)
            }

            R.id.ll_google_login, R.id.ib_google -> {
                // Google Login
                SdkEventReporter.onGoogleLoginClick()
                // This loading indicator is dismissed in onActivityResult after the Google flow
                // returns.
                showLoading("")
                googleHelper.login(activity)
            }

            R.id.ll_guest_login_new, R.id.ib_guest -> {
                // guest login
                callBack.cancelRequest()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reported once per fragment creation, not again when only the view is rebuilt.
        SdkEventReporter.onLoginPageShow()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("QGLoginFragment", "onCreateView")

        val view = inflater.inflate(
            R.layout.hw_fragment_login_for_switch,
            container,
            false
        )

        initViews(view)
        bindClickListeners()
        setupAgreement()

        return view
    }

    /**
     * Delivered on the main thread, so the button can be touched directly. Only
     * "action.login_failed" is acted on; it undoes the setClickable(false) from the login button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SdkEvent) {
        when (event.action) {

            "action.login_failed" -> {
                loginButton?.setClickable(true)
            }
        }
    }

    override fun onStop() {
        Log.d("QGLoginFragment", "onStop")
        // Closes any popup from the input view before the fragment stops.
        viewHelper?.dismissPopup()
        super.onStop()
    }

    private fun updateLoginTypeVisibility() {
        /**
         * If FB is set to force one button, this button will be displayed regardless of whether the guest-facebook button is valid.
         */

        val forceShowFbBtn = InitData.showFBLogin &&
                SdkManager.getInstance().getConfig().showFacebookLargeBtn()
        // Forcing swaps the small Facebook icon for the large Facebook row.
        if (forceShowFbBtn) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }
        // When the large Facebook row is visible, whether forced above or already visible in the
        // layout, the combined guest/Facebook row logic is skipped.
        if (fbLoginLayout?.visibility == View.VISIBLE) return

        val loginTypesSize = SdkManager.getInstance().initData.loginTypes.size
        val hasFB = InitData.showFBLogin
        val hasGuest = InitData.showGuestLogin
        val hasLoginType13 = SdkManager.getInstance().initData.loginTypes.contains("13")


        // && binds tighter than ||. So the combined row is shown with up to three types and either
        // Facebook or guest, or with exactly four types when "13", guest and Facebook are all
        // present. For example, size 3 with only guest shows it, and size 4 without "13" hides it.
        if (loginTypesSize <= 3 && (hasFB || hasGuest) || loginTypesSize == 4 && hasLoginType13 && hasGuest && hasFB) {
            guestAndFbLayout?.visibility = View.VISIBLE
            // Each present provider moves from its small icon to its large row in the combined
            // layout; an absent one has its large row hidden.
            if (InitData.showGuestLogin) {
                guestButton?.visibility = View.GONE
            } else {
                guestLoginLayout?.visibility = View.GONE
            }
            if (InitData.showFBLogin) {
                facebookButton?.visibility = View.GONE
            } else {
                fbLoginNewLayout?.visibility = View.GONE
            }

            // The separator shows only when both large rows are visible between it.
            if (guestLoginLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                intervalText?.visibility = View.VISIBLE
            } else {
                intervalText?.visibility = View.GONE
            }
            // With Facebook alone, the combined row collapses into the standalone large Facebook
            // row.
            if (guestLoginLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
                guestAndFbLayout?.visibility = View.GONE
                fbLoginLayout?.visibility = View.VISIBLE
            }
        } else {
            guestAndFbLayout?.visibility = View.GONE
        }
    }
}
