package com.torrora.android.sdk.ui

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.login.TermsManager

/** Remembers whether the user ticked the agreement box. */
object AgreementPrefs {
    private fun prefs(c: Context) = c.getSharedPreferences("qg_agreement", Context.MODE_PRIVATE)
    fun load(c: Context) = prefs(c).getBoolean("agreed", false)
    fun save(c: Context, agreed: Boolean) = prefs(c).edit().putBoolean("agreed", agreed).apply()
}

object ClauseLinkUtils {
    /** Agreement text with the terms and privacy names as links to the web page. */
    fun setClauseClickText(activity: Activity, tv: TextView?) {
        val terms = activity.getString(R.string.sdk_terms)
        val privacy = activity.getString(R.string.sdk_privacy)
        val text = activity.getString(R.string.sdk_agreement_content, terms, privacy)
        val span = SpannableString(text)
        for ((name, url) in listOf(terms to TermsManager.termsUrl, privacy to TermsManager.privacyUrl)) {
            val start = text.indexOf(name)
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = HWWebViewActivity.start(activity, name, url)
            }, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv?.text = span
        tv?.movementMethod = LinkMovementMethod.getInstance()
    }

    fun isNetworkAvailable(c: Context): Boolean =
        (c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

object LoginViewUtils {
    fun isLandscape(c: Context) = c.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/** Reads the host app's manifest meta-data and version name. */
object MetaDataReader {
    private fun meta(c: Context) = c.packageManager.getApplicationInfo(c.packageName, PackageManager.GET_META_DATA).metaData

    @JvmStatic fun getMetaString(c: Context, key: String): String? = meta(c)?.get(key)?.toString()
    @JvmStatic fun getMetaBoolean(c: Context, key: String): Boolean = meta(c)?.getBoolean(key) ?: false
    @JvmStatic fun getVersionName(c: Context): String? = c.packageManager.getPackageInfo(c.packageName, 0).versionName
}
