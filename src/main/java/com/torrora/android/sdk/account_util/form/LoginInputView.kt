/*
 * Wires an existing email field and password field, found by id in a parent view, to typing
 * feedback, validation and a saved-account drop-down. Each edit resets that field's hint, toggles
 * its clear and eye icons, and for the password reports a length-based validity to Listener. Saved
 * accounts from AccountStore that pass InputValidator.isEmailValid fill the accounts list, prefill
 * the email field and, when there are two or more, feed a PopupWindow whose rows can pick or
 * delete an account. getEmail and getPassword run the validation that paints the error or normal
 * state, and they return the text only when it is valid.
 */
package com.torrora.android.sdk.account_util.form

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.AccountStore
import com.torrora.android.sdk.ui.InputValidator
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * Takes the activity for resources and the keyboard service, and parentView, which must contain
 * every id looked up in init.
 */
class LoginInputView(activity: Activity, parentView: View) {
    
    // Activity reference
    private var activityRef: WeakReference<Activity>? = null
    
    // Email input
    private var emailLayout: LinearLayout? = null
    private var emailEdit: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var emailTips: TextView? = null
    
    // Password input
    private var passwordLayout: LinearLayout? = null
    private var passwordEdit: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null
    
    // Account list popup
    private var emailMore: FrameLayout? = null
    private var emailMoreArrow: ImageView? = null
    /**
     * Built anew on each showAccountPopup; the focus, click, arrow and row handlers all dismiss
     * whatever instance it holds at that moment.
     */
    private var accountPopup: PopupWindow? = null
    /**
     * Filled once by initAccountList and passed by reference to buildAccountList, so row deletions
     * shrink this same list and later popup sizes follow its new size.
     */
    private val accounts = mutableListOf<String>()
    
    init {
        // Validation and popup code read the activity through this weak reference and fall back or
        // return when it is gone, while the text watchers below use the constructor's activity
        // directly.
        activityRef = WeakReference(activity)
        emailLayout = parentView.findViewById(R.id.ll_email)
        emailEdit = parentView.findViewById(R.id.et_email)
        emailClear = parentView.findViewById(R.id.iv_email_clear)
        emailAlert = parentView.findViewById(R.id.iv_email_alert)
        emailTips = parentView.findViewById(R.id.tv_tips_email)
        passwordLayout = parentView.findViewById(R.id.ll_password)
        passwordEdit = parentView.findViewById(R.id.et_password)
        passwordTips = parentView.findViewById(R.id.tv_tips_password)
        passwordAlert = parentView.findViewById(R.id.iv_password_alert)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)
        emailMore = parentView.findViewById(R.id.fl_email_more)
        emailMoreArrow = parentView.findViewById(R.id.iv_email_more)
        // Both fields share this listener: whichever one gains focus closes an open account popup,
        // so the list does not stay over the form while the user edits.
        val focusListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus && accountPopup!=null && accountPopup!!.isShowing){
                    accountPopup?.dismiss()
                }
            }
        emailEdit?.onFocusChangeListener=focusListener
        passwordEdit?.onFocusChangeListener=focusListener
        // Email
        emailEdit?.filters = arrayOf<InputFilter>(AccountCharFilter.create(), InputFilter.LengthFilter(50))
        emailEdit?.setOnClickListener(View.OnClickListener { // 将PopupWindow关闭
            if (accountPopup != null && accountPopup!!.isShowing) {
                accountPopup!!.dismiss()
            }
        })

        // Setting an empty text fires afterTextChanged, which then hides the clear icon and the
        // tips.
        emailClear?.setOnClickListener(View.OnClickListener { view -> emailEdit?.setText("") })
        emailEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit drops any error state left by validateEmail: the alert icon hides and the
            // tips return to hint colour and hint text. For example, typing "a" shows the clear
            // icon and the hint, and deleting back to "" hides both.
            override fun afterTextChanged(editable: Editable?) {
                emailAlert?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources
                    .getString(R.string.hw_inputBox_email_hint)
                if ("" != editable?.toString()) {
                    emailClear?.visibility = View.VISIBLE
                } else {
                    emailClear?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })

        // Password
        passwordEdit?.filters = arrayOf<InputFilter>(AccountCharFilter.create(), InputFilter.LengthFilter(20))
        passwordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            // Same reset as the email watcher, with the eye icon following the clear icon.
            override fun afterTextChanged(editable: Editable?) {
                passwordAlert?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.text = activity.resources
                    .getString(R.string.hw_inputBox_password_hint)
                if ("" != editable?.toString()) {
                    passwordClear?.visibility = View.VISIBLE
                    passwordEye?.visibility = View.VISIBLE
                } else {
                    passwordClear?.visibility = View.GONE
                    passwordEye?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }
                // Here validity is judged by length alone, not by InputValidator: 5 characters
                // report false and 6 report true. Nothing is reported while listener is null.
                if (listener != null) {
                    listener!!.onValidityChanged((editable?.length ?: 0) >= 6)
                }
            }
        })

        passwordClear?.setOnClickListener(View.OnClickListener { view -> passwordEdit?.setText("") })
        // Any transformation other than the shared HideReturnsTransformationMethod instance counts
        // as hidden, so the first tap reveals the password whatever the layout set.
        passwordEye?.setOnClickListener(View.OnClickListener { view ->
            if (passwordEdit?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        })

        // Account list支持下拉选择历史账号并且能够删除账号
        emailMore?.setOnClickListener(View.OnClickListener { v ->
            if (accountPopup != null && accountPopup!!.isShowing) {
                accountPopup!!.dismiss()
            } else {
                showAccountPopup()
            }
        })
        // Runs after the watchers are attached, so a prefilled account goes through
        // afterTextChanged like typed text.
        initAccountList()
    }

    /**
     * Set by a caller that wants the password's validity while the user types; while it is null
     * the validity callback is skipped.
     */
    var listener: Listener? = null

    /**
     * Reads the saved account once and keeps only the entries that pass the email check, in stored
     * order.
     */
    private fun initAccountList() {
        val account = AccountStore.getInstance().savedAccount
        if (account != null && account.accounts != null && account.accounts!!.isNotEmpty()) {
            val iterator = account.accounts!!.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (InputValidator.isEmailValid(next)) {
                    accounts.add(next)
                }
            }
            if (accounts.size > 1) {
                emailMore?.visibility = View.VISIBLE
                emailMore?.isClickable = true
                emailMore?.isFocusable = true
                emailClear?.visibility = View.GONE
                emailEdit?.setText(accounts[0])
            } else if (accounts.size == 1) {
                emailEdit?.setText(accounts[0])
                emailMore?.visibility = View.GONE
            } else {
                emailMore?.visibility = View.GONE
            }
        } else {
            emailMore?.visibility = View.GONE
        }
    }

    /**
     * On failure this shows the alert icon, tips in the alert colour and the error background; on
     * success it restores the hint text, colour and normal background. It returns the
     * InputValidator result unchanged.
     */
    private fun validatePassword(): Boolean {
        val password = passwordEdit?.text.toString()
        val valid = InputValidator.isPasswordValid(password)
        if (!valid) {
            passwordAlert?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            val activity = activityRef?.get()
            // When the activity has been collected, a fixed colour constant is used instead of the
            // resource.
            val color = if (activity != null) {
                activity.resources.getColor(R.color.hw_alert_content_textColor)
            } else {
                0xFFFFFF00.toInt()
            }
            passwordTips?.setTextColor(color)
            // Empty text gets the empty-password message; any other failing text gets the
            // invalid-password message.
            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.hw_error_password_empty)
            } else {
                passwordTips?.setText(R.string.hw_error_password_invalid)
            }
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            passwordAlert?.visibility = View.GONE
            val activity = activityRef?.get()
            val color = if (activity != null) {
                activity.resources.getColor(R.color.hw_inputBox_hint_textColor)
            } else {
                -0x1
            }
            passwordTips?.setTextColor(color)
            passwordTips?.setText(R.string.hw_inputBox_password_hint)
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return valid
    }

    /**
     * Mirrors validatePassword for the email field, using InputValidator.isEmailValid and the
     * email strings.
     */
    private fun validateEmail(): Boolean {
        val email = emailEdit?.text.toString()
        val valid = InputValidator.isEmailValid(email)
        if (!valid) {
            emailAlert?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            val activity = activityRef?.get()
            val color = if (activity != null) {
                activity.resources.getColor(R.color.hw_alert_content_textColor)
            } else {
                0xFFFFFF00.toInt()
            }
            emailTips?.setTextColor(color)
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.hw_error_email_empty)
            } else {
                emailTips?.setText(R.string.hw_error_email_invalid)
            }
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailAlert?.visibility = View.GONE
            val activity = activityRef?.get()
            val color = if (activity != null) {
                activity.resources.getColor(R.color.hw_inputBox_hint_textColor)
            } else {
                0xFFFFFFFF.toInt()
            }
            emailTips?.setTextColor(color)
            // With the activity gone this assigns null, which a TextView shows as empty text.
            emailTips?.text = activity?.resources
                ?.getString(R.string.hw_inputBox_email_hint)
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return valid
    }

    /**
     * Swapping the transformation is followed by moving the cursor to the end, so an 8-character
     * password leaves it at index 8; the eye icon switches to the open image.
     */
    fun showPassword() {
        passwordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordEdit?.setSelection(passwordEdit?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Reverse of showPassword: masks the text, keeps the cursor at the end and shows the closed
     * eye.
     */
    fun hidePassword() {
        passwordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordEdit?.setSelection(passwordEdit?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * Validation runs on every call, so fetching the password also paints the error or normal
     * state. Callers get "" for both empty and invalid input.
     */
    fun getPassword(): String {
        return if (validatePassword()) passwordEdit?.text.toString() else ""
    }

    /**
     * Same contract as getPassword: the email text when it passes validation, otherwise "".
     */
    fun getEmail(): String {
        return if (validateEmail()) emailEdit?.text.toString() else ""
    }

    /**
     * Returns without showing anything when the activity is gone or the email field is missing.
     * The height is one field height per account, capped at five. With 48 px rows, 3 accounts give
     * 144 px, and 7 accounts give 240 px with the rest reached by scrolling.
     */
    private fun showAccountPopup() {
        val activity = activityRef?.get() ?: return
        val anchor = emailEdit ?: return
        // The keyboard is hidden first so the drop-down is not covered by it.
        hideKeyboard(activity)
        val emailLayoutWidth = emailLayout?.width ?: anchor.width
        val emailLayoutHeight = anchor.height
        val maxVisible = min(5, accounts.size)
        accountPopup = PopupWindow(
            buildAccountList(activity, accounts, anchor),
            emailLayoutWidth,
            emailLayoutHeight * maxVisible
        )
        // The popup asks for no input method, so opening it does not bring the keyboard back.
        accountPopup?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        accountPopup?.showAsDropDown(anchor)
    }

    private fun hideKeyboard(activity: Activity) {
        // The token of the decor view closes the keyboard whichever view in the window holds it.
        val imm = activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    /**
     * Builds one row per account in a vertical list wrapped in a ScrollView. Each row is as tall
     * as the email field, which keeps the content in step with the popup height chosen in
     * showAccountPopup.
     */
    private fun buildAccountList(activity: Activity, accountList: MutableList<String>, emailEdit: EditText): View {
        val accountListLayout = LinearLayout(activity)
        accountListLayout.setBackgroundColor(0)
        // One params object is shared by all rows: full form width, field height.
        val accountTextLayoutParams = LinearLayout.LayoutParams(emailLayout?.width ?: emailEdit.width, emailEdit.height)
        for (s in accountList) {
            // Inflated without a parent; the row's size comes from the params given to addView.
            val accountItem = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val accountText: TextView = accountItem.findViewById(R.id.qg_txt_login_item)
            accountText.text = s
            // Picking a row closes the popup, clears any email error styling and puts the account
            // in the field; that setText also runs the email watcher.
            accountText.setOnClickListener(View.OnClickListener {
                if (accountPopup != null) {
                    accountPopup!!.dismiss()
                }
                if (emailAlert != null && emailTips != null) {
                    emailAlert!!.visibility = View.GONE
                    emailTips!!.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    emailTips!!.text = activity.resources
                        .getString(R.string.hw_inputBox_email_hint)
                }
                emailEdit.setText(accountText.text.toString())
            })
            val delete = accountItem.findViewById<ImageView>(R.id.qg_img_login_info_delete)
            // Deletion clears the field if it holds this account, then removes the row from the
            // layout, the account from AccountStore and the entry from the shared list.
            delete.setOnClickListener(View.OnClickListener {
                val targetItem = accountText.text.toString()
                val accountStore = AccountStore.getInstance()
                if (emailEdit.text.toString() == targetItem) {
                    emailEdit.setText("")
                }
                accountItem.visibility = View.GONE
                accountListLayout.removeView(accountItem)
                accountStore.removeAccount(targetItem)
                accountList.remove(targetItem)
                // When the last account is deleted, the popup closes and the drop-down button and
                // its arrow are hidden, so it cannot be reopened empty.
                if (accountListLayout.childCount == 0) {
                    if (this.emailMoreArrow != null) {
                        emailMoreArrow!!.visibility = View.GONE
                    }
                    emailMore?.visibility = View.GONE
                    if (accountPopup != null) {
                        accountPopup!!.dismiss()
                    }
                    accountList.clear()
                } else {
                    accountListLayout.invalidate()
                    if (accountPopup != null) {
                        val newWidth = emailLayout?.width ?: emailEdit.width
                        // The popup is resized to the remaining count, still capped at five rows:
                        // going from 6 to 5 accounts keeps 5 rows, and going from 3 to 2 shrinks
                        // it to 2.
                        accountPopup!!.update(newWidth, emailEdit.height * min(5, accountList.size))
                    }
                }
            })
            accountListLayout.addView(accountItem, accountTextLayoutParams)
        }
        val listLayoutParam = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        accountListLayout.orientation = LinearLayout.VERTICAL
        accountListLayout.layoutParams = listLayoutParam
        accountListLayout.setPadding(1, 1, 1, 1)
        accountListLayout.setBackgroundResource(R.drawable.qg_account_pop_bg)
        // Dividers are drawn only between rows, not above the first or below the last.
        accountListLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        accountListLayout.setDividerDrawable(activity.resources.getDrawable(R.drawable.qg_input_divider_s))
        accountListLayout.invalidate()
        // The ScrollView lets rows beyond the five-row height be scrolled inside the fixed popup
        // size.
        val sl = ScrollView(activity)
        sl.addView(accountListLayout)
        return sl
    }

    /**
     * 隐藏弹窗
     */

    fun dismissPopup() {
        // Does nothing if the popup was never shown.
        accountPopup?.dismiss()
    }

    /**
     * Receives the length-based password validity after every password edit.
     */
    interface Listener {
        fun onValidityChanged(isValid: Boolean)
    }
}
